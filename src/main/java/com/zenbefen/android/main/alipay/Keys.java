package com.zenbefen.android.main.alipay;

/**
 * The app's Alipay merchant data, read from the configuration (api/aliPay).
 */
public class Keys {

	// 合作身份者id
	public static String DEFAULT_PARTNER = "";

	// 收款支付宝账号
	public static String DEFAULT_SELLER = "";

	// 商户私钥，pkcs8格式
	public static String PRIVATE = "";

	// 支付宝公钥
	public static String PUBLIC = "";
}
