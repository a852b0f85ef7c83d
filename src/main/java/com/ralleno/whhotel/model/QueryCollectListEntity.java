/*
 * Carries a paged collect-list request of site, type, user and secrettoken plus limit and start,
 * so start 20 with limit 10 asks for the third page.
 */
package com.ralleno.whhotel.model;

public class QueryCollectListEntity {

	
	int siteId ; //1
	int limit ;
	int start ; //偏移量 ,从 0 开始, 与 limit  共同使用达到分页  显示的目的  
	int type ;
	int userId ;
	String secrettoken ;
	
	public QueryCollectListEntity(int siteId, int limit, int start, int type,
			int userId, String secrettoken) {
		super();
		this.siteId = siteId;
		this.limit = limit;
		this.start = start;
		this.type = type;
		this.userId = userId;
		this.secrettoken = secrettoken;
	}
	
	
	
}
