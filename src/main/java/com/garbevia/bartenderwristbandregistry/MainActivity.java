/*
 * Drives a two-step wristband registration screen backed by the Quickbase XML API. First, a button
 * logs in, fetches one bartender record whose fields 40 and 41 are both false, and claims it by
 * setting field 40 to true. The record's weekend period decides which UID inputs accept scanned
 * tags, which arrive from either the RFID broadcast receiver or NFC intents and all pass through
 * processUID. Saving logs in again and writes the UIDs with field 41 true and field 40 false,
 * while cancelling only clears field 40; both then reset the screen. The ticket, bartender and
 * progressDialog fields are state shared across the chained Volley callbacks.
 */
package com.garbevia.bartenderwristbandregistry;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbevia.bartenderwristbandregistry.enums.WeekendPeriod;
import com.garbevia.bartenderwristbandregistry.models.AuthenticationResponse;
import com.garbevia.bartenderwristbandregistry.models.Bartender;
import com.garbevia.bartenderwristbandregistry.models.BartenderResponse;
import com.garbevia.bartenderwristbandregistry.models.EditRecordResponse;
import com.garbevia.bartenderwristbandregistry.parsers.QDBAuthXMLParser;
import com.garbevia.bartenderwristbandregistry.parsers.QDBEditRecordXMLParser;
import com.garbevia.bartenderwristbandregistry.parsers.QDBGetBartenderXMLParser;
import com.garbevia.bartenderwristbandregistry.utils.DialogHelper;
import com.garbevia.bartenderwristbandregistry.webservices.VolleyManager;
import com.garbevia.tools.devices.DeviceNFCReader;
import com.garbevia.tools.devices.FCSDeviceManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import static com.garbevia.bartenderwristbandregistry.utils.Constants.*;

public class MainActivity extends AppCompatActivity {
    private final static String TAG = MainActivity.class.getName();

    // Views Binding
    @BindView(R.id.layout_get_bartender)
    LinearLayout layoutGetBartender;

    @BindView(R.id.layout_bartender_update)
    LinearLayout layoutBartenderUpdate;

    @BindView(R.id.name)
    TextView nameView;

    @BindView(R.id.email)
    TextView emailView;

    @BindView(R.id.weekend_period)
    TextView weekendPeriodView;

    @BindView(R.id.uid_weekend_1)
    EditText weekend1Input;

    @BindView(R.id.uid_weekend_2)
    EditText weekend2Input;

    @BindView(R.id.btn_update)
    Button btnUpdate;

    /**
     * Authentication ticket from the latest successful login; every request XML embeds it, and the
     * get and update flows log in again before each use.
     */
    private String ticket;
    /**
     * Record currently claimed by this device; null while no record is shown, which makes
     * processUID ignore scans. It is set in getBartender and cleared in resetViews.
     */
    private Bartender bartender;

