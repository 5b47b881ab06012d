/*
 * Holds a good's detail reply: price and content shown as text, a picture URL, and the related
 * goods as Good objects.
 */
package com.mm.guessyoulike.model;

import java.util.List;

/**
 * A good's detail: price, content, big picture and related goods.
 */
public class GoodDetail {
	private String price;
	private String content;
	private String url;
	/**
	 * Null until set, so readers must allow a reply without related goods.
	 */
	private List<Good> more;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<Good> getMore() {
		return more;
	}

	public void setMore(List<Good> more) {
		this.more = more;
	}
}
