/*
 * Carries an order-detail request. Unlike the other query entities, its constructor takes the
 * order type first, then the order id, site, user and secrettoken, so argument order matters at
 * call sites.
 */
package com.ralleno.whhotel.model;

/**
 * 查询订单详情所需实体
     * type   订单类型
	 * id    订单ID
	 * siteId	1
     * userId   用户ID
     * secrettoken 用户token
	 */

public class QueryOrderDetailEntity {

	int type  ;
	int id ;
	int siteId ;// 1
	int userId;
	String secrettoken ;
	

    public QueryOrderDetailEntity(int type,int id, int siteId, int userId,
    									String secrettoken) {
			super();
			this.type = type;
			this.id = id;
			this.siteId = siteId;
			this.userId = userId;
			this.secrettoken = secrettoken;
		}
	
}
