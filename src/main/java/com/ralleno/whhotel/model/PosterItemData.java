/*
 * Holds one poster's image name, readable only through its getter.
 */
package com.ralleno.whhotel.model;

/**
 * 海报
 */
public class PosterItemData {
	String image ;
	
	public String getImage() {
		return image;
	}
}
