/*
 * Mutable holder for one chosen dish: its id, name, price kept as text, and quantity, with a
 * setter for each field.
 */
package com.ralleno.whhotel.model;

/**
 * 已选菜品
 */
public class FoodBookItemData {
	int id ;
	String name ;
	String price ;
	int number ;
	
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
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
}
