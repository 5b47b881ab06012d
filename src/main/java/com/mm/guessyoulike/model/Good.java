/*
 * Carries one good as getters and setters for the lists and the history. Being Serializable, it
 * travels in Intent extras, as the tests pass it under "good".
 */
package com.mm.guessyoulike.model;

import java.io.Serializable;

/**
 * A good in the lists and the view history.
 */
public class Good implements Serializable {
	/**
	 * Fixed, so serialized copies such as intent extras keep matching the class while its fields
	 * change compatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String imgUrl;
	private String price;
	private String sell;
	private String address;
	private String website;
	private String name;
	/**
	 * The only int field; it is set, but read only by toString.
	 */
	private int height;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSell() {
		return sell;
	}

	public void setSell(String sell) {
		this.sell = sell;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public String toString() {
		// Lists every field, for logging.
		return "Good [id=" + id + ", imgUrl=" + imgUrl + ", price=" + price + ", sell=" + sell
				+ ", address=" + address + ", website=" + website + ", name=" + name
				+ ", height=" + height + "]";
	}
}
