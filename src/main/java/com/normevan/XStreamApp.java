/*
 * Holds app-wide state for a VPN client as an Application subclass: the chosen server, port,
 * protocol, password, client IP and session start time live in instance fields, the connection
 * state and app version in static fields shared by every instance, and the selected server, a key
 * and a VPN user value in the private "xsvpn" SharedPreferences. setContext must run before any
 * method touching preferences, because it is what opens prefs. Server and recent-server lists are
 * created on first use and handed out live, and a flag table is built lazily on the first country
 * lookup.
 */
package com.normevan;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.normevan.hideme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Extends BaseApplication, which adds nothing, so framework callbacks such as attachBaseContext
 * come straight from Application.
 */
public class XStreamApp extends BaseApplication {

	/**
	 * Static, so these values are shared by every instance for the life of the process.
	 * connectionState starts at -1, the same value loadSelectedServer returns when nothing is saved.
	 */
	public static String appVersion = "";
	public static int connectionState = -1;
    // server entry
	private ServerEntry server;
	/**
	 * Null until the first getServers call creates it; reset never touches it, so its entries
	 * persist across resets.
	 */
	private List<Backend> servers;
	/**
	 * Null until getRecentServers or reset creates it; after that the same list object is kept for
	 * the instance's life.
	 */
	private List<ServerEntry> recentServers;
	/**
	 * Set by setClientIp and cleared to null by reset; getClientIp returns null until setClientIp
	 * runs.
	 */
	private String clientIp;
	private String appTitle = "Hide My IP";
	/**
	 * Stays 0 until setServerPort; reset leaves it.
	 */
	private int serverPort;
	private String newVersion;
	private String serverProtocol;
	/**
	 * Kept only in memory, unlike the key and VPN user, so it is lost when the process ends; reset
	 * sets it back to null.
	 */
	private String vpnPassword;
	/**
	 * Starts at 0 and changes only through setSessionStartTime; reset does not clear it.
	 */
	private long sessionStartTime = 0;
	private int sortOrder = 0;
	/**
	 * Null until setContext runs; every method that saves or loads a preference reads it, so
	 * calling one earlier throws NullPointerException.
	 */
	private SharedPreferences prefs;
	/**
	 * The context last passed to setContext; used here only to open prefs.
	 */
	private Context context;
	/* @info country code to flag drawable, filled lazily */
	public HashMap countryFlags;

	/**
	 * Reads the static field, so every instance returns the same value, -1 until something sets
	 * it.
	 */
	public int getConnectionState() {
		return connectionState;
	}

	/**
	 * Writes the static field, so getConnectionState on any instance sees the new value.
	 */
	public void setConnectionState(int state) {
		XStreamApp.connectionState = state;
	}

	public void setSessionStartTime(long time) {
		// XStreamApp.this is simply this here; unlike connectionState, the value is per instance.
		XStreamApp.this.sessionStartTime = time;
	}

	public void setContext(Context context) {

		// Each call replaces the stored context and reopens prefs through it.
		this.context = context;

		// Opens the private "xsvpn" file; the selected server, key and VPN user values all live
		// there.
		prefs = this.context.getSharedPreferences("xsvpn", Context.MODE_PRIVATE);
	}

	public void setServer(ServerEntry server) {
		this.server = server;
	}

	public void setClientIp(String ip) {
		clientIp = ip;
	}

	@Override
	protected void attachBaseContext(Context base) {

		// super.attachBaseContext must run first: it stores base, and only then does
		// getBaseContext() below return it instead of null.
		super.attachBaseContext(base);

		/* @info enable multi-dex support */
		MultiDex.install(getBaseContext());
	}

	public String getClientIp() {
		return clientIp;
	}

	/**
	 * Persists a server list position so loadSelectedServer can read it after a restart; needs
	 * setContext first.
	 */
	public void saveSelectedServer(int position) {

		// commit writes synchronously on the calling thread before returning, unlike apply.
		SharedPreferences.Editor editor = prefs.edit();
		// The int widens to a long, e.g. position 3 is stored as 3L; loadSelectedServer narrows it
		// back.
		editor.putLong("SelectedServer", position);
		// Edits on the Editor reach prefs only when commit runs; without it the saved position
		// would be lost.
		editor.commit();
	}

