package com.normevan.util;

import android.app.AlertDialog;
import android.content.Context;

import com.normevan.hideme.R;
import com.normevan.openvpn.VpnProfile;
import com.normevan.openvpn.core.VpnManager;

public final class Utils {

	public static void showError(Context context, String title, String message, int iconRes) {
		new AlertDialog.Builder(context)
				.setIcon(iconRes)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public static String unwrap(String value) {
		return unwrap(value, false);
	}

	/**
	 * Removes the quoting an OpenVPN config allows around a value: surrounding blanks and one pair
	 * of enclosing double quotes; with multiLine, line by line. null stays null.
	 */
	public static String unwrap(String value, boolean multiLine) {
		if (value == null || !multiLine) {
			return unquote(value);
		}
		StringBuilder result = new StringBuilder();
		for (String line : value.split("\n", -1)) {
			if (result.length() > 0) {
				result.append('\n');
			}
			result.append(unquote(line));
		}
		return result.toString();
	}

	private static String unquote(String value) {
		if (value == null) {
			return null;
		}
		String trimmed = value.trim();
		if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
			return trimmed.substring(1, trimmed.length() - 1);
		}
		return trimmed;
	}

	/**
	 * Prepares the profile from the app's side before the manager takes it: it carries the app's
	 * name.
	 */
	public static void configure(Context context, VpnManager manager, VpnProfile profile) {
		profile.name = context.getString(R.string.app);
	}
}
