/*
 * Plain stand-in for the device library's manager of the handheld's RFID reader, a device that is not
 * here: the calls do nothing. A reader's reads reach the app as the broadcast
 * com.garbevia.tools.device.RFID_TAG_READ with the UID in com.garbevia.tools.device.EXTRA_UID.
 */
package com.garbevia.tools.devices;

public class FCSDeviceManager {
	private FCSDeviceManager(){ }

	public static void refresh(boolean force){ }

	public static void startRFIDReader(){ }

	public static void stopRFIDReader(){ }
}
