/*
 * Orders community message responses ascending by creation time, using the natural ordering of the
 * value getCreateTime returns.
 */
package com.taltato.utils;

import com.taltato.bean.CommunityMessageBean;

import java.util.Comparator;

public class ComparatorCMessageTime implements Comparator<CommunityMessageBean.Respones> {

	public int compare(CommunityMessageBean.Respones message1, CommunityMessageBean.Respones message2) {
		return message1.getCreateTime().compareTo(message2.getCreateTime());
	}
}
