/*
 * Carries the minimal request of site, user id and secrettoken; CampaignFragment serializes it
 * with Gson to ask for the activity list.
 */
package com.ralleno.whhotel.model;

/**
 * 网络请求实体
 * siteId 1
 * userId 用户id
 * secrettoken 服务端返回token
 * 
 */
public class QuerySiteIdEntity {

	 int siteId ;// 1
	 int userId;
	 String secrettoken ;
	  
	public QuerySiteIdEntity(int siteId, int userId, String secrettoken) {
		super();
		this.siteId = siteId;
		this.userId = userId;
		this.secrettoken = secrettoken;
	}

	  
}
