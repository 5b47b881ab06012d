/*
 * Describes a prize offered for score. Serializable, so it rides in an Intent extra under "prize",
 * as the exchange tests pass it to the edit screen.
 */
package com.mm.guessyoulike.model;

import java.io.Serializable;

/**
 * A prize that can be exchanged for score.
 */
public class Prize implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	/**
	 * Remaining stock as text; in the tests 8 in stock refuses an order of 9, and an order of 2
	 * leaves 6.
	 */
	private String number;
	/**
	 * Cost of one item as text; at 30 each, 4 items need 120.
	 */
	private String score;
	private String prizeName;
	private String picUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPrizeName() {
		return prizeName;
	}

	public void setPrizeName(String prizeName) {
		this.prizeName = prizeName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	@Override
	public String toString() {
		return "Prize [id=" + id + ", content=" + content + ", number=" + number + ", score="
				+ score + ", prizeName=" + prizeName + ", picUrl=" + picUrl + "]";
	}
}
