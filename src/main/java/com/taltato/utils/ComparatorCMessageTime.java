package com.taltato.utils;

import com.taltato.bean.CommunityMessageBean;

import java.util.Comparator;

public class ComparatorCMessageTime implements Comparator {

	public int compare(Object arg0, Object arg1) {
		CommunityMessageBean.Respones message1 = (CommunityMessageBean.Respones) arg0;
		CommunityMessageBean.Respones message2 = (CommunityMessageBean.Respones) arg1;
		// Sorts ascending by createTime's natural order; a null createTime on either message
		// throws NullPointerException.
		int flag = message1.getCreateTime().compareTo(message2.getCreateTime());
		return flag;
	}
}
