/*
 * Holds a result code, a result message and a list of notices, where each notice has a title,
 * content and creation time as strings. Only getters exist, and the nested Respones is
 * Serializable while the outer class is not.
 */
package com.taltato.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 社区公告：结果码、结果信息和公告列表
 */
public class CommunityMessageBean {
	private String ResultCode;

	private String ResultMessage;

	private ArrayList<Respones> Message;

	public String getResultCode() {
		return ResultCode;
	}

	public String getResultMessage() {
		return ResultMessage;
	}

	public ArrayList<Respones> getMessage() {
		return Message;
	}

	/**
	 * 一条公告
	 */
	public static class Respones implements Serializable {
		private String Title;

		private String Content;

		private String CreateTime;

		public String getTitle() {
			return Title;
		}

		public String getContent() {
			return Content;
		}

		public String getCreateTime() {
			return CreateTime;
		}
	}
}
