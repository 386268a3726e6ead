/*
 * Robolectric tests that drive MainActivity as a user would, through clicks, NFC intents and RFID
 * broadcasts. A QuickBaseServer started per test on a free local port answers the app's real
 * Volley requests. setUp points the Constants URLs at it and turns NFC on before the activity is
 * built. Each test seeds records, acts, waits for replies with waitFor, then checks both the
 * screen and the stored fields. Fields go by fid: 6 name, 12 email, 32 weekend period, 36 and 39
 * the two UIDs, 40 in use, 41 done.
 */
package com.garbevia.bartenderwristbandregistry;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.garbevia.bartenderwristbandregistry.utils.Constants;
import com.garbevia.bartenderwristbandregistry.webservices.VolleyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadow.api.Shadow;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import quickbase.QuickBaseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs through MainActivity as the app joins it, against the QuickBase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private QuickBaseServer quickBase;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        quickBase = new QuickBaseServer(Constants.USERNAME, Constants.PASSWORD);
        String url = quickBase.start();
        // Constants are static and reassigned here on every run, so the failure test's edit of
        // AUTHENTICATION_URL stays within that test.
        Constants.AUTHENTICATION_URL = url + "main?a=API_Authenticate&username=%s&password=%s&hours=12";
        // The server handles every path under /db/ alike, so this table segment is never checked.
        Constants.BARTENDER_TABLE_URL = url + "bnsn3hw3b";
        // Set before the build, since setup() runs the activity's create, start and resume at
        // once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        quickBase.stop();
    }

    @Test
    public void getNextBartenderLocksAndShowsTheFirstFreeOne() {
        quickBase.addRecord(bartender("Done Dan", "weekend 1", "true"));
        int ann = quickBase.addRecord(bartender("Ann Lee", "weekend 1", "false"));
        quickBase.addRecord(bartender("Bob Roe", "both", "false"));

        getBartender();

        assertEquals(View.GONE, view(R.id.layout_get_bartender).getVisibility());
        assertEquals("Ann Lee", text(R.id.name));
        assertEquals("ann.lee@bar.example", text(R.id.email));
        assertEquals("weekend 1", text(R.id.weekend_period));
        assertTrue(view(R.id.uid_weekend_1).isEnabled());
        // Ann's period is weekend 1, so only that input takes a scan.
        assertFalse(view(R.id.uid_weekend_2).isEnabled());
        assertEquals("true", quickBase.record(ann).get(40));
    }

    @Test
    public void scannedWristbandsFillTheWeekendInputs() {
        quickBase.addRecord(bartender("Bob Roe", "both", "false"));
        getBartender();

        // A period of both enables both inputs; the NFC UID shows with its bytes reversed, so 04
        // A1 B2 5C reads 5CB2A104.
        nfcRead(new byte[]{0x04, (byte) 0xA1, (byte) 0xB2, 0x5C});
        assertEquals("5CB2A104", text(R.id.uid_weekend_1));
        // Update stays off, with this prompt on weekend 2, until both inputs hold a UID.
        assertEquals("Scan for weekend 2", ((EditText) view(R.id.uid_weekend_2)).getError().toString());
        assertFalse(view(R.id.btn_update).isEnabled());

        // The RFID broadcast carries the UID as text, and it is reversed by byte pairs as well: E2
        // 80 11 60 becomes 601180E2.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.garbevia.tools.device.RFID_TAG_READ")
                .putExtra("com.garbevia.tools.device.EXTRA_UID", "E2801160"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("601180E2", text(R.id.uid_weekend_2));
        assertNull(((EditText) view(R.id.uid_weekend_2)).getError());
        assertTrue(view(R.id.btn_update).isEnabled());
    }

    @Test
    public void saveStoresTheUidAndMarksTheBartenderDone() {
        int ann = quickBase.addRecord(bartender("Ann Lee", "weekend 2", "false"));
        quickBase.addRecord(bartender("Bob Roe", "both", "false"));
        getBartender();
        // Ann's period is weekend 2, so this read of 01 02 is saved as 0201 in field 39; the save
        // also clears field 40, sets 41 and resets the form.
        nfcRead(new byte[]{0x01, 0x02});

        click(R.id.btn_update);
        // The saved alert is the sign that the edit's reply has come back.
        waitFor(() -> alertMessage() != null);

        assertEquals(activity.getString(R.string.dlg_msg_updated), alertMessage());
        Map<Integer, String> record = quickBase.record(ann);
        assertEquals("0201", record.get(39));
        assertEquals("false", record.get(40));
        assertEquals("true", record.get(41));
        assertEquals(View.VISIBLE, view(R.id.layout_get_bartender).getVisibility());
        assertEquals("", text(R.id.uid_weekend_2));
        assertFalse(view(R.id.btn_update).isEnabled());

        // With Ann now done, the next fetch gives Bob.
        closeAlert();
        getBartender();
        assertEquals("Bob Roe", text(R.id.name));
    }

    @Test
    public void cancelFreesTheRecord() {
        int ann = quickBase.addRecord(bartender("Ann Lee", "weekend 1", "false"));
        getBartender();

        click(R.id.btn_cancel);
        // The return of the fetch layout marks the end of the cancel edit.
        waitFor(() -> view(R.id.layout_get_bartender).getVisibility() == View.VISIBLE);

        assertEquals("false", quickBase.record(ann).get(40));
        assertEquals(View.GONE, view(R.id.layout_bartender_update).getVisibility());
        assertEquals("", text(R.id.name));
    }

    @Test
    public void getBartenderFailuresShowTheirDialogs() {
        // Empty table: the fetch ends with the finish dialog.
        click(R.id.btn_get_bartender);
        waitFor(() -> alertMessage() != null);
        assertEquals(activity.getString(R.string.dlg_msg_finish), alertMessage());
        closeAlert();

        quickBase.addRecord(bartender("Ann Lee", "weekend 1", "false"));
        // Only the password slot is replaced, so the server answers errcode 20 and the alert shows
        // its errtext after the QuickBase error prefix.
        Constants.AUTHENTICATION_URL = Constants.AUTHENTICATION_URL.replace("password=%s", "password=wrong");
        click(R.id.btn_get_bartender);
        waitFor(() -> alertMessage() != null);
        assertEquals("QuickBase error: Unknown username/password", alertMessage());
        closeAlert();

        // With the server down, Volley's connection error reaches the alert through its toString,
        // and the fetch layout stays up.
        quickBase.stop();
        click(R.id.btn_get_bartender);
        waitFor(() -> alertMessage() != null);
        assertTrue(alertMessage(), alertMessage().startsWith("com.android.volley.NoConnectionError"));
        assertEquals(View.VISIBLE, view(R.id.layout_get_bartender).getVisibility());
    }

    @Test
    public void saveAfterAnotherEditShowsTheConcurrenceDialog() {
        int ann = quickBase.addRecord(bartender("Ann Lee", "weekend 1", "false"));
        getBartender();
        nfcRead(new byte[]{0x0A, 0x0B});
        Map<Integer, String> otherEdit = new HashMap<>();
        otherEdit.put(12, "ann@other.example");
        // This edit gives the record a new update_id, so the save, still holding the fetched one,
        // is refused with errcode 60.
        quickBase.edit(ann, otherEdit);

        click(R.id.btn_update);
        waitFor(() -> alertMessage() != null);

        assertEquals(activity.getString(R.string.dlg_msg_concurrence_error), alertMessage());
        // Field 36 was never set, and the refused edit wrote nothing.
        assertNull(quickBase.record(ann).get(36));
        assertEquals(View.VISIBLE, view(R.id.layout_get_bartender).getVisibility());
    }

    @Test
    public void readsWithoutBartenderAreIgnoredAndEmptyReadsReported() {
        // No bartender is loaded yet, so the read is dropped without an alert.
        nfcRead(new byte[]{0x01, 0x02});
        assertEquals("", text(R.id.uid_weekend_1));
        assertNull(alertMessage());

        quickBase.addRecord(bartender("Ann Lee", "weekend 1", "false"));
        getBartender();
        // A tag intent with no EXTRA_ID is reported as a bad read.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.dlg_msg_bad_tag_read), alertMessage());
        // While that alert is up, a read is not applied.
        nfcRead(new byte[]{0x01, 0x02});
        assertEquals("", text(R.id.uid_weekend_1));

        closeAlert();
        nfcRead(new byte[]{0x01, 0x02});
        assertEquals("0201", text(R.id.uid_weekend_1));
        assertTrue(view(R.id.btn_update).isEnabled());
    }

    @Test
    public void aRetriedRequestLeavesTheNextOneItsFullTimeoutAndRetries() throws Exception {
        // Null listeners suffice here, since only each request's own retry policy is inspected.
        Request<String> timedOut = new StringRequest(Request.Method.GET, Constants.BARTENDER_TABLE_URL, null, null);
        VolleyManager.addRequest(timedOut);
        // With backoff 1, this retry makes this request's count 1 and its timeout 60 s; the next
        // request must still start at 0 and 30 s.
        timedOut.getRetryPolicy().retry(new TimeoutError());

        Request<String> next = new StringRequest(Request.Method.GET, Constants.BARTENDER_TABLE_URL, null, null);
        VolleyManager.addRequest(next);
        assertEquals(0, next.getRetryPolicy().getCurrentRetryCount());
        assertEquals(VolleyManager.TIMEOUT_MS, next.getRetryPolicy().getCurrentTimeout());
    }

    private static Map<Integer, String> bartender(String name, String weekendPeriod, String done) {
        Map<Integer, String> fields = new HashMap<>();
        fields.put(6, name);
        fields.put(12, name.toLowerCase().replace(' ', '.') + "@bar.example");
        fields.put(32, weekendPeriod);
        fields.put(40, "false");
        fields.put(41, done);
        return fields;
    }

    private void getBartender() {
        click(R.id.btn_get_bartender);
        // The update layout appears once the fetched bartender is on screen.
        waitFor(() -> view(R.id.layout_bartender_update).getVisibility() == View.VISIBLE);
    }

    private void nfcRead(byte[] uid) {
        // Delivered through onNewIntent, as foreground dispatch would deliver it, then idled so
        // that whatever the activity posts runs.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, uid));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles after the click: ButterKnife ignores the next click until its posted reset has run. */
    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Volley answers on its own threads and posts to the main looper. */
    private void waitFor(BooleanSupplier condition) {
        // The 10 s deadline turns a reply that never comes into a failed assertion instead of a
        // hang.
        long deadline = System.currentTimeMillis() + 10_000;
        // Each pass waits up to 100 ms for a message posted from Volley's threads, then idle runs
        // all queued work before the condition is checked again.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog derives from the platform AlertDialog, not this support one, so a showing
        // spinner counts as no alert, as does a dismissed alert.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void closeAlert() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the OK listener, if one was given, before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
