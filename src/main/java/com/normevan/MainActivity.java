/*
 * Drives the main VPN screen: it asks each known backend for an MRTSL listing, keeps the first
 * well-formed answer, parses it into license values and a server list, then connects to the server
 * the user picks. requestServerStatus fetches over HTTPS, directly or through the stored proxy,
 * and onServerAnswer decides whether that answer is used, feeding parseServerList,
 * addLocationEntries and the list adapter. A connection runs connectToServer, then the
 * VpnConfigTask, then writeConfigAndConnect, loadVpnProfile, setupVpnProfile and
 * startVpnConnection, with the permission result arriving in onActivityResult under request code
 * 70. Shared state sits in the static AppConfig.app object and in static fields such as
 * selectedServer and trafficGraph, which outlive a single activity instance.
 */
package com.normevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.time.format.util.TimestampFormatter;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;
import com.normevan.util.ErrorPrefix;
import com.normevan.util.Utils;
import com.normevan.hideme.R;
import com.normevan.openvpn.VpnProfile;
import com.normevan.openvpn.core.ByteCountListener;
import com.normevan.openvpn.core.ConfigParseException;
import com.normevan.openvpn.core.ConfigParser;
import com.normevan.openvpn.core.LogLevel;
import com.normevan.openvpn.core.OpenVPN;
import com.normevan.openvpn.core.OpenVpnService;
import com.normevan.openvpn.core.StateListener;
import com.normevan.openvpn.core.VpnManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;


/**
 * Registered as an OpenVPN state and byte-count listener between onResume and onPause, so
 * connection state and traffic callbacks reach the screen only while it is in the foreground.
 */
public class MainActivity extends Activity implements StateListener, ByteCountListener {

	private ShareButton facebookButton;
	private static final boolean isApi14Plus = Build.VERSION.SDK_INT>=14;
	/**
	 * Static, so the value is shared by every instance of the activity within the process.
	 */
	static int reconnectAttempts = 0;
	private static final String[] facebookPermissions = {"publish_stream"};
	Menu optionsMenu;
	/**
	 * Index into AppConfig.app.getRecentServers() of the chosen entry, with -1 meaning none.
	 * onCreate reloads it from loadSelectedServer, and connectToServer saves it again through
	 * saveSelectedServer.
	 */
	static int selectedServer = -1;
	private boolean rootGranted = false;
	/**
	 * Static and cleared after the first initViews call, so only the first activity created in the
	 * process passes true and hides the current IP text.
	 */
	private static boolean firstRun = true;
	/**
	 * Single-thread pool, so scheduled tasks such as the license check run one after another off
	 * the UI thread.
	 */
	final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private boolean graphVisible=false;
	Dialog dialog = null;
	/**
	 * Written by requestServerStatus with the proxy kind whose connection was set up last: "HTTP"
	 * or "SOCKS", or left as "NONE".
	 */
	public static String proxyType = "NONE";
	private ProgressDialog progressDialog = null;
	private RelativeLayout mainLayout = null;
	PopupWindow settingsPopup = null;
	public static String uniqueId = "";
	protected OpenVpnService vpnService = null;
	/**
	 * Static, so the graph survives this activity being recreated; onServerAnswer builds a new one
	 * only while it is null, and removeGraph sets it back to null.
	 */
	static  TrafficGraphView trafficGraph = null;	
	SharedPreferences prefs;
	VpnProfile vpnProfile;
	ServerListAdapter serverAdapter;
	ListView serverList;
	ImageView stateIcon;
	TextView stateText;
	private RelativeLayout serverLayout;
	LinearLayout disconnectLayout;
	private Button disconnectButton;
	RelativeLayout connectLayout;
	Button connectButton;
	
	/**
	 * Sample buffers of 100 points for incoming and outgoing traffic, plus 5 labels and 5 axis
	 * captions. onCreate allocates them, createGraph zeroes them, and trafficDb.readTraffic
	 * refills them in place.
	 */
	float[] trafficIn, trafficOut;
	String[] trafficLabels, trafficScale;
	TrafficDatabase trafficDb = null;
	Timer timer = null;
	
