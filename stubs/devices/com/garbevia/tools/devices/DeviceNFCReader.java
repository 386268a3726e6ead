/*
 * Stand-in for the device library's NFC reader, which is not served: it does the work on Android's own
 * NFC API. Compiled with the app (see the README).
 */
package com.garbevia.tools.devices;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;

public class DeviceNFCReader {
	private DeviceNFCReader(){ }

	/**
	 * Every tag the adapter discovers while the activity is in front comes to its onNewIntent.
	 */
	public static void setupForegroundDispatch(Activity activity, NfcAdapter adapter){
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		adapter.enableForegroundDispatch(activity, PendingIntent.getActivity(activity, 0, intent, 0), null, null);
	}

	public static void stopForegroundDispatch(Activity activity, NfcAdapter adapter){
		adapter.disableForegroundDispatch(activity);
	}

	/**
	 * The tag's UID (NfcAdapter.EXTRA_ID) as upper-case hex, byte by byte in the order read; null when
	 * the intent carries none.
	 */
	public static String handleIntent(Intent intent){
		byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
		if (id == null){ return null; }
		StringBuilder hex = new StringBuilder();
		for (byte b : id){ hex.append(String.format("%02X", b)); }
		return hex.toString();
	}
}
