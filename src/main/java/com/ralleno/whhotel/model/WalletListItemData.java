/*
 * Groups wallet detail entries under one createtime string, with plain getters and setters. The
 * setter stores the list reference as passed, so the caller and this object share one list.
 */
package com.ralleno.whhotel.model;

import java.util.List;

public class WalletListItemData {

	String createtime ;
	List<WalletDetailItemData> walletList ;
	
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public List<WalletDetailItemData> getWalletList() {
		return walletList;
	}
	public void setWalletList(List<WalletDetailItemData> walletList) {
		this.walletList = walletList;
	}
	
	
}
