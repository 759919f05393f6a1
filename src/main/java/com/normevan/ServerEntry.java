/*
 * Holds one row of the server list: numeric stats, feature flags and text fields, set through
 * setters. Header rows are marked by setHeader, which also sets category to HEADER, and they
 * display a custom label instead of country and name. Addresses are kept as one comma-separated
 * string, and getFirstAddress returns its first piece.
 */
package com.normevan;

import java.util.Locale;

public class ServerEntry {
	private int id, speed, ping, load;
	private boolean selected, favorite, premium, online, header, pinned, openVpn, ipsec, pptp, tor;
	private String name, addresses, host, country, category, customLabel;

	/**
	 * Non-header entries need country and name set. A case-insensitive match collapses the label:
	 * country "Germany" with name "germany" shows "Germany", while name "Berlin" shows "Germany -
	 * Berlin". Lowercasing uses the default locale.
	 */
	public String getDisplayName(){
		if (this.header){
			return this.customLabel;
		}else if (this.country.toLowerCase(Locale.getDefault()).contentEquals(this.name.toLowerCase(Locale.getDefault()))){
			return this.country;
		}else{
			return this.country + " - " + this.name;
		}
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public boolean isSelected() {
		return this.selected;
	}
	public int getId() {
		return id;
	}
	public void setPing(int ping) {
		this.ping = ping;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	public String getCategory() { return this.category;	}
	public void setLoad(int load) {
		this.load = load;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public void setPremium(boolean premium) {
		this.premium = premium;
	}
	public String getCountry() { return this.country; }
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public void setOnline(boolean online) {
		this.online = online;
	}
	public int getSpeed() { return this.speed; }
	public void setAddresses(String addresses) {
		this.addresses = addresses;
	}
	public void setHeader(boolean header) {
		this.header = header;
		// Only true changes category. setHeader(false) leaves "HEADER" in place, and a later
		// setCategory overrides it.
		if (this.header){
			this.category = "HEADER";
		}
	}
	public String getAddresses() { return this.addresses; }
	public void setCustomLabel(String customLabel) {
		this.customLabel = customLabel;
	}
	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}
	/**
	 * Null or empty yields "". Otherwise it returns the text before the first comma, so "a,b"
	 * gives "a", and a string without commas is returned whole.
	 */
	public String getFirstAddress() {
		if (this.addresses != null && !this.addresses.equals("")){
			return this.addresses.split(",")[0];
		}else{
			return "";
		}
	}
	public boolean isHeader() {
		return this.header;
	}
	public boolean isPinned() {
		return this.pinned;
	}
	public void setOpenVpn(boolean openVpn) {
		this.openVpn = openVpn;
	}
	public void setIpsec(boolean ipsec) {
		this.ipsec = ipsec;
	}
	public void setPptp(boolean pptp) {
		this.pptp = pptp;
	}
	public void setTor(boolean tor) {
		this.tor = tor;
	}
}