	/**
	 * Overwrites any earlier key; values saved by saveVpnUser under the old key stay in prefs but
	 * are no longer read.
	 */
	public void saveKey(String key) {

		SharedPreferences.Editor editor = prefs.edit();
		// The stored key also names the entry that saveVpnUser writes and getVpnUser reads.
		editor.putString("Key", key);
		editor.commit();
	}

	public String getKey() {
		// Returns "" when nothing was saved under "Key".
		return prefs.getString("Key", "");
	}

	public void setServerPort(int port) {
		serverPort = port;
	}

	/**
	 * The entry name is whatever getKey() returns now. getVpnUser therefore finds this value only
	 * while the same key stays stored; after saveKey changes it, a different entry is read.
	 */
	public void saveVpnUser(String value) {

		SharedPreferences.Editor editor = prefs.edit();
		// Example: after saveKey("k1"), saveVpnUser("u") stores "u" under the name "k1", and
		// getVpnUser returns "u" until saveKey stores another key.
		editor.putString(getKey(), value);
		// Synchronous commit means a getVpnUser right after this returns the new value.
		editor.commit();
	}

	public int loadSelectedServer() {
		// Returns -1 when nothing is saved; the cast narrows the stored long, and since
		// saveSelectedServer only writes int values, a saved 7 reads back as 7.
		return (int) prefs.getLong("SelectedServer", -1);
	}

	public void setNewVersion(String version) {
		newVersion = version;
	}

	public String getVpnUser() {
		// Reads the entry named by the current key, or "" when that entry is absent.
		return prefs.getString(getKey(), "");
	}

	public void setServerProtocol(String protocol) {
		serverProtocol = protocol;
	}

	public int getServerPort() {
		return serverPort;
	}

	/**
	 * 0 sorts the server list by speed, then by name.
	 */
	public int getSortOrder() {
		return sortOrder;
	}

	/**
	 * Sets vpnPassword, the field getVpnPassword returns; the static appVersion is left untouched.
	 */
	public void setVpnPassword(String password) {
		vpnPassword = password;
	}

