/*
 * One wallet entry: a status code, an amount held as a double unlike the string prices elsewhere,
 * and a creation time.
 */
package com.ralleno.whhotel.model;

/**
 * 钱包明细
 */
public class WalletDetailItemData {
	int status ;
	double price ;
	String createtime ;
	
	public int getStatus() {
		return status;
	}
	public double getPrice() {
		return price;
	}
	public String getCreatetime() {
		return createtime;
	}
}
