/*
 * Stand-in for the Urban Airship push receiver, written from this app's calls; not the vendor's SDK.
 */
package com.urbanairship.push;

public interface PushReceiver {
	void onReceive(String message, String payload);
	void onClick(String message, String payload);
}
