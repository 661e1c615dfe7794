package com.elmerio.xicheclient.constant;

import com.elmerio.xicheclient.bean.User;

/**
 * 会话全局变量
 */
public class ConstantVariable {
	public static String appid;
	public static String appsecret;
	// 个推 clientid
	public static String cid;
	// 当前用户, 可能为 null
	public static User user;
}
