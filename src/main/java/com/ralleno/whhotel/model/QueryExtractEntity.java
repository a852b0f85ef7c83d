/*
 * Carries a withdrawal request for the given user and secrettoken. Amount, card number and card
 * type are kept as strings, so no numeric parsing or validation happens here.
 */
package com.ralleno.whhotel.model;

public class QueryExtractEntity {

	int userId ;
	String secrettoken  ;
	String price ; //提现金额
	String cardno ; //银行卡号
	String cardtype ; //银行卡的类型
	int siteId  ;
	
	
	public QueryExtractEntity(int userId, String secrettoken, String price,
			String cardno, String cardtype, int siteId) {
		super();
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.price = price;
		this.cardno = cardno;
		this.cardtype = cardtype;
		this.siteId = siteId;
	}
	
	
	
	
	
	
}
