/*
 * Runs every screen of the app inside content_frame and holds the session state the screens share:
 * the ISO message object with its key and part buffers, the signed-in user's userInfo, and
 * settingInfo loaded from the SETTING table. Sign-in goes through these steps in order: LOGIN from
 * a fragment, a fresh TCP client, the switch's ENCRCODE key, an encrypted sign-on request, and
 * finally the 0810 reply that fills userInfo and the menu. After that, fragments pass packed
 * requests through passDataToActivity. Switch replies reach the screens through
 * fragmentCommunicator2, and HTTP replies reach them through fragmentCommunicator. Receipts leave
 * by Bluetooth printer, SMS, the share sheet or a private text file.
 */
package com.melsato.client.clientpaymentpoint;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsato.client.clientpaymentpoint.DatabaseClass.DataHelper;
import com.melsato.client.clientpaymentpoint.Fragment.CetakUlang;
import com.melsato.client.clientpaymentpoint.Fragment.DaftarFragment;
import com.melsato.client.clientpaymentpoint.Fragment.DepositFragment;
import com.melsato.client.clientpaymentpoint.Fragment.GantiPassword_Fragment;
import com.melsato.client.clientpaymentpoint.Fragment.Inbox_Fragment;
import com.melsato.client.clientpaymentpoint.Fragment.Laporan_Fragment;
import com.melsato.client.clientpaymentpoint.Fragment.Login_Fragment;
import com.melsato.client.clientpaymentpoint.Fragment.MainMenuFragment;
import com.melsato.client.clientpaymentpoint.Fragment.ResponseLaporan_Fragment;
import com.melsato.client.clientpaymentpoint.Fragment.Setting_Fragment;
import com.melsato.client.clientpaymentpoint.Fragment.TransaksiFragment;
import com.melsato.client.clientpaymentpoint.InterfaceClass.ActivityCommunicator;
import com.melsato.client.clientpaymentpoint.InterfaceClass.FragmentCommunicator;
import com.melsato.client.clientpaymentpoint.InterfaceClass.FragmentCommunicator2;
import com.melsato.client.clientpaymentpoint.InterfaceClass.FragmentOnBackClickInterface;
import com.melsato.client.clientpaymentpoint.IsoClass.BitTypeRespon;
import com.melsato.client.clientpaymentpoint.IsoClass.IsoMenu;
import com.melsato.client.clientpaymentpoint.IsoClass.IsoMessage;
import com.melsato.client.clientpaymentpoint.IsoClass.SettingInfo;
import com.melsato.client.clientpaymentpoint.IsoClass.UserInfo;
import com.melsato.client.clientpaymentpoint.SocketClass.TCPClient;

import org.json.JSONObject;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The app's one activity. It holds the session objects the fragments share, swaps the screens in
 * content_frame, talks to the payment switch through TCPClient and to the HTTP API at url, and
 * prints, texts, shares and saves receipts.
 */