    TextView currentIpText;
	/**
	 * Requests the MRTSL data from the backend at the given position.
	 * Returns the response, or an error text if the backend can't be reached.
	 */
    String requestServerStatus(Integer serverPosition) {
    	// Stays empty and grows line by line. On any failure it is replaced by the error string
    	// followed by the blocked-message text, and onServerAnswer recognises that prefix.
    	String response = "";
    	try{
    		// The authenticator is installed only when both a proxy host and a proxy user are
    		// stored. Authenticator.setDefault is process-wide, so it also covers every later
    		// connection in the app.
    		if (!prefs.getString("proxy_host", "").equals("") && !prefs.getString("proxy_user", "").equals("")) {
    			try {
	    			Authenticator.setDefault(new ProxyAuthenticator(MainActivity.this));
	    			Log.v("TunnelApp", "Set password authenticator for : "+prefs.getString("proxy_user", ""));
	    		}catch(Exception e) {
	    			Log.e("TunnelApp", "Couldn't set password authenticator", e);
	    		}
    		} 
    		// The request runs against the backend at serverPosition and reaches all of its
    		// parameters through the query string. ver carries XStreamApp.appVersion, which onCreate
    		// fills with the package versionName.
    		String reqUrl = AppConfig.app.getServers().get(serverPosition).getAddress()
    						+"/?cmd=MRTSL&ver="
    						+ XStreamApp.appVersion+"&device=1&partner=partnerapp"
    						+"&uniqueid="
    						+uniqueId
    						+ "&systamp="
    						+TimestampFormatter.format().replaceAll(" ", "-");
    		// The key and the session id are appended only when they are non-empty, so a first
    		// request carries neither of them.
    		if (AppConfig.app!=null && AppConfig.app.getKey()!=null && !AppConfig.app.getKey().equals("")) {
    			reqUrl+="&key="+AppConfig.app.getKey();
    		}
    		if (AppConfig.app!=null && AppConfig.app.getVpnUser()!=null && !AppConfig.app.getVpnUser().equals("")) {
    			reqUrl+="&sessid="+ AppConfig.app.getVpnUser();
    		}
			// Verbose logging of URLs and responses happens only when this device's ANDROID_ID,
			// which onCreate stores in pendingMessage, equals AppConfig.clientKey.
			if (AppConfig.pendingMessage.equals(AppConfig.clientKey)) {
				Log.v("TunnelApp", "getting : "+reqUrl);
			}
    		URL url = new URL(reqUrl);

	        // Load CAs from an InputStream
	        CertificateFactory cf = CertificateFactory.getInstance("X.509");
	       
	        // The trust store holds just the single certificate from the raw server resource, so
	        // HTTPS peers are checked against that CA instead of the system store.
	        InputStream caInput = getResources().openRawResource(R.raw.server);
	        Certificate ca;
	        try {
	            ca = cf.generateCertificate(caInput);
	            Log.v("TunnelApp", "ca=" + ((X509Certificate) ca).getSubjectDN());
	        } finally {
	            caInput.close();
	        }
	
	        // Create a KeyStore containing our trusted CAs
	        String keyStoreType = KeyStore.getDefaultType();
	        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
	        keyStore.load(null, null);
	        keyStore.setCertificateEntry("ca", ca);
	
	        // The connection uses a trust manager built from our KeyStore
	        TrustManager[] tms = null;
	       
	        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
	        tmf.init(keyStore);
	        tms = tmf.getTrustManagers();
	
	        // Create an SSLContext that uses our TrustManager
	        SSLContext context = SSLContext.getInstance("TLS");
	        // Null key managers and a null SecureRandom make the context use platform defaults for
	        // both.
	        context.init(null, tms, null);
	        
	        // These setters change the defaults for every HttpsURLConnection opened afterwards in
	        // the process, not only for this request.
	        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
	        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
	        HttpsURLConnection con = null;
	        // The proxy path needs both host and port stored. Integer.parseInt on a non-numeric
	        // port throws there, and the outer catch then marks this backend unreachable.
	        if (!prefs.getString("proxy_host", "").equals("")  && !prefs.getString("proxy_port", "").equals("")) {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, 
						new InetSocketAddress(prefs.getString("proxy_host", ""),
											  Integer.parseInt(prefs.getString("proxy_port", ""))));
				Log.v("TunnelApp", "Trying http proxy : "+prefs.getString("proxy_host", "")+":"+Integer.parseInt(prefs.getString("proxy_port", "")));
	        	try {
	        		con = (HttpsURLConnection) url.openConnection(proxy);
	        		// Timeouts through a proxy are 50 s to connect and 300 s to read. The direct
	        		// branch below uses 5 s and 30 s.
	        		con.setConnectTimeout(50000);
		   	        con.setReadTimeout(300000);
		   	        // connect reaches the proxy here, so a proxy that refuses HTTP falls to SOCKS
		   	        con.connect();
		   	        proxyType = "HTTP";
	        	}catch(Exception e) {
	        		Log.e("TunnelApp", "Http proxy connection failed", e);
	        		proxy = new Proxy(Proxy.Type.SOCKS, 
	    					new InetSocketAddress(prefs.getString("proxy_host", ""),
	    										  Integer.parseInt(prefs.getString("proxy_port", ""))));
	    			Log.v("TunnelApp", "Trying socks proxy : "+prefs.getString("proxy_host", "")+":"+Integer.parseInt(prefs.getString("proxy_port", "")));
	        		try {
	        			con = (HttpsURLConnection) url.openConnection(proxy);
	        			con.setConnectTimeout(50000);
			   	        con.setReadTimeout(300000);
			   	        proxyType = "SOCKS";
	        		}catch(Exception e1) {
	        			Log.e("TunnelApp", "Socks proxy connection failed", e1);
	        			throw e;
	        		}
	        	}
			} else {
	        	// With no proxy configured, connect is left to getInputStream below, so connection
	        	// and read errors both surface in the read block.
	        	con = (HttpsURLConnection) url.openConnection();
	        	con.setConnectTimeout(5000);
	   	        con.setReadTimeout(30000);
	        }
	        try{
	        	BufferedReader in = new BufferedReader(
						        new InputStreamReader(con.getInputStream()));
						String inputLine;
						
						// readLine drops line breaks, so the body arrives as one string.
						// parseServerList therefore splits on the "<br />" markers instead of on
						// newlines.
						while ((inputLine = in.readLine()) != null) {
						        response += inputLine;
						}
						in.close();

	        } catch(Exception e) {
	        	Log.e("TunnelApp", "error in https request", e);
	        	e.printStackTrace();
	        	throw e;
	        } finally {
	        	try{
	        		// The connection is released whether the read succeeds or fails. A failure
	        		// here is rethrown to the outer handler, which marks the backend unreachable.
	        		con.disconnect();
	        	}catch(Exception e) {
	        		Log.e("TunnelApp", "could not disconnect https connection", e);
	        		e.printStackTrace();
	        		throw e;
	        	}
	        }
	        
	        // On success the backend is flagged with setAnswered(true). onServerAnswer and
	        // findConnectedIndex read that flag as "this backend answered", so it is set only
	        // after the whole body has been read.
	        AppConfig.app.getServers().get(serverPosition).setAnswered(true);
			if (AppConfig.pendingMessage.equals(AppConfig.clientKey)) {
				Log.v("TunnelApp", "MRTSL returned : "+response);
			}
			Log.v("TunnelApp", "Got answer from : "+AppConfig.app.getServers().get(serverPosition).getAddress());
		}catch(Exception e) {
			// Any failure along the way, including certificate loading, proxy setup or reading,
			// ends here. The backend is marked unreachable and not answered, and the error text
			// becomes the return value.
			Log.e("TunnelApp", "Exception while trying to reach : <"+ AppConfig.app.getServers().get(serverPosition).getAddress()+">", e);
			response = getString(R.string.error)+getString(R.string.hmip_blocked);
			AppConfig.app.getServers().get(serverPosition).setUnreachable(true);
			AppConfig.app.getServers().get(serverPosition).setAnswered(false);
		}
   		return response;    		

    }
	
	
	/**
	 * Prepares the given profile and keeps it for the connection.
	 *  
	 * @param myProfile
	 */
	private void setupVpnProfile(VpnProfile myProfile) {
		// Configuration, setProfile, prepareProfile and attachContext run in that order on the
		// shared VpnManager. The profile is then kept in vpnProfile, which startVpnConnection
		// reads.
		final VpnManager manager = VpnManager.getInstance(this);
		Utils.configure(this, manager, myProfile);
		manager.setProfile(myProfile);
		manager.prepareProfile(this, myProfile);
		manager.attachContext(this);
		
		vpnProfile = myProfile;
	}
		
	/**
	 * parse the MRTSL response from server
	 * 
	 * @param response
	 */
	private void parseServerList(String response) {
		// The reset runs before parsing, so the previous license values and server list are
		// cleared and the new list is built only from this response.
		AppConfig.app.reset();		
		// Each segment is matched by its prefix, and replaceAll strips that prefix to leave the
		// value. A segment with no known prefix is logged as unknown and skipped.
		String serverEntryField[] = response.split("<br />");
		for (int k = 0;k < serverEntryField.length;k++) {
			if (serverEntryField[k].startsWith("ClientIP: ")) {
				String clientIp = serverEntryField[k].replaceAll("ClientIP: ", "");
				AppConfig.app.setClientIp(clientIp);
			} else if (serverEntryField[k].startsWith("Key: ")) {
				String key = serverEntryField[k].replaceAll("Key: ", "");
				Log.v("TunnelApp", "Got Key");
				AppConfig.app.saveKey(key);	
			} else if (serverEntryField[k].startsWith("LicenseStatus: ")) {
				String licStatus = serverEntryField[k].replaceAll("LicenseStatus: ", "");
				Log.v("TunnelApp", "Got license status : " + licStatus);
				
				// The LicenseStatus value is stored through setServerPort, and elsewhere a nonzero
				// value means a licensed account. A zero also clears the saved key, and a
				// non-numeric value throws out of the parse.
				AppConfig.app.setServerPort(Integer.valueOf(licStatus));
				if(AppConfig.app.getServerPort() == 0) {
					AppConfig.app.saveKey("");
				}
				
			} else if (serverEntryField[k].startsWith("NewVersion: ")) {
				String newVersion = serverEntryField[k].replaceAll("NewVersion: ", "");
				AppConfig.app.setNewVersion(newVersion);
			} else if (serverEntryField[k].startsWith("LicenseExpires: ")) {
				String licExpDate = serverEntryField[k].replaceAll("LicenseExpires: ", "");
				Log.v("TunnelApp", "Got license expires : " + licExpDate);				
				AppConfig.app.setServerProtocol(licExpDate);
			} else if (serverEntryField[k].startsWith("VPNUser: ")) {
				Log.v("TunnelApp", "Setting VPN user ( from server ) : " + serverEntryField[k]);
				String vpnUser = serverEntryField[k].replaceAll("VPNUser: ", "");
				AppConfig.app.saveVpnUser(vpnUser);
			} else if (serverEntryField[k].startsWith("VPNPass: ")) {
				Log.v("TunnelApp", "Setting VPN pass ( from server )");
				String vpnPass = serverEntryField[k].replaceAll("VPNPass: ", "");
				AppConfig.app.setVpnPassword(vpnPass);
			} else if (serverEntryField[k].startsWith("Server: ")) {
				try{
				// A server line needs 13 comma-separated fields: id, name, host, category,
				// URL-encoded country, four protocol flags where 1 means true, load, ping, speed
				// and addresses with '|' removed. For example, flags "1,0,0,1" enable OpenVPN and
				// Tor. Fewer fields or a bad number skip just this line.
				String serverFields[] = serverEntryField[k].replaceAll("Server: ", "").split(",");
					ServerEntry se = new ServerEntry();
					se.setId(Integer.valueOf(serverFields[0]));
					se.setName(serverFields[1]);
					se.setHost(serverFields[2]);
					se.setCategory(serverFields[3]);
					se.setCountry(URLDecoder.decode(serverFields[4], "UTF-8"));
					se.setOpenVpn((Integer.valueOf(serverFields[5].trim()) == 1));
					se.setIpsec((Integer.valueOf(serverFields[6].trim()) == 1));
					se.setPptp((Integer.valueOf(serverFields[7].trim()) == 1));
					se.setTor((Integer.valueOf(serverFields[8].trim()) == 1));
					se.setLoad(Integer.valueOf(serverFields[9].trim()));
					se.setPing(Integer.valueOf(serverFields[10].trim()));
					se.setSpeed(Integer.valueOf(serverFields[11].trim()));
					se.setAddresses(serverFields[12].trim().replace("|", ""));
					
					AppConfig.app.getRecentServers().add(se);
				} catch(Exception e) {
					Log.e("TunnelApp", "wrong server line : "+serverEntryField[k]+" : "+e.getMessage(),e);
				}
			} else if (serverEntryField[k].startsWith("VPNError: ")) {
				String vpnError = serverEntryField[k].replaceAll("VPNError: ", "");
				Log.e("TunnelApp", ErrorPrefix.prefix()+serverEntryField[k]);
				// The dialog opens while parsing is still running, and the segments after it are
				// still processed.
				showErrorDialog(vpnError);
			} else if (serverEntryField[k].startsWith("ExpireDateTime: ")) {
				// The value is cleared first so that a bad value leaves 0, meaning no expiry. The
				// number is read as seconds and multiplied to milliseconds, so 1500 becomes
				// 1500000. updateTrafficStats compares it with System.currentTimeMillis.
				AppConfig.app.setSessionStartTime(0L);
				String expDate = serverEntryField[k].replaceAll("ExpireDateTime: ", "");
				try{
					long expTime = Long.parseLong(expDate);
					AppConfig.app.setSessionStartTime(expTime*1000);
					Log.v("TunnelApp", "Got expire time : " + expTime+" ("+new Date(expTime*1000).toString()+")");
				}catch(Exception e) {
					Log.e("TunnelApp", "Could not convert expire time : " + expDate, e);
					AppConfig.app.setSessionStartTime(0);
				}
			} else {
				Log.e("TunnelApp", ErrorPrefix.prefix()+"Unknown field in MRTSL");
				Log.e("TunnelApp", serverEntryField[k]);
			}
			// The sort runs after every segment rather than once, so the list ends up in
			// ServerComparator order before addLocationEntries inserts headers.
			Collections.sort(AppConfig.app.getRecentServers(), new ServerComparator(this));
		}
		addLocationEntries();
	}

	/**
	 * callback for the server list update
	 * 
	 * @param response
	 * @param serverPosition
	 */
	final void onServerAnswer(String response, int serverPosition) {
		// Every occurrence of the error string is stripped, and the stripped text is what is later
		// parsed or shown in a dialog.
		String errorText = response.replaceAll(getString(R.string.error), "");
		// The first backend to answer wins. If any other position has already answered, this
		// backend's answered flag is cleared so that findConnectedIndex keeps pointing at the
		// winner.
		for(Backend backend: AppConfig.app.getServers()) {
			if(backend.hasAnswered() && (backend.getPosition() != serverPosition)) {
				AppConfig.app.getServers().get(serverPosition).setAnswered(false);
				Log.e("TunnelApp", "Answer from <"+AppConfig.app.getServers().get(serverPosition).getAddress()+"> ignored, reason : backend already set");
				return;
			}
		}
		// A body without "LicenseStatus:" counts as wrong data, and this includes the error string
		// returned by requestServerStatus on failure.
		if(!response.contains("LicenseStatus:")) {
			AppConfig.app.getServers().get(serverPosition).setAnswered(false);
			Log.e("TunnelApp", "Answer from <"+AppConfig.app.getServers().get(serverPosition).getAddress()+"> ignored, reason : wrong data");
			Log.e("TunnelApp", response);
			// isUnreachable() is true only for backends whose request threw. The error dialog appears
			// only when every backend in the list has failed that way.
			boolean allFailed = true;
			for(Backend backend : AppConfig.app.getServers()) {
				if(!backend.isUnreachable())
					allFailed = false;
			}
			if(allFailed) {
				showErrorWithCallback(getString(R.string.hmip_blocked));
			}
		} else {
			// When an answer both carries license data and starts with the error prefix, the
			// stripped text is shown only if every backend is marked unreachable. Otherwise
			// nothing is shown.
			if(response.startsWith(getString(R.string.error))) {
				boolean enableError = true;
				for(Backend backend : AppConfig.app.getServers()) {
					if(!backend.isUnreachable())
						enableError = false;
				}
				if(enableError) {
					showErrorWithCallback(errorText);
				}
			} else {
		//clearing temporary server list
				Log.v("TunnelApp", "refreshing app");
				parseServerList(errorText);
				Log.v("TunnelApp", "done");
		//initializing adapter
				serverList.setEnabled(false);
				serverAdapter = new ServerListAdapter(MainActivity.this, this);
				serverList.setAdapter(serverAdapter);
				serverList.setEnabled(true);
				// A saved index is restored only when it is above 0 and within the new list.
				// Otherwise the list scrolls to the top.
				if(selectedServer > 0 && selectedServer < serverAdapter.getCount()) {
		
					Log.v("TunnelApp", "setting selection : " + selectedServer+ " size : "+serverAdapter.getCount());
					serverList.setSelection(selectedServer);
				} else {
					serverList.setSelection(0);
				}
		
				serverList.requestFocus();
				
				serverAdapter.notifyDataSetChanged();
				bindVpnService();
				// The disconnected look is set up only while the status still shows the loading
				// text, so a later refresh does not overwrite a connected status.
				if(stateText.getText().toString().contains(getString(R.string.loading))) {
					Log.v("TunnelApp", "setting ip text : "+AppConfig.app.getClientIp());
					currentIpText.setVisibility(View.VISIBLE);
					setIpText(AppConfig.app.getClientIp());
			
					stateText.setText(R.string.disconnected);
					stateIcon.setVisibility(View.VISIBLE);
					connectLayout.setVisibility(View.VISIBLE);
					Log.v("TunnelApp", "state text : "+stateText.getText());
				}
				findViewById(R.id.pbLoadingList).setVisibility(View.GONE);
				// optionsMenu is filled by onCreateOptionsMenu. The menu items switch between a
				// change-key action for licensed accounts and the go-pro and upgrade actions
				// otherwise.
				if (isApi14Plus) {
					if (AppConfig.app.getServerPort()>0) {
						optionsMenu.findItem(R.id.action_change_key).setVisible(true);	
						optionsMenu.findItem(R.id.action_go_pro).setVisible(false);
						optionsMenu.findItem(R.id.action_upgrade).setVisible(false);
					} else {
						optionsMenu.findItem(R.id.action_change_key).setVisible(false);
						optionsMenu.findItem(R.id.action_go_pro).setVisible(true);
						optionsMenu.findItem(R.id.action_upgrade).setVisible(true);
					}
				}
				if(AppConfig.app.getServerPort()>0) {
					findViewById(R.id.btnProLogin).setVisibility(View.GONE);
					findViewById(R.id.btnUpgradeNow).setVisibility(View.GONE);
					facebookButton.setVisibility(View.GONE);
				} else {
					findViewById(R.id.btnProLogin).setVisibility(View.VISIBLE);
					findViewById(R.id.btnUpgradeNow).setVisibility(View.VISIBLE);
					facebookButton.setVisibility(View.VISIBLE);
				}
				// restore the state of an already running connection
				if (AppConfig.app.getConnectionState() == 1) {

					if (selectedServer >= 0) {
						// selectedServer indexes the freshly parsed list that includes the header
						// entries, so the saved index must match the current list layout.
						AppConfig.app.setServer(AppConfig.app.getRecentServers().get(selectedServer));
					}
					ServerEntry se = AppConfig.app.getServer();
					if (se!=null) {
						stateIcon.setImageResource(AppConfig.app.getFlagResource(se.getCategory()));
						Log.v("TunnelApp", "Getting server : " +selectedServer );
						stateText.setText(se.getDisplayName());
						setIpText(se.getAddresses());
						currentIpText.setVisibility(View.VISIBLE);
						updateSelection(selectedServer);
					}
					connectLayout.setVisibility(View.GONE);
					disconnectLayout.setVisibility(View.VISIBLE);
					optionsMenu.findItem(R.id.action_show_graph).setVisible(true);
					if(trafficGraph == null) {
						createGraph();
					}
					findViewById(R.id.pbLoadingList).setVisibility(View.GONE);
					serverList.setEnabled(true);
				}
				bindVpnService();
			}
		}
    }


	/**
	 * Called from onCreate with the first-run flag, and again with false when request code 2
	 * returns RESULT_OK.
	 */
	private void initViews(boolean newInstall) {
		connectLayout = (RelativeLayout)findViewById(R.id.btn_connectl);
		connectButton = (Button) findViewById(R.id.btn_connect);
		connectButton.setOnClickListener(new ConnectClickListener(this));
		
		//facebook
		facebookButton = (ShareButton) findViewById(R.id.btn_facebook);
		ShareLinkContent.Builder linkContent = new ShareLinkContent.Builder()
        .setContentUrl(Uri.parse("http://www.app-site.example")).setImageUrl(Uri.parse("http://www.app-site.example/images/logo.png"))
        .setContentTitle(getString(R.string.app)).setContentDescription(getString(R.string.msg_facebook));
		
		ShareLinkContent content = linkContent.build();		

		facebookButton.setShareContent(content);
		
		stateIcon = (ImageView) findViewById(R.id.state_icon);
		stateText = (TextView) findViewById(R.id.txt_state);
		serverLayout = (RelativeLayout) findViewById(R.id.serverLayout);
		disconnectLayout = (LinearLayout) findViewById(R.id.btn_disconnectl);
		disconnectButton = (Button) findViewById(R.id.btn_disconnect);
		disconnectButton.setOnClickListener(new DisconnectClickListener(this));
		
		currentIpText = (TextView) findViewById(R.id.txt_current_ip);
		if (newInstall)
			currentIpText.setVisibility(View.GONE);
		serverList = (ListView) findViewById(R.id.server_list);
		serverList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		serverList.setFocusableInTouchMode(true);
		
		serverList.setOnItemClickListener(new ServerItemClickListener(this));
		
		serverList.setOnItemLongClickListener(new ServerItemLongClickListener(this));

		findViewById(R.id.btnUpgradeNow).setOnClickListener(new UpgradeNowClickListener(this));
		findViewById(R.id.btnProLogin).setOnClickListener(new ProLoginClickListener(this));
		// Each call appends another default backend at position 0 to the shared backend list.
		List <Backend> temp = AppConfig.app.getServers();
		// The default backend is at position 0, with unreachable=false and answered=false, meaning
		// neither unreachable nor answered.
		Backend b = new Backend();
		b.setPosition(0);
		b.setAddress("https://api.backend-host.example");
		b.setLatency(-1L);
		b.setUnreachable(false);
		b.setAnswered(false);
		temp.add(b);
		
		// The fetch thread runs first. The second thread reads the backend list only after the
		// join, so it sees whatever the fetch left in the list. It then starts one ServerPingTask
		// per backend, each one passing its position.
		Thread backendFetcher = new Thread(new BackendFetcher(MainActivity.this));
		backendFetcher.start();
		// The wait and the checks run on a thread of their own, so the screen is not held while
		// the backend list is fetched.
		new Thread(() -> {
		try
		{
			backendFetcher.join();
		}
		catch (Exception e)
		{
			Log.e("TunnelApp", "Exception while waiting google doc : "+e.getMessage(),e);
		}
		
		//check backends
		for(Backend backend : AppConfig.app.getServers()) {
			Thread task = new Thread(new ServerPingTask(MainActivity.this,backend.getPosition()));
			task.start();
		}		
		}).start();
	}
	
	/**
	 * resetConnectButton runs first, so the connect button and the list are usable again behind
	 * the dialog. Dismissing the dialog does nothing more.
	 */
	final void showErrorDialog(String error) {
		resetConnectButton();
		
		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
		ad.setTitle(R.string.title_error);
		ad.setMessage(error);
		ad.setPositiveButton(android.R.string.yes,null);
		ad.show();
	}

	 /**
	  * Connects to the server at the given position, or to a random server
	  * if the entry at that position is a header
	  */
	void connectToServer(int position) {
			// With an empty or missing list the call does nothing. Otherwise any current tunnel is
			// stopped before a new server is chosen.
			if (hasServers()) {
				disconnectVpn();
				boolean randomServer = false;
				// A header entry or a negative position is not a real server, so a random server
				// is chosen and randomServer is set.
				if (!isRealServer(position)) {
					position = pickRandomServer();
					randomServer = true;
				}
				selectedServer = position;
				AppConfig.app.saveSelectedServer(selectedServer);
				ServerEntry se = AppConfig.app.getRecentServers().get(position);
				
				// With no license (status 0), an entry whose speed is nonzero triggers the upgrade
				// prompt instead of a connection, and all selection marks are cleared.
				if (AppConfig.app.getServerPort() == 0 && se.getSpeed()!=0) {
					Log.d("TunnelApp", "License Status: " +AppConfig.app.getServerPort());
					Log.d("TunnelApp", "Server: " +se.getSpeed());
					serverList.clearChoices();
					updateSelection(-1);
					showUpgradeDialog();
				} else {
					updateSelection(position);
					serverList.setItemChecked(position, true);
					// Scrolling to the entry happens only for licensed random picks, since an
					// unlicensed random pick is always index 1.
					if(AppConfig.app.getServerPort() > 0 && randomServer) {
						serverList.setSelection(position);
					}
					// The button stays disabled with the connecting text, and the list stays
					// disabled, until resetConnectButton runs through one of the dialogs or the
					// cancelled permission path.
					connectButton.setText(getString(R.string.connecting));
					connectButton.setEnabled(false);
					connectButton.invalidate();
					
					serverList.setItemChecked(position, true);
					serverList.setEnabled(false);
					Log.v("TunnelApp", "getting server configuration");
					// The position is handed to the config task, which works off the list as it
					// stands at this moment.
					new VpnConfigTask(MainActivity.this).execute(position);
				}
			}
		}
	 
	 
	/**
	 * Same as showErrorDialog, except that confirming runs ExitDialogListener. It is used when no
	 * backend can be reached.
	 */
	private void showErrorWithCallback(String error) {
		resetConnectButton();
			
			AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
			ad.setTitle(R.string.title_error);
			ad.setMessage(error);
			ad.setPositiveButton(android.R.string.yes,new ExitDialogListener(this));
			ad.show();
	}
	 
	 
	 /**
	  * All selected flags are cleared and then one is set, so at most one entry is marked. Passing
	  * -1 clears every mark, and the adapter is refreshed if one exists.
	  */
	 void updateSelection(int position) 
	 {
		 if(hasServers()) {
			 List<ServerEntry> entries = AppConfig.app.getRecentServers();
			 for(ServerEntry entry: entries) {
				 entry.setSelected(false);
			 }
			 if(position > -1) {
				 entries.get(position).setSelected(true);
			 }
			 if(serverAdapter != null)
				 serverAdapter.notifyDataSetChanged();
		 }
	 }
	 

	/**
	 * Sent on a fresh thread so that the state callback calling it is not blocked by the report.
	 */
	void sendErrorReport(String configError) {
		ErrorReportTask errorTask = new ErrorReportTask(MainActivity.this,configError);
		Thread task = new Thread(errorTask);
		task.start();
	}
	
	 void writeConfigAndConnect(String result)
     {
		 if (AppConfig.pendingMessage.equals(AppConfig.clientKey)) {
			 Log.v("TunnelApp", "Connecting with configuration : "+result);
		 }
            // The config goes to a fixed name under the app's files directory, replacing any
            // earlier config, and loadVpnProfile reads it back from the same path.
            String fullFileName = "";
            try
            {
                    ContextWrapper ctx = new ContextWrapper(this);
                    String path = ctx.getFilesDir().getPath();
                    String fileName = ConfigFile.fileName;
                    fullFileName = path + "/" + fileName;
                    Log.v("TunnelApp", "using config from : "+fullFileName);
                    // The parent of the full path is the files directory itself. It is created if
                    // missing, so that FileOutputStream does not fail on a missing folder.
                    File localFile = new File(fullFileName.substring(0, fullFileName.lastIndexOf("/")));
                    if(!localFile.exists())
                    {
                            localFile.mkdirs();
                    }
           
                    OutputStream localFileOutputStream = new FileOutputStream(fullFileName);
                try {
            	localFileOutputStream.write( result.getBytes() );
                } finally {
                localFileOutputStream.close();            
                }
            }
            catch( Exception e )
            {
               e.printStackTrace();
               // If the config cannot be written, nothing is connected, and the user is told so.
               showServerUnavailable();
               return;
            }
          		// A null profile, from a missing or unparsable file, ends the attempt here with
          		// nothing connected.
          		VpnProfile vpnprofile = loadVpnProfile();
		   		if(vpnprofile != null)
		   		{
		   			setupVpnProfile(vpnprofile);
		   			startVpnConnection();
		   		}
    	   
     }
	 
	 /**
	  * A position is real only when the list is non-empty, the position is not negative and the
	  * entry is not a header. An index past the end still throws from get.
	  */
	 private boolean isRealServer(int position) {
		 if(!hasServers())
			 return false;
		 if(position <0)
			 return false;
		 return !(AppConfig.app.getRecentServers().get(position).isHeader());
	 }

	
	final void bindVpnService() { 
		// The service is bound, and auto-created, only on API 14 and up.
		if(Build.VERSION.SDK_INT >= 14) {
			Intent intent = new Intent(this,OpenVpnService.class);
			intent.setAction("com.normevan.openvpn.START_SERVICE");
			this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			// An activity started with the disconnect action stops the tunnel. Clearing the intent
			// afterwards makes later calls, such as the second one in onServerAnswer, skip the
			// disconnect.
			if(getIntent() != null && "com.normevan.openvpn.DISCONNECT_VPN".equals(getIntent().getAction())) {
				Log.v("TunnelApp", "Intent action : "+getIntent().getAction());
				disconnectVpn();
			}
		}		
		setIntent(null);
	}
	
	private void showConfigError( int ierrorId ) {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(R.string.config_error_found);
		ad.setMessage(ierrorId);
		ad.setPositiveButton(android.R.string.ok,
				new DisconnectDialogListener(this));
		ad.show();
	}
	
	/**
	 * The command runs as "su -c" and blocks until it exits. rootGranted turns true only on exit
	 * code 0, and startVpnConnection checks it to skip the chown step.
	 */
	private void runRootCommand(String command){
		ProcessBuilder pb = new ProcessBuilder("su", "-c", command);
		Process process;
	        try {
	            process = pb.start();
	            try {
					int exitValue = process.waitFor();
					if(exitValue == 0) {
						rootGranted = true;
					} 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	}
	
	 final void goPro() {
		 try
			{
				disconnectVpn();
				showLicenseDialog();
			}
			catch (Exception e)
			{
				Log.e("TunnelApp", "Exception while checking license",e);
			}
	 }
	 
	 /**
	  * The text is cleared first. A null value or one that contains "null" anywhere leaves the
	  * view empty instead of showing the label.
	  */
	 final void setIpText(String text) {
		 if(currentIpText != null) {
			currentIpText.setText("");
			 if(text != null && !text.contains("null")) {
				 currentIpText.setText(getString(R.string.current_ip)+"\n"+text);
			 }
		 }
	 }
	 
	 private void changeKey() {
		try
		{
			disconnectVpn();
			showChangeKeyDialog();
		}
		catch (Exception e)
		{
			Log.e("TunnelApp", "Exception while checking license",e);
		}
	}
	 
	 /**
	  * Returns the index of the first backend flagged answered, or -1
	  * if none has.
	  */
	 final int findConnectedIndex() {
		 // The count is the index in the backend list, not the backend's own position value.
		 int backend = 0;
	 	for(Backend b: AppConfig.app.getServers()) {
	 		if(b.hasAnswered()){
	 			return backend;
	 		}
	 		backend++;
	 	}
	 	return -1;
	 }
	 
	final  void openUpgrade() 
	 {
		Intent intent = new Intent(this,UpgradeActivity.class);
		// Request code 3 leads back to onActivityResult, which schedules a license check when the
		// result is RESULT_OK.
		startActivityForResult(intent,3);
	 }
	 
	 /**
	  * Unlicensed accounts always get index 1. Licensed accounts draw uniformly across the whole
	  * list, and drawing a header index recurses until a non-header index comes up.
	  */
	 private int pickRandomServer() 
	 {
		 //not pro
		 if(AppConfig.app.getServerPort() == 0) {
			 return 1;
		 } else {//is pro
			 
			 Random generator = new Random();
			 int position = generator.nextInt(AppConfig.app.getRecentServers().size());
			 if(AppConfig.app.getRecentServers().get(position).isHeader())
				 return pickRandomServer();
			 else
				 return position;
		 }
	 }
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("TunnelApp", "activity result : "+requestCode+" : "+resultCode);
		// Code 2 returns to a screen opened elsewhere. RESULT_OK rebuilds the views, and any other
		// result exits the app.
		if(requestCode == 2) {
			if(resultCode == Activity.RESULT_OK) {
				initViews(false);
			} else {
				exitApp();
			}
		}

		if(requestCode == 3 && resultCode == Activity.RESULT_OK) {
			Log.v("TunnelApp", "in-app billing returned ok");
			Log.v("TunnelApp", "checking license");
			scheduler.schedule(new LicenseCheckRunnable(this), 0, TimeUnit.SECONDS);
		}
		
		// result of the VPN permission request
		if(requestCode == 70) {
			if(resultCode == Activity.RESULT_OK) {
				Thread vpnThread = new VpnCoreThread(MainActivity.this);
				vpnThread.start();
			}
			
			if(resultCode == Activity.RESULT_CANCELED) {
				Log.v("TunnelApp", "Vpn permission cancelled");
				disconnectVpn();
				resetConnectButton();
			}
		}
	}
	
	 private boolean hasServers() {
		 return (AppConfig.app.getRecentServers()!=null 
				 	&&	AppConfig.app.getRecentServers().size() > 0
				);
	 }
	 
	 /**
	  * Header rows are inserted in place. For an unlicensed list [s0 speed 0, s1 speed 0, s2 speed
	  * 1], the result is [FREE, s0, s1, ALL, s2]. A licensed list gets just [ALL, s0, s1, s2].
	  */
	 private void addLocationEntries() {
		 
		 List<ServerEntry> servers = AppConfig.app.getRecentServers();
		 
		 // header entries are only added when the first entry is a real server
		 if(isRealServer(0)) {
			 if(servers.get(0).getSpeed() == 0) {
				
				 if(AppConfig.app.getServerPort() == 0) {
					 ServerEntry free = new ServerEntry();
					 free.setHeader(true);
					 free.setCustomLabel(getString(R.string.free_locations).toUpperCase());
					 servers.add(0,free);
				 }
			 }
			 ServerEntry all = new ServerEntry();
			 all.setHeader(true);
			 all.setCustomLabel(getString(R.string.all_locations).toUpperCase());
			 // The loop breaks right after inserting, so it never keeps iterating over the list it
			 // has just changed. A list with no speed-1 entry gets no ALL header.
			 for(ServerEntry entry: servers) {
				 if(entry.getSpeed() == 1) {
					 if(AppConfig.app.getServerPort() == 0) {
						 servers.add(servers.indexOf(entry),all);
					 } else {
						 servers.add(0,all);
					 }
					 break;
				 }
			 }
		 }
	 }
	 
	 final void showServerUnavailable() {
		 Log.v("TunnelApp", "Server not available");
		 resetConnectButton();
		 AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
			ad.setTitle(R.string.title_error);
			Log.v("TunnelApp", "License : "+AppConfig.app.getServerPort());
			// The message depends on whether the account is licensed, meaning a nonzero status.
			if(AppConfig.app.getServerPort() > 0) {
				ad.setMessage(getString(R.string.serverNotAvailPro));
			} else {
				ad.setMessage(getString(R.string.serverNotAvail));
			}
			ad.setPositiveButton(android.R.string.yes,null);
			ad.show();
	 }
	 
	private void showUpgradeDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(MainActivity.this);
		ad.setTitle(R.string.action_upgrade );
		ad.setMessage(R.string.upgrade_pro_account);
		ad.setNegativeButton(android.R.string.no, null);
		ad.setPositiveButton(android.R.string.yes, new UpgradeDialogListener(this));
		ad.show();
	}
	 
	 /**
	  * The dialog is kept in the shared dialog field so that its listeners can reach it. The
	  * watcher reformats the key while it is typed, and submit hands the field to
	  * LicenseDialogSubmitListener.
	  */
	 private void showLicenseDialog() {

			try {
				dialog = new Dialog(MainActivity.this);
				dialog.setContentView(R.layout.enter_license);
				dialog.setTitle(getString(R.string.enter_license));
				final EditText licensei = (EditText) dialog.findViewById(R.id.licensei);
				final Button btnSubmit = (Button) dialog.findViewById(R.id.done);
				btnSubmit.setOnClickListener(new LicenseDialogSubmitListener(this,licensei)); 
			        
				licensei.setOnEditorActionListener(new LicenseEditorActionListener(this,btnSubmit));
				licensei.addTextChangedListener(new LicenseKeyFormatWatcher(this,licensei));
				dialog.show();
			} catch (Exception e) {
				Log.e("TunnelApp", "Error on showing menu",e);
			}
		}
	 
	 /**
	  * Uses the same layout as showLicenseDialog but is pre-filled with the saved key, and its own
	  * confirm, done and input listeners handle the field.
	  */
	 private void showChangeKeyDialog() {

			try {
				dialog = new Dialog(MainActivity.this);
				dialog.setContentView(R.layout.enter_license);
				dialog.setTitle(getString(R.string.enter_license));
				final EditText licensei = (EditText) dialog.findViewById(R.id.licensei);
				if(!AppConfig.app.getKey().equals("")) {
					licensei.setText(AppConfig.app.getKey());
				}
				final Button btnSubmit = (Button) dialog.findViewById(R.id.done);
				btnSubmit.setOnClickListener(new LicenseDialogConfirmListener(this,licensei)); 
			        
				licensei.setOnEditorActionListener(new LicenseEditorDoneListener(this,btnSubmit));
				
				//setup a TextWatcher to capture edits on your EditText
				licensei.addTextChangedListener(new LicenseKeyInputWatcher(this,licensei));
				dialog.show();
			} catch (Exception e) {
				Log.e("TunnelApp", "Error on showing menu",e);
			}
		}
	    /**
	     * The current server is cleared before the tunnel stops, the IP text falls back to the
	     * client IP from the last listing, and the graph is hidden. Any exception is caught and
	     * logged.
	     */
	    final void disconnectVpn(){
		   try {
			   	Log.v("TunnelApp", "disconnecting");
			   	AppConfig.app.setServer(null);
				if (vpnService!=null && vpnService.getManager()!=null) {
				   vpnService.getManager().stopVpn();
				}
				setIpText(AppConfig.app.getClientIp());
				hideGraph();
		   } catch (Exception e) {
			   Log.e("TunnelApp", "Error on Disconnect",e);
		   }
    }
	 
	 final void exitApp() 
	 {
		 disconnectVpn();
		 MainActivity.this.finish();
	 }
	 
	 private void showGraph() {
		 try{
			  DisplayMetrics metrics = new DisplayMetrics();
			  getWindowManager().getDefaultDisplay().getMetrics(metrics);
			  // The graph is sized to the screen width minus 20 px and a third of the screen
			  // height, with margins of 10 px left and 20 px top.
			  RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(metrics.widthPixels - 20, metrics.heightPixels/3);
			  
			  lp.leftMargin = 10;
			  lp.topMargin = 20;
			  serverLayout.updateViewLayout(trafficGraph, lp);
			  
			  trafficGraph.setVisibility(View.VISIBLE);
			  serverList.setVisibility(View.GONE);
			  serverList.setEnabled(false);
			  graphVisible = true;
			  optionsMenu.findItem(R.id.action_show_graph).setTitle(getString(R.string.strHideGraph));
			 }catch(Exception e) {
				 Log.e("TunnelApp", "Couldn't show graph view",e);
			 }
	 }
	 
	 final void createGraph() {
		 try{
			  Random rand = new Random();
			  for(int i=0;i<100;i++)
			  {
				  trafficIn[i] = 0;
				  trafficOut[i] = 0;
			  }
			  for(int i=0;i<5;i++)
			  {
				  trafficLabels[i] = "";
			  }
			  // The initial axis runs in four steps of 16384 down from 65536: 65536, 49152, 32768,
			  // 16384 and then "0".
			  long partition = 16384;
			  
			  
			  for(int i=0;i<5;i++)
			  {
				  trafficScale[i] = OpenVpnService.formatBytes((65536 - (i*partition)), false);
			  }
			  trafficScale[4] = "0";
			  
			  trafficGraph = new TrafficGraphView(this, trafficIn, trafficOut, 
					  getString(R.string.traffic_title_in), getString(R.string.traffic_title_out), trafficLabels, trafficScale);
			  
			  // The graph is added hidden, and showGraph later sizes and reveals it through the
			  // options menu.
			  serverLayout.addView(trafficGraph);
			  trafficGraph.setVisibility(View.GONE);
		 }catch(Exception e) {
			 Log.e("TunnelApp", "Couldn't create graph view",e);
		 }
	 }
	 
	 final void removeGraph() {
		 try{
			 serverLayout.removeView(trafficGraph);
			 trafficGraph = null;
		 }catch(Exception e) {
			 Log.e("TunnelApp", "Couldn't create graph view",e);
		 }
	 }
	 
	 /**
	  * Any failure is caught and logged, including the case where no graph has been created yet.
	  */
	 private void hideGraph() {
		 try{
			 
			  trafficGraph.setVisibility(View.GONE);
			  serverList.setVisibility(View.VISIBLE);
			  serverList.setEnabled(true);
			  graphVisible = false;
			  optionsMenu.findItem(R.id.action_show_graph).setTitle(getString(R.string.strShowGraph));
		 }catch(Exception e) {
			 Log.e("TunnelApp", "Couldn't remove graph view");
		 }
	 }
	 
	 /**
	  * This restores the idle state after a failed or cancelled connect. The button and the list
	  * are enabled again and every selection mark is cleared.
	  */
	 final void resetConnectButton() {
		 	connectButton.setEnabled(true);
		 	serverList.setEnabled(true);
			connectButton.setText(R.string.connect);
			updateSelection(-1);
	 }

	@Override
	public void updateByteCount(long in, long out, long diffIn, long diffOut) { 

		// Stats are refreshed only when the running total is nonzero and both directions grew in
		// this interval. Idle intervals therefore leave the graph as it is.
		if(in != 0 && diffIn > 0 && diffOut > 0) {
			updateTrafficStats();
		}
		
	}
	
	public void updateTrafficStats() {
		
		// check whether the session on a paid server has expired
		if ((AppConfig.app.getRecentServers() != null) 
				&& (AppConfig.app.getRecentServers().size() > selectedServer)) {
			ServerEntry se = AppConfig.app.getRecentServers().get(selectedServer);
			if (se!=null) {
				if ((AppConfig.app.getServerPort() != 0)
						&& (se.getSpeed() != 0)) {
					Log.v("TunnelApp", "comparing : "+AppConfig.app.getSessionStartTime()+" to "+System.currentTimeMillis());
					if (AppConfig.app.getSessionStartTime()!= 0 
							&& AppConfig.app.getSessionStartTime() < System.currentTimeMillis()) {
						runOnUiThread(new LicenseExpiredRunnable(this));
					}
				}
			}
		}
		
		if(trafficDb != null) {
			try{
			
				// One-element arrays act as output slots that readTraffic fills with the in and
				// out totals and the peak value.
				long[] gin = new long[]{0};
				long[] gout= new long[]{0};
				long[] gmax = new long[]{0};
				
				trafficDb.readTraffic(trafficIn, trafficOut, gin, gout, gmax);
				
				 if(gmax[0] == 0) {
					 gmax[0] = 65536;
				 }
				// The axis splits the peak into quarters. For example, a peak of 100000 gives
				// 100000, 75000, 50000 and 25000, with the last caption forced to "0". A peak of 0
				// falls back to 65536.
				long partition = gmax[0]/4;
				for(int i=0;i<5;i++)
				{
					trafficScale[i] = OpenVpnService.formatBytes((gmax[0] - (i*partition)), false);
				}
				trafficScale[4] = "0";

			runOnUiThread(new TrafficUpdater(this, gin, gout));
		
				  }catch(Exception e) {
					  
					  Log.e("TunnelApp", "Could not update traffic",e);
				  }
		}		
	}

	@Override
	public void updateState(String state, String logmessage, int localizedResId, LogLevel level) {
		Log.v("TunnelApp", "Update state : "+state+" istatus : "+getString(localizedResId));
		
		// Only connection errors and authentication failures send a report, and the view update is
		// always posted to the UI thread.
		if(state.equals("CONNERROR") || state.equals("AUTH_FAILED")) {
			sendErrorReport(logmessage);
		}
		runOnUiThread(new ConnectionStateRunnable(this,localizedResId));
	}


	private ServiceConnection serviceConnection = new VpnServiceConnection(this);
	
	HostnameVerifier hostnameVerifier = new LoggingHostnameVerifier(this);


	/**
	 * Reads back the file written by writeConfigAndConnect. If the file is missing, an error is
	 * shown and opening it then throws. That exception is caught, as is a parse failure, and both
	 * end in null.
	 */
	private VpnProfile loadVpnProfile() {
		String fullFileName;
		VpnProfile profile = null;
		ContextWrapper ctx = new ContextWrapper(this);
		String path = ctx.getFilesDir().getPath();
		String fileName = ConfigFile.fileName;
        fullFileName = path + "/" + fileName;

		try {
			File initConfigFile = new File(fullFileName);

			if(!initConfigFile.exists()) {
				Utils.showError(this,
								   "Error",
								   "The Config File does not exist." ,
								   R.drawable.infoicon);

			}
			FileInputStream readInitConfigFile;
					readInitConfigFile = new FileInputStream(initConfigFile);
				ConfigParser cp = new ConfigParser();
				cp.load(new InputStreamReader(readInitConfigFile));
				readInitConfigFile.close();
				profile = cp.toProfile();
				// Each wrapped field is unwrapped before use. The session id and server IP fields
				// take the VPN user and VPN password from the last listing.
				profile.remoteHost = Utils.unwrap(profile.remoteHost);
				profile.username = Utils.unwrap(profile.username);
				profile.password = Utils.unwrap(profile.password);
				profile.caCert = Utils.unwrap(profile.caCert);
				profile.extraConfig = Utils.unwrap(profile.extraConfig, true);
				profile.sessionId = AppConfig.app.getVpnUser();
				profile.serverIp = AppConfig.app.getVpnPassword();
				if (AppConfig.pendingMessage.equals(AppConfig.clientKey)) {
					Log.v("TunnelApp", "using profile : "+AppConfig.app.getVpnUser()+":"+AppConfig.app.getVpnPassword());
				}
				return profile;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ConfigParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	private  void startVpnConnection() {
        
		// The profile is prepared again before validation. Any error id other than no_error_found
		// shows a config dialog, and confirming it runs DisconnectDialogListener.
		VpnManager.getInstance(this).prepareProfile(this, vpnProfile);		
		
        int errorId = vpnProfile.checkError(this);
        if (errorId!=R.string.no_error_found){
            showConfigError(errorId);
        } else {
    		
			// VpnService.prepare returns null once the user has already granted VPN permission,
			// and an intent to ask for it otherwise.
			Intent permissionIntent = VpnService.prepare(MainActivity.this);
			boolean useCM9Fix = prefs.getBoolean("useCM9Fix", false);
			boolean loadTunModule = prefs.getBoolean("loadTunModule", false);
			
			// The two root steps are opt-in preferences. Loading the tun module runs every time it
			// is enabled, while the chown runs only until an su call has succeeded.
			if (loadTunModule) {
				runRootCommand("insmod /system/lib/modules/tun.ko");
			}
			
			if (useCM9Fix && ! rootGranted) {
				runRootCommand("chown system /dev/tun");
			}


			if (permissionIntent!=null) {
				OpenVPN.logMessage("USER_VPN_PERMISSION", "", R.string.state_user_vpn_password, LogLevel.LEVEL_WAITING_FOR_USER_INPUT);
				try{
					// ask the user for the VPN permission
					startActivityForResult(permissionIntent, 70);
				} catch (ActivityNotFoundException na){
					OpenVPN.logError(R.string.no_vpn_support_image);
                }
			} else {
				onActivityResult(70, Activity.RESULT_OK,null);
			}
            
    	}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.v("TunnelApp", "onCreate");
		
		super.onCreate(savedInstanceState);
		
		 // The AsyncTask class is loaded here on the main thread before any task is created, and a
		 // failure to load it is ignored.
		 try {
		     Class.forName("android.os.AsyncTask");
		  } catch(Throwable ignore) {
		     // ignored
		  }			
		 
		  
		// pendingMessage holds this device's ANDROID_ID, and the rest of the class compares it
		// with clientKey to decide whether to log sensitive values.
		AppConfig.pendingMessage = Settings.Secure.getString(this.getContentResolver(),
		        Settings.Secure.ANDROID_ID);
		Log.v("TunnelApp", "android id : "+AppConfig.pendingMessage);		
		//FB sdk integration
		com.facebook.FacebookSdk.sdkInitialize(getApplicationContext()); 
		
		com.facebook.FacebookSdk.setApplicationId("FACEBOOK_APP_ID");
		
		prefs = this.getApplicationContext().getSharedPreferences("xsvpn", Context.MODE_PRIVATE);
		setContentView(R.layout.main_activity);
		
		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);

		// The shared app object is taken from the Application only once per process, and static
		// users such as requestServerStatus depend on it being set.
		if (AppConfig.app==null) {
			AppConfig.app = (XStreamApp)getApplication();
			AppConfig.app.setContext(getApplicationContext());
		}
		selectedServer = AppConfig.app.loadSelectedServer();
		
		trafficIn = new float[100];
		trafficOut = new float[100];
		trafficLabels = new String[5];
		trafficScale = new String[5];
		
		try{
			// A failed open leaves trafficDb null, and updateTrafficStats then skips the graph
			// update.
			trafficDb = new TrafficDatabase(getApplicationContext());
			trafficDb.open();
			
			Log.v("TunnelApp", "Created traffic database connection");
		}catch(Exception e) {
			Log.e("TunnelApp", "Couldn't open the traffic database",e);
		}
		
		// The id sent as uniqueid in each MRTSL request is the ANDROID_ID, a dash and the OS
		// release string.
		uniqueId = Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID)+"-"+android.os.Build.VERSION.RELEASE;
		
		Log.v("TunnelApp", "unique id : "+uniqueId);
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pInfo = pm.getPackageInfo(getPackageName(), 0);
			XStreamApp.appVersion = pInfo.versionName;
			Log.v("TunnelApp", "App version : "+pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("TunnelApp", "Package name not found ",e1);
		}
		
		// This must run after setContentView and after the traffic arrays and AppConfig.app are
		// ready, because initViews looks up views and starts the backend requests.
		initViews(firstRun);
		firstRun = false;
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Kept for onServerAnswer, showGraph and hideGraph, which change its items. The graph item
		// stays hidden until a connected state is restored.
		optionsMenu = menu;
		optionsMenu.findItem(R.id.action_show_graph).setVisible(false);
		return true;
	}

	
	
	@Override
	protected void onDestroy() {
		// The service is unbound only when a connection was recorded. The database is closed
		// before the process is killed, so nothing of the process outlives this activity.
		if (vpnService!=null) {
			MainActivity.this.unbindService(serviceConnection);
		}
		super.onDestroy();
		if(trafficDb!=null)
			trafficDb.close();
		try{
			android.os.Process.killProcess(android.os.Process.myPid());		
		}catch(Exception e) {
			Log.e("TunnelApp", "Couldn't kill process",e);
		}
	}

	@Override
	public void onBackPressed() {
		Log.d("TunnelApp", "onBackPressed Called");
		// go to the home screen instead of closing the activity
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toBeReturned = false;
		// Handle item selection
		switch (item.getItemId()) {
		    case R.id.action_upgrade:
		        openUpgrade();
		        toBeReturned = true;
		        break;
		    case R.id.action_go_pro:
		    	goPro();
		        toBeReturned = true;
		        break;
		    case R.id.action_change_key:
		    	changeKey();
		    	toBeReturned = true;
		    	break;
		    	
		     case R.id.action_show_graph:
		    	 if(graphVisible) {
		    		 hideGraph();
		    	 } else {
		    		 showGraph();
		    	 }
		    	 toBeReturned = true;
		    	 break;
		    case R.id.action_settings:
		    	// Any popup already open is dismissed first. The fixed 350x520 size is then
		    	// replaced by wrap-content before it is shown.
		    	if (settingsPopup != null && settingsPopup.isShowing()) {
		    		settingsPopup.dismiss();
		    		settingsPopup = null;
		    	}
		    	settingsPopup = new PopupWindow(getLayoutInflater().inflate(R.layout.settings_popup, null, false),
                        350,
                        520, false);
            	 settingsPopup.setBackgroundDrawable(new BitmapDrawable());
            	 settingsPopup.setOutsideTouchable(false);
               	 settingsPopup.setTouchable(true);
               	 settingsPopup.setFocusable(true);
               	 settingsPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
               	 settingsPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            	 settingsPopup.showAtLocation(mainLayout, Gravity.CENTER, 0,0);
            	 final View popupView = settingsPopup.getContentView();
            	 //init ui fields with stored values
            	 Button saveSettings;
            	 CheckBox useProxy;
            	 CheckBox onboot;
            	 final LinearLayout proxyLayout;
            	 String protocol = prefs.getString("protocol", getString(R.string.udp));             	 
            	 final RadioGroup protocolGroup = (RadioGroup)popupView.findViewById(R.id.protocolGroup);
            	 final RadioButton udpButton = (RadioButton)popupView.findViewById(R.id.udpconn);
            	 saveSettings = (Button)popupView.findViewById(R.id.save);
            	 useProxy = (CheckBox)popupView.findViewById(R.id.setproxy);
            	 onboot = (CheckBox)popupView.findViewById(R.id.autoconnect);
            	 proxyLayout = (LinearLayout)popupView.findViewById(R.id.lproxy);            	 
            	 final LinearLayout mainLayout = (LinearLayout)popupView.findViewById(R.id.slayout);
            	 
            	 final EditText hostName = (EditText)popupView.findViewById(R.id.host);
            	 final EditText port = (EditText)popupView.findViewById(R.id.port);            	 
            	 final EditText user = (EditText)popupView.findViewById(R.id.user);            	 
            	 final EditText password = (EditText)popupView.findViewById(R.id.password);
            	 password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            	 password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            	 
            	 if (protocol.equals(getString(R.string.udp))) {
            		 protocolGroup.check(R.id.udpconn);
            	 }
            	 if (protocol.equals(getString(R.string.tcp))) {
            		 protocolGroup.check(R.id.tcpconn);
            	 }
            	 String currentProxy = "", currentPort = "", currentUser = "", currentPassword = "";
            	 try{ 
            		 // Before API 14 the proxy comes from android.net.Proxy with no credentials.
            		 // Later versions read the JVM http.proxy* system properties, and nulls become
            		 // empty strings.
            		 if (!isApi14Plus) {
		            	 currentProxy = android.net.Proxy.getHost(this.getApplicationContext());
		            	 if (currentProxy==null)
		            		 currentProxy = "";
		            	 currentPort = ""+android.net.Proxy.getPort(this.getApplicationContext());
		            	 if (currentPort==null)
		            		 currentPort = "";       	 
		            	 currentUser = "";	            	 
		            	 currentPassword = "";	            	 
            		 } else {
		            	 currentProxy = System.getProperty("http.proxyHost");
		            	 if (currentProxy==null)
		            		 currentProxy = "";
		            	 currentPort = System.getProperty("http.proxyPort");
		            	 if (currentPort==null)
		            		 currentPort = "";       	 
		            	 currentUser = System.getProperty("http.proxyUser");
		            	 if (currentUser==null)
		            		 currentUser = ""; 
		            	 currentPassword = System.getProperty("http.proxyPassword");
		            	 if (currentPassword==null)
		            		 currentPassword = "";
		            	 
            		 }
            	 } catch(Exception e) {
            		 Log.e("TunnelApp", "Couldn't read proxy settings", e);
            	 }
            	// Each stored proxy value that is non-empty overrides the value read from the
            	// system.
            	if (!prefs.getString("proxy_host", "").equals(""))            	 	
            		currentProxy = prefs.getString("proxy_host", "");
            	if (!prefs.getString("proxy_port", "").equals(""))            	 	
            		currentPort = prefs.getString("proxy_port", "");
            	if (!prefs.getString("proxy_user", "").equals(""))            	 	
            		currentUser = prefs.getString("proxy_user", "");
            	if (!prefs.getString("proxy_pass", "").equals(""))            	 	
            		currentPassword = prefs.getString("proxy_pass", "");
            	 
            	hostName.setText(currentProxy);
            	port.setText(currentPort);
            	user.setText(currentUser);
            	password.setText(currentPassword);
            	
            	// While a proxy is set, the UDP option is hidden and TCP is selected.
            	if (!currentProxy.equals("")) {
            		proxyLayout.setVisibility(View.VISIBLE);
            		udpButton.setVisibility(View.GONE);
            		protocolGroup.check(R.id.tcpconn);
            		useProxy.setChecked(true);
            	}
            	if (prefs.getBoolean("onboot", false)) {
            		onboot.setChecked(true);
            	}
            	saveSettings.setOnClickListener(new SaveSettingsListener(this, protocolGroup,hostName,  port,   user,  password, onboot));
            	
            	useProxy.setOnClickListener(new ProtocolToggleListener(this, useProxy, proxyLayout, udpButton, protocolGroup, hostName, port, user,password));
            					
                onboot.setOnClickListener(new BootCheckListener(this, onboot));
            	toBeReturned = true;
            	break;
		    case R.id.action_verify_ip:
				startActivity(
					    new Intent(Intent.ACTION_VIEW,
					    Uri.parse("http://www.app-site.example/ip")));
				toBeReturned = true;
				break;
		    
		    case R.id.action_exit:
		    	exitApp();
		        toBeReturned = true;
		        break;
		    default:
		        toBeReturned = super.onOptionsItemSelected(item);
		    	break;
		}
		return toBeReturned;
	}

	@Override
    public void onPause() {
        Log.v("TunnelApp", "pause");
        super.onPause();
        OpenVPN.removeStateListener(this);
        OpenVPN.removeByteCountListener(this);
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // Listener registration mirrors onPause, so callbacks arrive only while the activity is
        // resumed. A connectivity check then runs ResumeConnectionListener.
        OpenVPN.addStateListener(this);
        OpenVPN.addByteCountListener(this);
        Log.v("TunnelApp", "Resume : selected server : "+selectedServer);
        NetworkChecker.checkConnection(this,"http://www.app-site.example",new ResumeConnectionListener(this));
    }


	@Override
	protected void onStop() {
		
		super.onStop();
		
	}
	
	
	
	@Override
	protected void attachBaseContext(Context newBase) 
	{
		super.attachBaseContext(newBase);
		// MultiDex is installed right after the base context is attached and before onCreate uses
		// any class.
		MultiDex.install( getBaseContext());		
	}

}
