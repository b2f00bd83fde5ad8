/*
 * Stand-in for the YouTube Android Player API, which no registry serves: the result of a failed
 * player initialisation. The stand-in player never fails, so no result is ever handed out.
 */
package com.google.android.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Failure result: a() always answers false here, and the dialog shows only the constant's name.
 */
public enum b {
	SERVICE_MISSING;

	/** @return True if the user can mend the failure */
	public boolean a() {
		return false;
	}

	/** @return A dialog telling of the failure */
	public Dialog a(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(name()).create();
	}
}
