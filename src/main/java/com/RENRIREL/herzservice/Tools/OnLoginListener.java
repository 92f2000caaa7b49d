/*
 * Receives a login outcome: a success flag plus a name or failure text.
 */
package com.RENRIREL.herzservice.Tools;

public interface OnLoginListener {

	public void report(boolean loggedIn, String profileName);
}
