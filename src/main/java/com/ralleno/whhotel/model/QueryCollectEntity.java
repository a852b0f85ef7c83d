/*
 * Carries the site, item id, type, user id and secrettoken for a collect request, all set once
 * through the constructor with no accessors.
 */
package com.ralleno.whhotel.model;

public class QueryCollectEntity {

	int siteId ; //1 
	int id ;
	int type ;
	int userId  ;
	String secrettoken ;
	
	public QueryCollectEntity(int siteId, int id, int type, int userId,
			String secrettoken) {
		super();
		this.siteId = siteId;
		this.id = id;
		this.type = type;
		this.userId = userId;
		this.secrettoken = secrettoken;
	}

	
	
}
