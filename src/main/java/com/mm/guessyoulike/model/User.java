/*
 * Maps a user reply onto string fields, score included as text such as "100". Only some fields
 * have getters; the others are written by the setters and read back only through toString.
 */
package com.mm.guessyoulike.model;

/**
 * A user as the server returns it after login, register or an exchange.
 */
public class User {
	private String id;
	private String username;
	private String password;
	private String tel;
	private String address;
	private String score;
	private String flag;
	private String day;
	private String inTime;
	/**
	 * The session id, which request URLs carry in their query as "sid=...&".
	 */
	private String sid;
	private String email;
	private String isActive;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public void setInTime(String inTime) {
		this.inTime = inTime;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIsActive(String isActive) {
		this.isActive = isActive;
	}

	// the password hash and the session id are left out, as the callers log this
	@Override
	public String toString() {
		return "User [id=" + id + ", username=" + username + ", tel=" + tel + ", address="
				+ address + ", score=" + score + ", flag=" + flag + ", day=" + day
				+ ", inTime=" + inTime + ", email=" + email + ", isActive=" + isActive + "]";
	}
}
