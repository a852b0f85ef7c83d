/*
 * Carries a paged food query for a user session: site, user id and secrettoken, plus limit and the
 * start offset of the page.
 */
package com.ralleno.whhotel.model;

public class QueryFoodEntity {

	int siteId ;//1
	int userId ;
	String secrettoken ;
	int limit ;
	int start ;
	
	public QueryFoodEntity(int siteId, int userId, String secrettoken,
			int limit, int start) {
		super();
		this.siteId = siteId;
		this.userId = userId;
		this.secrettoken = secrettoken;
		this.limit = limit;
		this.start = start;
	}
	
	
	
	
	
	
}
