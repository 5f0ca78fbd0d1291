/*
 * Holds one carousel page's image address and its content string; only url has a setter.
 */
package com.taltato.view.zmagecycleview;

import java.io.Serializable;

/**
 * 轮播图一项：url 为图片地址，content 为点击后打开的链接（字段名即服务器 JSON 的键名）。
 */
public class ADInfo implements Serializable {

	private String url;
	private String content;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}
}
