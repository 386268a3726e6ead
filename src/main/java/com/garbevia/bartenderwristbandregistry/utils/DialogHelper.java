/*
 * Static shortcuts for two dialog kinds: a spinner and an alert with one OK button. Every public
 * showOKAlert overload either resolves a message resource to text or supplies a null listener, and
 * all of them end in the private builder.
 */
package com.garbevia.bartenderwristbandregistry.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.android.volley.VolleyError;
import com.garbevia.bartenderwristbandregistry.R;

public class DialogHelper {
	private DialogHelper(){ }

	public static ProgressDialog showProgressDialog(Context context, String message){
		// Indeterminate and not cancelable by the user, so the caller must keep the returned
		// dialog and dismiss it.
		return ProgressDialog.show(context, null, message, true, false);
	}

	public static void showVolleyError(Context context, VolleyError error){
		// The message is VolleyError's toString, so it begins with the error's class name, as in
		// com.android.volley.NoConnectionError.
		showOKAlert(context, error.toString(), R.string.dialog_error_title);
	}

	public static void showOKAlert(Context context, int messageId, int titleId){
		showOKAlert(context, messageId, titleId, null);
	}

	public static void showOKAlert(Context context, int messageId, int titleId, DialogInterface.OnClickListener listener){
		showOKAlert(context, context.getString(messageId), titleId, listener);
	}

	public static void showOKAlert(Context context, String message, int titleId){
		showOKAlert(context, message, titleId, null);
	}

	/**
	 * Not cancelable: OK, which runs the listener, is the only way to close it.
	 */
	private static void showOKAlert(Context context, String message, int titleId, DialogInterface.OnClickListener listener){
		new AlertDialog.Builder(context)
				.setTitle(titleId)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, listener)
				.show();
	}
}