	/**
	 * Maps a two-letter code to a drawable resource id, building the table on the first call.
	 * Matching is exact and case-sensitive: only upper-case keys are stored, so "us" and null both
	 * fall back to R.drawable.none_flag.
	 */
	public int getFlagResource(String countryCode) {

		// Built once per instance; later calls go straight to the lookup.
		if (countryFlags == null) {

			// Raw HashMap of String to boxed Integer; the return statement unboxes the value.
			countryFlags = new HashMap();

			// Each entry pairs an upper-case two-letter code with the drawable named by the same
			// letters in lower case.
			countryFlags.put("AD", Integer.valueOf(R.drawable.ad));
			countryFlags.put("AE", Integer.valueOf(R.drawable.ae));
			countryFlags.put("AF", Integer.valueOf(R.drawable.af));
			countryFlags.put("AG", Integer.valueOf(R.drawable.ag));
			countryFlags.put("AI", Integer.valueOf(R.drawable.ai));
			countryFlags.put("AL", Integer.valueOf(R.drawable.al));
			countryFlags.put("AM", Integer.valueOf(R.drawable.am));
			countryFlags.put("AN", Integer.valueOf(R.drawable.an));
			countryFlags.put("AO", Integer.valueOf(R.drawable.ao));
			countryFlags.put("AQ", Integer.valueOf(R.drawable.aq));
			countryFlags.put("AR", Integer.valueOf(R.drawable.ar));
			countryFlags.put("AS", Integer.valueOf(R.drawable.as));
			countryFlags.put("AT", Integer.valueOf(R.drawable.at));
			countryFlags.put("AU", Integer.valueOf(R.drawable.au));
			countryFlags.put("AW", Integer.valueOf(R.drawable.aw));
			countryFlags.put("AZ", Integer.valueOf(R.drawable.az));
			countryFlags.put("BA", Integer.valueOf(R.drawable.ba));
			countryFlags.put("BB", Integer.valueOf(R.drawable.bb));
			countryFlags.put("BD", Integer.valueOf(R.drawable.bd));
			countryFlags.put("BE", Integer.valueOf(R.drawable.be));
			countryFlags.put("BF", Integer.valueOf(R.drawable.bf));
			countryFlags.put("BG", Integer.valueOf(R.drawable.bg));
			countryFlags.put("BH", Integer.valueOf(R.drawable.bh));
			countryFlags.put("BI", Integer.valueOf(R.drawable.bi));
			countryFlags.put("BJ", Integer.valueOf(R.drawable.bj));
			countryFlags.put("BM", Integer.valueOf(R.drawable.bm));
			countryFlags.put("BN", Integer.valueOf(R.drawable.bn));
			countryFlags.put("BO", Integer.valueOf(R.drawable.bo));
			countryFlags.put("BR", Integer.valueOf(R.drawable.br));
			countryFlags.put("BS", Integer.valueOf(R.drawable.bs));
			countryFlags.put("BT", Integer.valueOf(R.drawable.bt));
			countryFlags.put("BW", Integer.valueOf(R.drawable.bw));
			countryFlags.put("BY", Integer.valueOf(R.drawable.by));
			countryFlags.put("BZ", Integer.valueOf(R.drawable.bz));
			countryFlags.put("CA", Integer.valueOf(R.drawable.ca));
			countryFlags.put("CD", Integer.valueOf(R.drawable.cd));
			countryFlags.put("CF", Integer.valueOf(R.drawable.cf));
			countryFlags.put("CG", Integer.valueOf(R.drawable.cg));
			countryFlags.put("CH", Integer.valueOf(R.drawable.ch));
			countryFlags.put("CI", Integer.valueOf(R.drawable.ci));
			countryFlags.put("CK", Integer.valueOf(R.drawable.ck));
			countryFlags.put("CL", Integer.valueOf(R.drawable.cl));
			countryFlags.put("CM", Integer.valueOf(R.drawable.cm));
			countryFlags.put("CN", Integer.valueOf(R.drawable.cn));
			countryFlags.put("CO", Integer.valueOf(R.drawable.co));
			countryFlags.put("CR", Integer.valueOf(R.drawable.cr));
			countryFlags.put("CU", Integer.valueOf(R.drawable.cu));
			countryFlags.put("CV", Integer.valueOf(R.drawable.cv));
			countryFlags.put("CY", Integer.valueOf(R.drawable.cy));
			countryFlags.put("CZ", Integer.valueOf(R.drawable.cz));
			countryFlags.put("DE", Integer.valueOf(R.drawable.de));
			countryFlags.put("DJ", Integer.valueOf(R.drawable.dj));
			countryFlags.put("DK", Integer.valueOf(R.drawable.dk));
			countryFlags.put("DM", Integer.valueOf(R.drawable.dm));
			countryFlags.put("DZ", Integer.valueOf(R.drawable.dz));
			countryFlags.put("EC", Integer.valueOf(R.drawable.ec));
			countryFlags.put("EE", Integer.valueOf(R.drawable.ee));
			countryFlags.put("EG", Integer.valueOf(R.drawable.eg));
			countryFlags.put("EH", Integer.valueOf(R.drawable.eh));
			countryFlags.put("ER", Integer.valueOf(R.drawable.er));
			countryFlags.put("ES", Integer.valueOf(R.drawable.es));
			countryFlags.put("ET", Integer.valueOf(R.drawable.et));
			countryFlags.put("FI", Integer.valueOf(R.drawable.fi));
			countryFlags.put("FJ", Integer.valueOf(R.drawable.fj));
			countryFlags.put("FM", Integer.valueOf(R.drawable.fm));
			countryFlags.put("FO", Integer.valueOf(R.drawable.fo));
			countryFlags.put("FR", Integer.valueOf(R.drawable.fr));
			countryFlags.put("GA", Integer.valueOf(R.drawable.ga));
			countryFlags.put("GB", Integer.valueOf(R.drawable.gb));
			countryFlags.put("GD", Integer.valueOf(R.drawable.gd));
			countryFlags.put("GE", Integer.valueOf(R.drawable.ge));
			countryFlags.put("GG", Integer.valueOf(R.drawable.gg));
			countryFlags.put("GH", Integer.valueOf(R.drawable.gh));
			countryFlags.put("GI", Integer.valueOf(R.drawable.gi));
			countryFlags.put("GL", Integer.valueOf(R.drawable.gl));
			countryFlags.put("GM", Integer.valueOf(R.drawable.gm));
			countryFlags.put("GN", Integer.valueOf(R.drawable.gn));
			countryFlags.put("GP", Integer.valueOf(R.drawable.gp));
			countryFlags.put("GQ", Integer.valueOf(R.drawable.gq));
			countryFlags.put("GR", Integer.valueOf(R.drawable.gr));
			countryFlags.put("GT", Integer.valueOf(R.drawable.gt));
			countryFlags.put("GU", Integer.valueOf(R.drawable.gu));
			countryFlags.put("GW", Integer.valueOf(R.drawable.gw));
			countryFlags.put("GY", Integer.valueOf(R.drawable.gy));
			countryFlags.put("HK", Integer.valueOf(R.drawable.hk));
			countryFlags.put("HN", Integer.valueOf(R.drawable.hn));
			countryFlags.put("HR", Integer.valueOf(R.drawable.hr));
			countryFlags.put("HT", Integer.valueOf(R.drawable.ht));
			countryFlags.put("HU", Integer.valueOf(R.drawable.hu));
			countryFlags.put("ID", Integer.valueOf(R.drawable.id));
			countryFlags.put("IE", Integer.valueOf(R.drawable.ie));
			countryFlags.put("IL", Integer.valueOf(R.drawable.il));
			countryFlags.put("IM", Integer.valueOf(R.drawable.im));
			countryFlags.put("IN", Integer.valueOf(R.drawable.in));
			countryFlags.put("IQ", Integer.valueOf(R.drawable.iq));
			countryFlags.put("IR", Integer.valueOf(R.drawable.ir));
			countryFlags.put("IS", Integer.valueOf(R.drawable.is));
			countryFlags.put("IT", Integer.valueOf(R.drawable.it));
			countryFlags.put("JE", Integer.valueOf(R.drawable.je));
			countryFlags.put("JM", Integer.valueOf(R.drawable.jm));
			countryFlags.put("JO", Integer.valueOf(R.drawable.jo));
			countryFlags.put("JP", Integer.valueOf(R.drawable.jp));
			countryFlags.put("KE", Integer.valueOf(R.drawable.ke));
			countryFlags.put("KG", Integer.valueOf(R.drawable.kg));
			countryFlags.put("KH", Integer.valueOf(R.drawable.kh));
			countryFlags.put("KI", Integer.valueOf(R.drawable.ki));
			countryFlags.put("KM", Integer.valueOf(R.drawable.km));
			countryFlags.put("KN", Integer.valueOf(R.drawable.kn));
			countryFlags.put("KP", Integer.valueOf(R.drawable.kp));
			countryFlags.put("KR", Integer.valueOf(R.drawable.kr));
			countryFlags.put("KW", Integer.valueOf(R.drawable.kw));
			countryFlags.put("KY", Integer.valueOf(R.drawable.ky));
			countryFlags.put("KZ", Integer.valueOf(R.drawable.kz));
			countryFlags.put("LA", Integer.valueOf(R.drawable.la));
			countryFlags.put("LB", Integer.valueOf(R.drawable.lb));
			countryFlags.put("LC", Integer.valueOf(R.drawable.lc));
			countryFlags.put("LI", Integer.valueOf(R.drawable.li));
			countryFlags.put("LK", Integer.valueOf(R.drawable.lk));
			countryFlags.put("LR", Integer.valueOf(R.drawable.lr));
			countryFlags.put("LS", Integer.valueOf(R.drawable.ls));
			countryFlags.put("LT", Integer.valueOf(R.drawable.lt));
			countryFlags.put("LU", Integer.valueOf(R.drawable.lu));
			countryFlags.put("LV", Integer.valueOf(R.drawable.lv));
			countryFlags.put("LY", Integer.valueOf(R.drawable.ly));
			countryFlags.put("MA", Integer.valueOf(R.drawable.ma));
			countryFlags.put("MC", Integer.valueOf(R.drawable.mc));
			countryFlags.put("MD", Integer.valueOf(R.drawable.md));
			countryFlags.put("ME", Integer.valueOf(R.drawable.me));
			countryFlags.put("MG", Integer.valueOf(R.drawable.mg));
			countryFlags.put("MH", Integer.valueOf(R.drawable.mh));
			countryFlags.put("MK", Integer.valueOf(R.drawable.mk));
			countryFlags.put("ML", Integer.valueOf(R.drawable.ml));
			countryFlags.put("MM", Integer.valueOf(R.drawable.mm));
			countryFlags.put("MN", Integer.valueOf(R.drawable.mn));
			countryFlags.put("MO", Integer.valueOf(R.drawable.mo));
			countryFlags.put("MQ", Integer.valueOf(R.drawable.mq));
			countryFlags.put("MR", Integer.valueOf(R.drawable.mr));
			countryFlags.put("MS", Integer.valueOf(R.drawable.ms));
			countryFlags.put("MT", Integer.valueOf(R.drawable.mt));
			countryFlags.put("MU", Integer.valueOf(R.drawable.mu));
			countryFlags.put("MV", Integer.valueOf(R.drawable.mv));
			countryFlags.put("MW", Integer.valueOf(R.drawable.mw));
			countryFlags.put("MX", Integer.valueOf(R.drawable.mx));
			countryFlags.put("MY", Integer.valueOf(R.drawable.my));
			countryFlags.put("MZ", Integer.valueOf(R.drawable.mz));
			countryFlags.put("NA", Integer.valueOf(R.drawable.na));
			countryFlags.put("NC", Integer.valueOf(R.drawable.nc));
			countryFlags.put("NE", Integer.valueOf(R.drawable.ne));
			countryFlags.put("NG", Integer.valueOf(R.drawable.ng));
			countryFlags.put("NI", Integer.valueOf(R.drawable.ni));
			countryFlags.put("NL", Integer.valueOf(R.drawable.nl));
			countryFlags.put("NO", Integer.valueOf(R.drawable.no));
			countryFlags.put("NP", Integer.valueOf(R.drawable.np));
			countryFlags.put("NR", Integer.valueOf(R.drawable.nr));
			countryFlags.put("NZ", Integer.valueOf(R.drawable.nz));
			countryFlags.put("OM", Integer.valueOf(R.drawable.om));
			countryFlags.put("PA", Integer.valueOf(R.drawable.pa));
			countryFlags.put("PE", Integer.valueOf(R.drawable.pe));
			countryFlags.put("PF", Integer.valueOf(R.drawable.pf));
			countryFlags.put("PG", Integer.valueOf(R.drawable.pg));
			countryFlags.put("PH", Integer.valueOf(R.drawable.ph));
			countryFlags.put("PK", Integer.valueOf(R.drawable.pk));
			countryFlags.put("PL", Integer.valueOf(R.drawable.pl));
			countryFlags.put("PR", Integer.valueOf(R.drawable.pr));
			countryFlags.put("PS", Integer.valueOf(R.drawable.ps));
			countryFlags.put("PT", Integer.valueOf(R.drawable.pt));
			countryFlags.put("PW", Integer.valueOf(R.drawable.pw));
			countryFlags.put("PY", Integer.valueOf(R.drawable.py));
			countryFlags.put("QA", Integer.valueOf(R.drawable.qa));
			countryFlags.put("RE", Integer.valueOf(R.drawable.re));
			countryFlags.put("RO", Integer.valueOf(R.drawable.ro));
			countryFlags.put("RS", Integer.valueOf(R.drawable.rs));
			countryFlags.put("RU", Integer.valueOf(R.drawable.ru));
			countryFlags.put("RW", Integer.valueOf(R.drawable.rw));
			countryFlags.put("SA", Integer.valueOf(R.drawable.sa));
			countryFlags.put("SB", Integer.valueOf(R.drawable.sb));
			countryFlags.put("SC", Integer.valueOf(R.drawable.sc));
			countryFlags.put("SD", Integer.valueOf(R.drawable.sd));
			countryFlags.put("SE", Integer.valueOf(R.drawable.se));
			countryFlags.put("SG", Integer.valueOf(R.drawable.sg));
			countryFlags.put("SI", Integer.valueOf(R.drawable.si));
			countryFlags.put("SK", Integer.valueOf(R.drawable.sk));
			countryFlags.put("SL", Integer.valueOf(R.drawable.sl));
			countryFlags.put("SM", Integer.valueOf(R.drawable.sm));
			countryFlags.put("SN", Integer.valueOf(R.drawable.sn));
			countryFlags.put("SO", Integer.valueOf(R.drawable.so));
			countryFlags.put("SR", Integer.valueOf(R.drawable.sr));
			countryFlags.put("ST", Integer.valueOf(R.drawable.st));
			countryFlags.put("SV", Integer.valueOf(R.drawable.sv));
			countryFlags.put("SY", Integer.valueOf(R.drawable.sy));
			countryFlags.put("SZ", Integer.valueOf(R.drawable.sz));
			countryFlags.put("TC", Integer.valueOf(R.drawable.tc));
			countryFlags.put("TD", Integer.valueOf(R.drawable.td));
			countryFlags.put("TG", Integer.valueOf(R.drawable.tg));
			countryFlags.put("TH", Integer.valueOf(R.drawable.th));
			countryFlags.put("TJ", Integer.valueOf(R.drawable.tj));
			countryFlags.put("TL", Integer.valueOf(R.drawable.tl));
			countryFlags.put("TM", Integer.valueOf(R.drawable.tm));
			countryFlags.put("TN", Integer.valueOf(R.drawable.tn));
			countryFlags.put("TO", Integer.valueOf(R.drawable.to));
			countryFlags.put("TR", Integer.valueOf(R.drawable.tr));
			countryFlags.put("TT", Integer.valueOf(R.drawable.tt));
			countryFlags.put("TV", Integer.valueOf(R.drawable.tv));
			countryFlags.put("TW", Integer.valueOf(R.drawable.tw));
			countryFlags.put("TZ", Integer.valueOf(R.drawable.tz));
			countryFlags.put("UA", Integer.valueOf(R.drawable.ua));
			countryFlags.put("UG", Integer.valueOf(R.drawable.ug));
			countryFlags.put("US", Integer.valueOf(R.drawable.us));
			countryFlags.put("UY", Integer.valueOf(R.drawable.uy));
			countryFlags.put("UZ", Integer.valueOf(R.drawable.uz));
			countryFlags.put("VA", Integer.valueOf(R.drawable.va));
			countryFlags.put("VC", Integer.valueOf(R.drawable.vc));
			countryFlags.put("VE", Integer.valueOf(R.drawable.ve));
			countryFlags.put("VG", Integer.valueOf(R.drawable.vg));
			countryFlags.put("VI", Integer.valueOf(R.drawable.vi));
			countryFlags.put("VN", Integer.valueOf(R.drawable.vn));
			countryFlags.put("VU", Integer.valueOf(R.drawable.vu));
			countryFlags.put("WS", Integer.valueOf(R.drawable.ws));
			countryFlags.put("XK", Integer.valueOf(R.drawable.xk));
			countryFlags.put("YE", Integer.valueOf(R.drawable.ye));
			countryFlags.put("ZA", Integer.valueOf(R.drawable.za));
			countryFlags.put("ZM", Integer.valueOf(R.drawable.zm));
			countryFlags.put("ZW", Integer.valueOf(R.drawable.zw));
			// The non-country key "HEADER" resolves through the same lookup to R.drawable.header.
			countryFlags.put("HEADER", Integer.valueOf(R.drawable.header));
		}
		// Example: "GB" is present and returns R.drawable.gb; "ZZ" is absent and returns
		// R.drawable.none_flag. Every value in the table built here is a non-null Integer, so
		// unboxing after the containsKey check never meets null.
		return !countryFlags.containsKey(countryCode)? R.drawable.none_flag : ((Integer)countryFlags.get(countryCode)).intValue();
	}

