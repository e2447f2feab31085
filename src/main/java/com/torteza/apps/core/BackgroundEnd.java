/*
 * Callback contract with a single no-argument, no-result method named doBackground.
 */
package com.torteza.apps.core;

public interface BackgroundEnd {
	public void doBackground();
}
