/*
 * Receives the single yes-or-no result of a connectivity check.
 */
package com.normevan;

public interface ConnectionCallback {
	public void onConnectionChecked(boolean isAvailable);
}
