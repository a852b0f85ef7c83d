/*
 * Carries an order request keyed by orderid, with site, order type, user id and secrettoken.
 */
package com.ralleno.whhotel.model;

/**
 * 订单请求实体
 * siteId   1
 * orderid  订单Id
 * type    订单类型
 * userId   用户Id
 * secrettoken token
 */

public class QueryOrderidEntity {

	int siteId ;// 1
	int orderid ;
	int type ;
	int userId ;
	String secrettoken ;
	
	
	public QueryOrderidEntity(int siteId, int id, int type, int userId,
			String secrettoken) {
		super();
		this.siteId = siteId;
		// The constructor's id argument lands in orderid, so Gson would write it under the orderid
		// key, not id.
		orderid = id;
		this.type = type;
		this.userId = userId;
		this.secrettoken =  secrettoken;
	}
	
	
	
}
