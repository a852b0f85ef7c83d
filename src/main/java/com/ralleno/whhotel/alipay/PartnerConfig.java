/*
 * Static merchant and order values that Alipay reads when it builds and signs an order. All are
 * null until assigned.
 */
package com.ralleno.whhotel.alipay;

/**
 * 支付宝商户信息，由alipay/detail和order/save填入
 */
public class PartnerConfig {
	public static String PARTNER;
	public static String SELLER;
	public static String RSA_PRIVATE;
	public static String RSA_ALIPAY_PUBLIC;
	public static String ORDER_NUM;
	public static String PRICE;
}