    //NFC Reader
    private boolean processing;
    /**
     * Null on devices without NFC; every NFC call below checks for that before use.
     */
    private NfcAdapter mNfcAdapter;
    private ProgressDialog progressDialog;
    /**
     * Receives UIDs from the device RFID reader; it is registered only between onResume and
     * onPause.
     */
    private BroadcastReceiver rfidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            processUID(intent.getStringExtra("com.garbevia.tools.device.EXTRA_UID"));
        }
    };

    /**
     * For a bartender covering both weekends, this says which input the next scan fills. It is set
     * to WEEKEND_1 when such a record is shown and flipped by each scan.
     */
    private WeekendPeriod currentWeekend;

    //Response error listener
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        // Shared by every request in this class: it closes the progress dialog opened by the
        // button handler and shows the network error, which ends that chain.
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            DialogHelper.showVolleyError(MainActivity.this, error);
            Log.e(TAG, error.toString());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);
        // Initialises the shared Volley manager only when it is not already bound to this
        // application context, so a recreated activity reuses the existing one.
        if (VolleyManager.getContext() != getApplicationContext()) {
            VolleyManager.init(getApplicationContext());
        }

        // Check for available NFC Adapter
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the RFID reader, NFC foreground dispatch and the UID receiver each time the
        // screen comes to the front; onPause undoes all three so they stay paired.
        FCSDeviceManager.refresh(false);
        FCSDeviceManager.startRFIDReader();
        if (mNfcAdapter != null) {
            DeviceNFCReader.setupForegroundDispatch(this, mNfcAdapter);
        }
        registerReceiver(rfidReceiver, new IntentFilter("com.garbevia.tools.device.RFID_TAG_READ"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must match the register call in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(rfidReceiver);
        FCSDeviceManager.stopRFIDReader();
        if (mNfcAdapter != null) {
            DeviceNFCReader.stopForegroundDispatch(this, mNfcAdapter);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NFC tags delivered through foreground dispatch arrive here, and the read result goes
        // through the same processUID path as RFID reads, including the empty-read check.
        processUID(DeviceNFCReader.handleIntent(intent));
    }

    //Listeners for button click
    @OnClick(R.id.btn_get_bartender)
    void onGetBartenderClick() {
        // The dialog stays open across the whole chain of login, query and in-use edit, and is
        // dismissed by whichever step ends that chain.
        progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.dlp_progress_retrieving_info));
        // Logs in first so a fresh ticket is stored before getBartender builds its query; an error
        // code of "0" is the only success, and anything else ends the chain with an alert.
        VolleyManager.executeNewRequest(Request.Method.GET, String.format(AUTHENTICATION_URL, USERNAME, PASSWORD), new Response.Listener<String>() {
            @Override
            public void onResponse(String responseXML) {
                QDBAuthXMLParser parser = new QDBAuthXMLParser();
                try {
                    AuthenticationResponse response = parser.parse(responseXML);
                    if ("0".equals(response.errorCode)) {
                        ticket = response.ticket;
                        //Operation Successful.
                        getBartender();
                    } else {
                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(MainActivity.this,
                                getString(R.string.dlg_msg_qdb_error, response.errorText),
                                R.string.dialog_error_title);
                    }
                } catch (XmlPullParserException | IOException e) {
                    progressDialog.dismiss();
                    DialogHelper.showOKAlert(MainActivity.this, e.toString(), R.string.dialog_error_title);
                }
            }
        }, errorListener);
    }

    @OnClick(R.id.btn_update)
    void onUpdateClick() {
        // Same login step as the get flow, but followed by updateBartender, so the save always
        // runs with a fresh ticket.
        progressDialog = DialogHelper.showProgressDialog(this, "Updating. Please wait.");
        VolleyManager.executeNewRequest(Request.Method.GET, String.format(AUTHENTICATION_URL, USERNAME, PASSWORD), new Response.Listener<String>() {
            @Override
            public void onResponse(String responseXML) {
                QDBAuthXMLParser parser = new QDBAuthXMLParser();
                try {
                    AuthenticationResponse response = parser.parse(responseXML);
                    if ("0".equals(response.errorCode)) {
                        ticket = response.ticket;
                        //Operation Successful.
                        updateBartender();
                    } else {
                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(MainActivity.this,
                                getString(R.string.dlg_msg_qdb_error, response.errorText),
                                R.string.dialog_error_title);
                    }
                } catch (XmlPullParserException | IOException e) {
                    progressDialog.dismiss();
                    DialogHelper.showOKAlert(MainActivity.this, e.toString(), R.string.dialog_error_title);
                }
            }
        }, errorListener);
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        // Releases the claimed record by writing false to field 40, using the ticket and update id
        // stored when the record was claimed; no new login happens here.
        progressDialog = DialogHelper.showProgressDialog(this, "Canceling");
        String xml = buildEditRecordInUseXML(false);
        VolleyManager.executePostRequest(BARTENDER_TABLE_URL, ACTION_EDIT_RECORD, xml, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseXML) {
                progressDialog.dismiss();
                QDBEditRecordXMLParser parser = new QDBEditRecordXMLParser();
                try {
                    EditRecordResponse response = parser.parse(responseXML);
                    // Error code 60 is handled like success here, so the screen is reset either
                    // way.
                    if ("0".equals(response.errorCode)) {
                        resetViews();
                    } else if ("60".equals(response.errorCode)) {
                        resetViews();
                    } else {
                        DialogHelper.showOKAlert(MainActivity.this,
                                "ERROR: " + response.errorText,
                                R.string.dialog_error_title);
                    }

                } catch (XmlPullParserException | IOException e) {
                    DialogHelper.showOKAlert(MainActivity.this, e.toString(), R.string.dialog_error_title);
                }
            }
        }, errorListener);
    }

    /**
     * Runs the record query with the stored ticket; when no usable record comes back, the finish
     * message is shown instead of a claim.
     */
    private void getBartender() {
        String xml = buildGetBartenderQueryXML();
        VolleyManager.executePostRequest(BARTENDER_TABLE_URL, "API_DoQuery", xml, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseXML) {
                QDBGetBartenderXMLParser parser = new QDBGetBartenderXMLParser();
                try {
                    BartenderResponse response = parser.parse(responseXML);
                    // A parsed row without an id is treated the same as an empty result.
                    if (!response.bartenders.isEmpty() && response.bartenders.get(0).id != null) {
                        MainActivity.this.bartender = response.bartenders.get(0);
                        // The progress dialog is left open on purpose; updateRecordInUse dismisses
                        // it when the claim answers.
                        updateRecordInUse();
                    } else {
                        progressDialog.dismiss();
                        DialogHelper.showOKAlert(MainActivity.this, R.string.dlg_msg_finish, R.string.dlg_title_finish);
                    }
                } catch (IOException | XmlPullParserException e) {
                    progressDialog.dismiss();
                    DialogHelper.showOKAlert(MainActivity.this, e.toString(), R.string.dialog_error_title);
                }
            }
        }, errorListener);
    }

    /**
     * Claims the fetched record by setting field 40 to true, then switches to the update layout
     * and fills it from the record.
     */
    private void updateRecordInUse() {
        String xml = buildEditRecordInUseXML(true);
        VolleyManager.executePostRequest(BARTENDER_TABLE_URL, ACTION_EDIT_RECORD, xml, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseXML) {
                progressDialog.dismiss();
                QDBEditRecordXMLParser parser = new QDBEditRecordXMLParser();
                try {
                    EditRecordResponse response = parser.parse(responseXML);
                    if ("0".equals(response.errorCode)) {
                        // Keeps the update id returned by this edit so the later save or cancel
                        // sends the current one rather than the id from the query.
                        bartender.updateId = response.updateId;
                        layoutGetBartender.setVisibility(View.GONE);
                        layoutBartenderUpdate.setVisibility(View.VISIBLE);
                        nameView.setText(bartender.name);
                        emailView.setText(bartender.email);
                        weekendPeriodView.setText(bartender.weekendPeriod.getText());
                        // The weekend period picks the inputs: for a single weekend, only that
                        // input is enabled and carries the scan hint; for any other period, both
                        // are enabled and the hint starts on weekend 1.
                        if (bartender.weekendPeriod == WeekendPeriod.WEEKEND_1) {
                            weekend1Input.setEnabled(true);
                            weekend1Input.setError(MSG_SCAN_WEEKEND_1);
                            weekend2Input.setEnabled(false);
                        } else if (bartender.weekendPeriod == WeekendPeriod.WEEKEND_2) {
                            weekend1Input.setEnabled(false);
                            weekend2Input.setEnabled(true);
                            weekend2Input.setError(MSG_SCAN_WEEKEND_2);
                        } else {
                            weekend1Input.setEnabled(true);
                            weekend2Input.setEnabled(true);
                            weekend1Input.setError(MSG_SCAN_WEEKEND_1);
                            currentWeekend = WeekendPeriod.WEEKEND_1;
                        }
                    } else if ("60".equals(response.errorCode)) {
                        // On error code 60 the whole fetch runs again and queries for a record
                        // anew.
                        getBartender();
                    } else {
                        Toast.makeText(MainActivity.this,
                                "ERROR: " + response.errorText,
                                Toast.LENGTH_LONG).show();
                    }

                } catch (XmlPullParserException | IOException e) {
                    DialogHelper.showOKAlert(MainActivity.this, e.toString(), R.string.dialog_error_title);
                }
            }
        }, errorListener);
    }

    /**
     * Takes a UID from either reader and writes it into the input that the bartender's weekend
     * period calls for, enabling the update button once the needed inputs are filled.
     */
    private void processUID(String uidRead) {
        // Scans are ignored while no record is shown or while an earlier scan is still being
        // handled.
        if (bartender == null || processing) {
            return;
        }
        // After an empty read, this stays true until the user presses OK on the bad-tag dialog, so
        // further scans are dropped while the dialog is up.
        processing = true;
        if (uidRead == null || uidRead.isEmpty()) {
            DialogHelper.showOKAlert(MainActivity.this, R.string.dlg_msg_bad_tag_read, R.string.dlg_title_bad_tag_read,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            processing = false;
                        }
                    });
            return;
        } else {
            // When REVERT_HEX is set, the byte order is flipped; see reverseHex.
            uidRead = REVERT_HEX ? reverseHex(uidRead) : uidRead;
            //Fill the input for the bartender's weekend; with both weekends, alternate between the two inputs.
            if (bartender.weekendPeriod == WeekendPeriod.WEEKEND_1) {
                weekend1Input.setText(uidRead);
                btnUpdate.setEnabled(true);
            } else if (bartender.weekendPeriod == WeekendPeriod.WEEKEND_2) {
                weekend2Input.setText(uidRead);
                btnUpdate.setEnabled(true);
            } else if (currentWeekend == WeekendPeriod.WEEKEND_1) {
                weekend1Input.setText(uidRead);
                currentWeekend = WeekendPeriod.WEEKEND_2;
                weekend1Input.setError(null);
                weekend2Input.setError(MSG_SCAN_WEEKEND_2);
            } else {
                weekend2Input.setText(uidRead);
                currentWeekend = WeekendPeriod.WEEKEND_1;
                weekend1Input.setError(MSG_SCAN_WEEKEND_1);
                weekend2Input.setError(null);
                btnUpdate.setEnabled(true);
            }
            processing = false;
        }
    }

    /**
     * Saves the scanned UIDs with the fresh ticket. On success or on error code 60 the screen
     * resets and a matching dialog is shown; any other error keeps the record on screen.
     */
    private void updateBartender() {
        String xml = buildEditBartenderXML();
        VolleyManager.executePostRequest(BARTENDER_TABLE_URL, ACTION_EDIT_RECORD, xml, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseXML) {
                progressDialog.dismiss();
                QDBEditRecordXMLParser parser = new QDBEditRecordXMLParser();
                try {
                    EditRecordResponse response = parser.parse(responseXML);
                    if ("0".equals(response.errorCode)) {
                        resetViews();
                        DialogHelper.showOKAlert(MainActivity.this,
                                R.string.dlg_msg_updated, R.string.dlg_title_updated);
                    } else if ("60".equals(response.errorCode)) {
                        resetViews();
                        DialogHelper.showOKAlert(MainActivity.this,
                                R.string.dlg_msg_concurrence_error,
                                R.string.dialog_error_title);
                    } else {
                        DialogHelper.showOKAlert(MainActivity.this,
                                "Quickbase error: " + response.errorText, R.string.dialog_error_title);
                    }

                } catch (XmlPullParserException | IOException e) {
                    DialogHelper.showOKAlert(MainActivity.this, e.toString(), R.string.dialog_error_title);
                }
            }
        }, errorListener);
    }

    /**
     * Queries for records whose fields 40 and 41 both equal 'false', meaning not claimed and not
     * yet saved by updateBartender; only the first parsed row is used.
     */
    private String buildGetBartenderQueryXML() {
        return "<qdbapi>" +
                "<udata>mydata</udata>" +
                "<ticket>" + ticket + "</ticket>" +
                "<apptoken>" + APP_TOKEN + "</apptoken>" +
                "<query>{40.EX.'false'}AND{41.EX.'false'}</query>" +
                "<clist>3.6.7.8.12.32</clist>" +
                "<options>num-1</options>" +
                "</qdbapi>";
    }

    /**
     * Edit request that sets field 40 to the given inUse value on the current bartender, sending
     * its record id and stored update id; bartender must be non-null here.
     */
    private String buildEditRecordInUseXML(boolean inUse) {
        return "<qdbapi>" +
                "<udata>mydata</udata>" +
                "<ticket>" + ticket + "</ticket>" +
                "<apptoken>" + APP_TOKEN + "</apptoken>" +
                "<rid>" + bartender.id + "</rid>" +
                "<update_id>" + bartender.updateId + "</update_id>" +
                "<field fid=\"40\">" + inUse + "</field>" +
                "</qdbapi>";
    }

    /**
     * Builds the save request: field 40 false releases the claim and field 41 true keeps the
     * record out of later queries. Weekend 1's UID goes to field 36 and weekend 2's to field 39,
     * each only when the period covers that weekend. Both are HTML-encoded because they come from
     * editable text.
     */
    private String buildEditBartenderXML() {
        String xml = "<qdbapi>" +
                "<udata>mydata</udata>" +
                "<ticket>" + ticket + "</ticket>" +
                "<apptoken>" + APP_TOKEN + "</apptoken>" +
                "<rid>" + bartender.id + "</rid>" +
                "<update_id>" + bartender.updateId + "</update_id>" +
                "<field fid=\"40\">false</field>" +
                "<field fid=\"41\">true</field>";
        if (bartender.weekendPeriod == WeekendPeriod.WEEKEND_1 ||
                bartender.weekendPeriod == WeekendPeriod.BOTH) {
            xml += "<field fid=\"36\">" + TextUtils.htmlEncode(weekend1Input.getText().toString()) + "</field>";
        }
        if (bartender.weekendPeriod == WeekendPeriod.WEEKEND_2 ||
                bartender.weekendPeriod == WeekendPeriod.BOTH) {
            xml += "<field fid=\"39\">" + TextUtils.htmlEncode(weekend2Input.getText().toString()) + "</field>";
        }

        xml += "</qdbapi>";
        return xml;
    }

    /**
     * Returns to the start layout and clears bartender, which also makes processUID ignore scans
     * until the next record is claimed.
     */
    private void resetViews() {
        bartender = null;
        weekend1Input.setText("");
        weekend2Input.setText("");
        emailView.setText("");
        nameView.setText("");
        weekendPeriodView.setText("");
        layoutBartenderUpdate.setVisibility(View.GONE);
        layoutGetBartender.setVisibility(View.VISIBLE);
        btnUpdate.setEnabled(false);
    }

    /**
     * Reverses the byte order of a hex string by copying two-character pairs from the end, so
     * "04A1B2" yields "B2A104". The input is expected to have an even length.
     */
    private String reverseHex(String hexString) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = hexString.length(); i > 0; i = i - 2) {
            stringBuilder.append(hexString.substring(i - 2, i));
        }
        return stringBuilder.toString();
    }
}
