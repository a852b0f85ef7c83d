/*
 * Carries a login request of mobile number, password, site id and registractionid, all set once
 * through the constructor with no accessors.
 */
package com.ralleno.whhotel.model;

public class QueryEntityLogin {

	String mobile;
	String password;
	int siteId ;
	String registractionid ;
	
	public QueryEntityLogin(String mobile, String password, int siteId,
			String registractionid) {
		super();
		this.mobile = mobile;
		this.password = password;
		this.siteId = siteId;
		this.registractionid = registractionid;
	}
	
	
	
	
	
}