public class MainActivity extends AppCompatActivity implements ActivityCommunicator, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Shared with the fragments. EncrCode is set from the switch before any request can be
     * encrypted, and the Data61/Data62 buffers collect multi-part replies across calls of
     * onServerMessage.
     */
    public IsoMessage isoMessage = new IsoMessage();
    /**
     * Stays empty until SignIn succeeds; a password change updates PASSWORD only on an approved
     * reply.
     */
    public UserInfo userInfo = new UserInfo();
    /**
     * Filled from the first SETTING row in onCreate, and left at its defaults when that table is
     * empty.
     */
    public SettingInfo settingInfo = new SettingInfo();
    public FragmentManager fm;
    /**
     * The login, main menu, transaction, report, report reply, setting and reprint screens are
     * single instances shown again on each visit. The deposit, inbox, password and registration
     * screens are created anew each time.
     */
    public Login_Fragment login_fragment = new Login_Fragment();
    public MainMenuFragment mainmenu_fragment = new MainMenuFragment();
    public TransaksiFragment transaksiFragment = new TransaksiFragment();
    public Laporan_Fragment laporan_fragment = new Laporan_Fragment();
    public ResponseLaporan_Fragment responseLaporan_fragment = new ResponseLaporan_Fragment();
    public Setting_Fragment setting_fragment = new Setting_Fragment();
    public CetakUlang cetakUlang = new CetakUlang();
    /**
     * Assigned outside this file. ScreenResponseHandler hands every HTTP reply to whatever this
     * holds at that moment, while switch replies other than 0810 go to fragmentCommunicator2.
     */
    public FragmentCommunicator fragmentCommunicator;
    public FragmentCommunicator2 fragmentCommunicator2;
    public DrawerLayout drawer;
    public Toolbar toolbar;
    public SQLiteDatabase db;
    /**
     * Replaced by a new instance on every LOGIN; sendIso writes to whichever instance is current.
     */
    public TCPClient tcpClient;
    public String url = "http://api.server.example/";

    /**
     * The user ID and password are held from the LOGIN request until ENCRCODE arrives, because the
     * sign-on request is only built then. sPasswordBaru likewise waits for the 201 reply.
     */
    private String sUserID, sPassword, sPasswordBaru;
    /**
     * Created on the first GET and reused after that; StopLoading closes it.
     */
    private ProgressDialog loading;
    private AsyncHttpClient httpClient = new AsyncHttpClient();
    /**
     * Package-private rather than private; the tests read it to capture the bytes sent to the
     * printer.
     */
    BluetoothSocket mmSocket;
    /**
     * Null until findBT connects, and reset to null after a failed write so the next Print
     * reconnects.
     */
    private OutputStream mmOutputStream;

    // Every message from the switch is handled on the UI thread
    private TCPClient.OnMessageReceived serverListener = new TCPClient.OnMessageReceived() {
        @Override
        public void messageReceived(final String message) {
            // TCPClient calls this from its own thread. Views and dialogs may only be touched on
            // the UI thread, hence the hop.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onServerMessage(message);
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        fm = getSupportFragmentManager();

        db = new DataHelper(this).getWritableDatabase();
        // Only the first SETTING row is read.
        Cursor cursor = db.rawQuery("SELECT IP,PORT,SERIAL,TYPE_PRINTER,PRINTER FROM SETTING", null);
        if (cursor.moveToFirst()) {
            settingInfo.IPADDRESS = cursor.getString(0);
            settingInfo.PORTADDRESS = cursor.getString(1);
            settingInfo.SERIAL = cursor.getString(2);
            settingInfo.TYPE_PRINTER = cursor.getString(3);
            settingInfo.PRINTER = cursor.getString(4);
        }
        cursor.close();
        // Created here but not run. This gives the first LOGIN a client to stop.
        tcpClient = new TCPClient(this, serverListener);
        // The app opens on the login screen, with the drawer and toolbar hidden.
        ShowLogin();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Main menu and setting reuse their kept instances; the other three entries build a new
        // fragment on each tap.
        switch (item.getItemId()) {
            case R.id.nav_mainmenu:
                ShowFragment(mainmenu_fragment, "MAIN MENU");
                break;
            case R.id.nav_deposit:
                ShowFragment(new DepositFragment(), "DEPOSIT");
                break;
            case R.id.nav_inbox:
                ShowFragment(new Inbox_Fragment(), "INBOX");
                break;
            case R.id.nav_gantipassword:
                ShowFragment(new GantiPassword_Fragment(), "GANTI PASSWORD");
                break;
            case R.id.nav_setting:
                ShowSetting();
                break;
        }
        // The drawer closes for every item, including ids not listed above, and returning true
        // marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The screen in content_frame may take over Back by implementing
        // FragmentOnBackClickInterface. Otherwise the default Back behaviour runs, which finishes
        // the activity, since ShowFragment adds nothing to the back stack.
        Fragment fragment = fm.findFragmentById(R.id.content_frame);
        if (fragment instanceof FragmentOnBackClickInterface) {
            ((FragmentOnBackClickInterface) fragment).onClick();
        } else {
            super.onBackPressed();
        }
    }

    public void ShowLogin() {
        // Locked closed so the menu can't be opened before sign-in; hiding the toolbar also hides
        // the drawer toggle.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar.setVisibility(View.GONE);
        ShowFragment(login_fragment, "LOGIN");
    }

    public void ShowSetting() {
        ShowFragment(setting_fragment, "SETTING");
    }

    public void ShowDaftar() {
        ShowFragment(new DaftarFragment(), "DAFTAR");
    }

    public void ShowFragment(Fragment fragment, String title) {
        // replace drops whatever was in content_frame, and the title doubles as the fragment tag.
        // commit runs later on the main thread, so the new screen is not in place yet when this
        // returns.
        fm.beginTransaction().replace(R.id.content_frame, fragment, title).commit();
        setTitle(title);
    }

    public void msgBox(String msg, String title) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("OK", null).show();
    }

    public void StopLoading() {
        // Does nothing if no GET has created the dialog yet, or if it is already closed.
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public String getTglSystem() {
        // Uses the same dd-MM-yyyy form that showDateDialog writes.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    }

    public void showDateDialog(final EditText txtTanggal) {
        // The dialog opens on today's date.
        Calendar cal = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, hence month + 1; for example, day 7 of the
                // third month gives 07-03-yyyy.
                txtTanggal.setText(String.format(Locale.US, "%02d-%02d-%04d", day, month + 1, year));
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }

    public String GetPhoneID() {
        // Passed to sPackSign with each sign-on request.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * LOGIN# and GANTI PASSWORD# carry "text#text" as the fragments typed it; INQ#, PAY#, CU# and
     * LAP# carry a packed ISO request.
     */
    @Override
    public void passDataToActivity(String someValue) {
        // For LOGIN and GANTI PASSWORD the text is split on every '#' and pieces 1 and 2 are
        // taken. For example, LOGIN#LKT00001#melati1 gives user LKT00001 and password melati1.
        String[] sSplit = someValue.split("#");
        if (sSplit[0].equals("LOGIN")) {
            sUserID = sSplit[1].trim();
            sPassword = sSplit[2].trim();
            // The old connection is stopped and a new client is made for every login, so a retry
            // starts from a fresh handshake and a new ENCRCODE.
            tcpClient.stopClient();
            // Kept in a final local as well as in the field: the Runnable needs a final variable
            // to capture, and a later login can replace the field before this thread starts.
            final TCPClient client = tcpClient = new TCPClient(this, serverListener);
            // client.run() is started off the UI thread; its replies come back through
            // serverListener.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    client.run();
                }
            }).start();
        } else if (sSplit[0].equals("GANTI PASSWORD")) {
            // Kept until the 201 reply, which copies it into userInfo only if the change is
            // approved.
            sPasswordBaru = sSplit[2].trim();
            // onServerMessage matches field 70 of the reply against this code, 201.
            sendIso(isoMessage.sPackGantiPassword(userInfo.LOKETID, sSplit[1].trim(), sPasswordBaru, "201"));
        } else {
            // Everything after the first '#' is sent as it is, so a packed request may itself
            // contain '#'; for example, INQ#abc#def sends abc#def.
            sendIso(someValue.substring(someValue.indexOf('#') + 1));
        }
    }

    private void sendIso(String iso) {
        // Every request is encrypted with the key from ENCRCODE, so nothing can be sent usefully
        // before that message has arrived.
        tcpClient.sendMessage(isoMessage.enkripsiIso.EncryptMessage(iso, isoMessage.EncrCode) + '\u00ff');
    }

    private void onServerMessage(String message) {
        // The switch's first message carries the session key. The sign-on request, with code 001,
        // follows at once, using the credentials kept by LOGIN.
        if (message.startsWith("ENCRCODE : ")) {
            isoMessage.EncrCode = message.substring("ENCRCODE : ".length());
            sendIso(isoMessage.sPackSign(sUserID, sPassword, "", "001", GetPhoneID()));
            return;
        }
        // Err: and NOT CONNECTED lines are shown as they are and never parsed.
        if (message.startsWith("Err:") || message.startsWith("NOT CONNECTED")) {
            msgBox(message, "INFO");
            return;
        }
        BitTypeRespon response = isoMessage.bitType_Response = isoMessage.iso8583.parsingMessage(message);
        // Fields 61 and 62 are appended on every part, the last one included, so a reply sent in
        // parts AB and CD ends up as ABCD.
        isoMessage.bitType_Data61_tmp.append(response.Data[61]);
        isoMessage.bitType_Data62_tmp.append(response.Data[62]);
        // Each part but the last names itself LOOPnn and is answered with a request for the next
        if (response.IsOpen[102] && response.Data[102].startsWith("LOOP")) {
            sendIso(isoMessage.sPackLoop());
            return;
        }
        // The joined fields replace the last part's own. Fresh buffers are then made, so the next
        // reply starts empty.
        response.Data[61] = isoMessage.bitType_Data61_tmp.toString();
        response.Data[62] = isoMessage.bitType_Data62_tmp.toString();
        isoMessage.bitType_Data61_tmp = new StringBuffer();
        isoMessage.bitType_Data62_tmp = new StringBuffer();

        // Only 0810 replies are handled here. Every other reply goes, with the whole isoMessage,
        // to whichever screen holds fragmentCommunicator2.
        if (!response.Data[0].startsWith("0810")) {
            fragmentCommunicator2.passDataToFragmentIso(isoMessage);
        } else if (response.Data[70].equals("201")) {
            if (response.Data[39].equals("00")) {
                userInfo.PASSWORD = sPasswordBaru;
            }
            // The text in field 61 is shown whether or not the change was accepted.
            msgBox(response.Data[61], "INFO");
        } else if (response.Data[39].equals("00")) {
            SignIn(response);
        } else {
            msgBox(response.Data[61], "INFO");
        }
    }

    /**
     * Field 61 holds NAMA_LOKET|NMAPJ|JENIS_LOKET|SALDO, field 62 one "#" section per menu.
     */
    private void SignIn(BitTypeRespon response) {
        // For example, ABC|X|Y|150000 gives NAMA_LOKET ABC and SALDO 150000.0. Fewer than four
        // pieces, or a SALDO that is not a number, throws and stops the sign-in.
        String[] info = response.Data[61].split("\\|");
        userInfo.LOKETID = sUserID;
        userInfo.PASSWORD = sPassword;
        userInfo.NAMA_LOKET = info[0];
        userInfo.NMAPJ = info[1];
        userInfo.JENIS_LOKET = info[2];
        userInfo.SALDO = Double.parseDouble(info[3]);
        // Takes whatever token PushMessagingService last stored, or an empty string if none has
        // come yet.
        userInfo.TOKENID = getSharedPreferences(PushMessagingService.PREFS, MODE_PRIVATE).getString("TOKENID", "");

        IsoMenu menu = isoMessage.isoMenu;
        menu.clearMenu();
        // Section 0, the text before the first '#', is skipped, so menu slots start at index 1 and
        // slot i holds section i.
        String[] sections = response.Data[62].split("#");
        for (int i = 1; i < sections.length; i++) {
            // Limit -1 keeps trailing empty fields, so each field stays at its fixed index even
            // when the last ones are blank.
            String[] item = sections[i].split("\\|", -1);
            menu.iMenuIndex[i] = i;
            menu.iMenuID[i] = item[0];
            menu.iNamaMenu[i] = item[1];
            menu.iTypeMenu[i] = item[2];
            menu.iKodeProses[i] = item[3];
            menu.iPrintStruk[i] = item[4];
            menu.iNamaItem[i] = item[5];
            menu.iItemLength[i] = item[6];
            menu.iItemFormat[i] = item[7];
            menu.iItemInfo[i] = item[8];
            menu.iItemOptionValue[i] = item[9];
            menu.iItemOptionRepeat[i] = item[10];
            menu.iItemOption[i] = item[11];
            // Field 11 counts the sub-items, each taking a name/value pair from field 12 on. With
            // a count of 2, the names are fields 12 and 14 and the values are 13 and 15.
            for (int x = 0; x < Integer.parseInt(item[11]); x++) {
                menu.iSubItemName[i][x] = item[12 + 2 * x];
                menu.iSubItemValue[i][x] = item[13 + 2 * x];
            }
            // Type 0 entries join the Pembayaran lists and type 1 entries the Pembelian lists; any
            // other type is kept only in the indexed arrays.
            if (item[2].equals("0")) {
                menu.PembayaraniNamaMenu.add(item[1]);
                menu.PembayaraniItemInfo.add(item[8]);
            } else if (item[2].equals("1")) {
                menu.PembelianiNamaMenu.add(item[1]);
                menu.PembelianiItemInfo.add(item[8]);
            }
        }
        // The main menu is shown only after all menu arrays are filled.
        ShowFragment(mainmenu_fragment, "MAIN MENU");
    }

    public void HttpGetRequest(String url, RequestParams params) {
        // Created once and reused. A GET always shows it; a POST does not.
        if (loading == null) {
            loading = new ProgressDialog(this);
            loading.setMessage("Loading...");
        }
        loading.show();
        // The reply goes to the current screen; StopLoading is called by the handler only on
        // failure.
        httpClient.get(url, params, new ScreenResponseHandler());
    }

    public void HttpPostRequest(String url, StringEntity entity) {
        httpClient.post(this, url, entity, "application/json", new ScreenResponseHandler());
    }

    /**
     * Hands an API reply to the current screen as "JSON#" + body.
     */
    private class ScreenResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            // The body is decoded with the platform's default charset, and the loading dialog is
            // left open here.
            fragmentCommunicator.passDataToFragment("JSON#" + new String(body));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
            StopLoading();
            msgBox("Err: " + error.getMessage(), "INFO");
        }
    }

    public void sendTokenFCM(String loketId, String token) {
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("loketid", loketId);
            jsonParams.put("token", token);
            // Fire and forget: BlackholeHttpResponseHandler discards the reply, and a JSON or
            // encoding error is only logged.
            httpClient.post(this, url + "?code=token", new StringEntity(jsonParams.toString()), "application/json", new BlackholeHttpResponseHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Connects the bonded Bluetooth device named in settingInfo.PRINTER over its serial port.
     */
    public void findBT() {
        try {
            // Any earlier socket is closed first, so reconnecting replaces it.
            if (mmSocket != null) {
                mmSocket.close();
            }
            for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
                // Matched by exact device name against settingInfo.PRINTER. If no device matches,
                // mmOutputStream stays as it was.
                if (settingInfo.PRINTER.equals(device.getName())) {
                    mmSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    // connect blocks the calling thread until it succeeds or fails; a failure is
                    // caught and only logged.
                    mmSocket.connect();
                    mmOutputStream = mmSocket.getOutputStream();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Print(String text) {
        // Connects lazily, on the first print or after a failed one.
        if (mmOutputStream == null) {
            findBT();
        }
        try {
            // Three line feeds follow the text. If findBT found no printer the stream is still
            // null, and that lands in the catch just as a write error does.
            mmOutputStream.write((text + "\n\n\n").getBytes());
            mmOutputStream.flush();
        } catch (Exception e) {
            // Cleared so the next Print calls findBT again.
            mmOutputStream = null;
            msgBox("PRINTER " + settingInfo.PRINTER + " TIDAK TERHUBUNG", "INFO");
        }
    }

    public ArrayList<String> addItemsOnSpinnerPrinter() {
        ArrayList<String> arrPrinter = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth gives an empty list.
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                arrPrinter.add(device.getName());
            }
        }
        return arrPrinter;
    }

    /**
     * A text over 160 characters goes as a multipart SMS of 153-character parts.
     */
    public void SMSSend(String phone, String text) {
        try {
            SmsManager sms = SmsManager.getDefault();
            // A text of up to 160 characters goes as one message.
            if (text.length() <= 160) {
                sms.sendTextMessage(phone, null, text, null, null);
                return;
            }
            ArrayList<String> parts = new ArrayList<>();
            // For example, 400 characters become parts of 153, 153 and 94.
            for (int i = 0; i < text.length(); i += 153) {
                parts.add(text.substring(i, Math.min(text.length(), i + 153)));
            }
            sms.sendMultipartTextMessage(phone, null, parts, null, null);
        } catch (Exception e) {
            // Any send error is shown in a dialog rather than thrown.
            msgBox("Err: " + e.getMessage(), "INFO");
        }
    }

    public void ShareStruk(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapped in a chooser, so the user picks the app each time.
        startActivity(Intent.createChooser(intent, "Bagikan Struk"));
    }

    public void writeToFile(String data, String name) {
        // MODE_PRIVATE replaces an existing file of the same name, and try-with-resources closes
        // the writer and the file.
        try (OutputStreamWriter writer = new OutputStreamWriter(openFileOutput(name + ".txt", MODE_PRIVATE))) {
            writer.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
