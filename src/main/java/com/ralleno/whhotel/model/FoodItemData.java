/*
 * Holder for one dish or room as listed. Prices and image fields are strings, while iscollect and
 * orderid are ints. The fields are package-private, and storeprice, number and orderid have
 * getters only, so only code in this package or reflection can set those three.
 */
package com.ralleno.whhotel.model;

/**
 * 菜品或客房
 */
public class FoodItemData {
	int id ;
	String name ;
	String price ;
	String storeprice ;
	String thumbnail ;
	String images ;
	String content ;
	String description ;
	int iscollect ;
	int number ;
	int orderid ;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getStoreprice() {
		return storeprice;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getImages() {
		return images;
	}
	public void setImages(String images) {
		this.images = images;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getIscollect() {
		return iscollect;
	}
	public void setIscollect(int iscollect) {
		this.iscollect = iscollect;
	}
	public int getNumber() {
		return number;
	}
	public int getOrderid() {
		return orderid;
	}
}
