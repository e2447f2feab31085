package com.torteza.apps.core;

/**
 * Callback interface run after a task finishes.
 */
public interface PostExecuteListener {
	public void postExecute();
}
