/*
 * Carries every registration field in one object: site, mobile, password, registractionid,
 * apptype, token, name, company and openbank. All of them are set only through the nine-argument
 * constructor, in that order.
 */
package com.ralleno.whhotel.model;

public class QueryRegisterEntity {

	int siteId ;
	String mobile ;
	String password ;
	String registractionid ;
	int apptype ;
	String token ;
	String name;
	String company ;
	String openbank ;   
	
	
	public QueryRegisterEntity(int siteId, String mobile, String password,
			String registractionid, int apptype, String token, String name,
			String company, String openbank) {
		super();
		this.siteId = siteId;
		this.mobile = mobile;
		this.password = password;
		this.registractionid = registractionid;
		this.apptype = apptype;
		this.token = token;
		this.name = name;
		this.company = company;
		this.openbank = openbank;
	}
	
	
	
}
