/*
 * Carries a request about one house, picked by houseid, together with the site, user id and
 * secrettoken sent with it.
 */
package com.ralleno.whhotel.model;

public class QueryHouseIdEntity {

	 int siteId ;// 1
	 int userId;
	 String secrettoken ;
	 int houseid;
	 
		public QueryHouseIdEntity(int siteId, int userId, String secrettoken,
					int houseid) {
				super();
				this.siteId = siteId;
				this.userId = userId;
				this.secrettoken = secrettoken;
				this.houseid = houseid;
			}
	  
	
}
