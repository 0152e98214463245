/*
 * Callbacks for a task's start and for its end with a success flag and message.
 */
package com.selnerio.asynctasks;

public interface OnAsyncTaskListener {
	public void onTaskBegin();
	public void onTaskComplete(boolean bSuccess, String strMessage);
}
