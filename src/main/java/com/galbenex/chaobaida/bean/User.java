/*
 * Holds the logged-in user's account data behind plain getters and setters; it is Serializable
 * with a fixed serialVersionUID, so a User can be passed in an Intent.
 */
package com.galbenex.chaobaida.bean;

import java.io.Serializable;

/**
 * The logged-in user: uid is this app's id, uid3rd the id on the social platform he signed in
 * with.
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;

	private String uid, uid3rd, userName, nick, icon, gender, platForm;
	/**
	 * money and coins start at 0. Coin.shareSuccess replaces coins with the server's total from a
	 * background thread, so a reader on another thread may see either the old or the new value.
	 */
	private int money, coins;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUid3rd() {
		return uid3rd;
	}

	public void setUid3rd(String uid3rd) {
		this.uid3rd = uid3rd;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPlatForm() {
		return platForm;
	}

	public void setPlatForm(String platForm) {
		this.platForm = platForm;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public int getCoins() {
		return coins;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}
}
