/*
 * Read-only holder for one order row: ids, flags and counts as ints, and times, phone and total
 * price as strings. There are no setters, so only code in this package or reflection can fill the
 * fields.
 */
package com.ralleno.whhotel.model;

/**
 * 订单
 */
public class OrderListItemData {
	int id ;
	int type ;
	int ispay ;
	int isused ;
	String name ;
	String thumbnail ;
	String arrivetime ;
	int peoplenum ;
	String phone ;
	String totalprice ;
	int housenum ;
	int tablenum ;
	String entertime ;
	String leavetime ;
	String createtime ;
	
	public int getId() {
		return id;
	}
	public int getType() {
		return type;
	}
	public int getIspay() {
		return ispay;
	}
	public int getIsused() {
		return isused;
	}
	public String getName() {
		return name;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public String getArrivetime() {
		return arrivetime;
	}
	public int getPeoplenum() {
		return peoplenum;
	}
	public String getPhone() {
		return phone;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public int getHousenum() {
		return housenum;
	}
	public int getTablenum() {
		return tablenum;
	}
	public String getEntertime() {
		return entertime;
	}
	public String getLeavetime() {
		return leavetime;
	}
	public String getCreatetime() {
		return createtime;
	}
}
