/*
 * Read-only holder of a campaign's title and image name.
 */
package com.ralleno.whhotel.model;

/**
 * 活动
 */
public class CampaignItemData {
	String title ;
	String image ;
	
	public String getTitle() {
		return title;
	}
	public String getImage() {
		return image;
	}
}