	public long getSessionStartTime() {
		return sessionStartTime;
	}

	public String getVpnPassword() {
		// Null before setVpnPassword and again after reset.
		return vpnPassword;
	}

	public List<ServerEntry> getRecentServers() {

		// Created lazily, so the result is never null and later calls return the same object;
		// changes a caller makes to it are seen here and by other callers.
		if (recentServers == null) {

			recentServers = new ArrayList();
		}
		return recentServers;
	}

	public List<Backend> getServers() {

		// Same lazy pattern as getRecentServers; the returned list is the live field, not a copy.
		if (servers == null) {

			servers = new ArrayList();
		}
		return servers;
	}

	/**
	 * Clears only the client IP, the VPN password and the recent list. The list is emptied in place,
	 * so references already handed out also see it empty. servers, server, port, new version,
	 * protocol, session start time and connectionState keep their values.
	 */
	public void reset() {

		clientIp = null;
		vpnPassword = null;

		if (recentServers != null) {
			recentServers.clear();
		} else {
			// When the list was never created, reset creates an empty one, so a later
			// getRecentServers returns this object.
			recentServers = new ArrayList();
		}
	}

	/**
	 * @return ServerEntry, the stored server entry
	 */
	public ServerEntry getServer() {
		// Null until setServer runs; reset does not clear it.
		return server;
	}
}
