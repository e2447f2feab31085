/*
 * Stand-in for the Urban Airship APID receiver, written from this app's calls; not the vendor's SDK.
 */
package com.urbanairship.push;

public interface APIDReceiver {
	void onReceive(String apid, boolean valid);
	void onAirMailInstallRefusal();
}
