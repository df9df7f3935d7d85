/*
 * Edits the row of the SQLite SETTING table holding the server host, port, serial, printer type
 * and Bluetooth printer. onCreateView fills three spinners, two from fixed lists and one from the
 * activity's printer list. If a row exists it selects the stored values, otherwise it sets
 * defaults. Saving writes the values into the activity's shared settingInfo and into the table,
 * then hands control to MainActivity: an optional printer lookup, stopping the TCP client,
 * removing this fragment and showing login. A test button looks up the printer and prints a fixed
 * line.
 */
package com.melsato.client.clientpaymentpoint.Fragment;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.melsato.client.clientpaymentpoint.CustomClass.Custom_Spinner_Adapter;
import com.melsato.client.clientpaymentpoint.InterfaceClass.ActivityCommunicator;
import com.melsato.client.clientpaymentpoint.IsoClass.SettingInfo;
import com.melsato.client.clientpaymentpoint.MainActivity;
import com.melsato.client.clientpaymentpoint.R;

import java.util.ArrayList;

public class Setting_Fragment extends Fragment implements View.OnClickListener{

    SQLiteDatabase db;
    SettingInfo settingInfo;
    View v;
    private ActivityCommunicator activityCommunicator;
    Spinner cmbIPServer, cmbTypePrinter, cmbBluetoothPrinter;
    EditText txtPortServer, txtSerialKomp;
    Button btnSimpan, btnTestPrint;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        v = inflater.inflate(R.layout.fragment_setting, container, false);
        // HideKeyboard reads v, so it has to run after the inflate above.
        HideKeyboard();
        settingInfo = ((MainActivity) getActivity()).settingInfo;
        db = ((MainActivity)getActivity()).db;

        cmbIPServer = (Spinner) v.findViewById(R.id.cmbIPServer);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            cmbIPServer.setPopupBackgroundResource(R.drawable.spinner_background);
        }
        txtPortServer = (EditText) v.findViewById(R.id.txtPORTSERVER);
        txtSerialKomp = (EditText) v.findViewById(R.id.txtSERIALKOMP);
        cmbTypePrinter = (Spinner) v.findViewById(R.id.cmbTYPEPRINTER);
        cmbBluetoothPrinter = (Spinner) v.findViewById(R.id.cmbPRINTER);
        btnSimpan = (Button) v.findViewById(R.id.btnSIMPANSETTING);
        btnSimpan.setOnClickListener(this);
        btnTestPrint = (Button) v.findViewById(R.id.btnTestPrint);
        btnTestPrint.setOnClickListener(this);


        ArrayList<String> arrTypePrinter = new ArrayList<>();
        arrTypePrinter.add("NONE");
        arrTypePrinter.add("PRINTER");
        arrTypePrinter.add("SMS");

        Custom_Spinner_Adapter ad = new Custom_Spinner_Adapter(this.getContext(), arrTypePrinter);
        cmbTypePrinter.setAdapter(ad);

        ArrayList<String> arrIP = new ArrayList<>();
        arrIP.add("svr1.server.example");
        arrIP.add("svr2.server.example");
        arrIP.add("svr3.server.example");

        Custom_Spinner_Adapter adIP = new Custom_Spinner_Adapter(this.getContext(), arrIP);
        cmbIPServer.setAdapter(adIP);

        ArrayList<String> arrPrinter = ((MainActivity) getActivity()).addItemsOnSpinnerPrinter();
        Custom_Spinner_Adapter adP = new Custom_Spinner_Adapter(this.getContext(), arrPrinter);
        cmbBluetoothPrinter.setAdapter(adP);

        // moveToFirst comes before any getString; with no row, getCount is 0 and the defaults
        // branch runs instead.
        Cursor cursor = db.rawQuery("select IP,PORT,SERIAL,TYPE_PRINTER,PRINTER from SETTING",null);
        cursor.moveToFirst();
        if(cursor.getCount() > 0)
        {
            // Each spinner is first reset to index 0, so a stored value not in its list falls back
            // to the first entry. A match, found by exact string comparison, then replaces that
            // selection.
            cmbIPServer.setSelection(0);
            for(int i= 0; i < adIP.getCount();i++) {
                if (adIP.getItem(i).toString().equals(cursor.getString(0))) {
                    cmbIPServer.setSelection(i, true);
                    break;
                }
            }
            txtPortServer.setText(cursor.getString(1));
            txtSerialKomp.setText(cursor.getString(2));
            cmbTypePrinter.setSelection(0);
            for(int i= 0; i < ad.getCount();i++) {
                if (ad.getItem(i).toString().equals(cursor.getString(3))) {
                    cmbTypePrinter.setSelection(i, true);
                    break;
                }
            }
            cmbBluetoothPrinter.setSelection(0);
            for(int i= 0; i < adP.getCount();i++) {
                if (adP.getItem(i).toString().equals(cursor.getString(4))) {
                    cmbBluetoothPrinter.setSelection(i, true);
                    break;
                }
            }
        }
        else
        {
            // With no stored row: the first host, port "100", an empty serial, the first printer
            // type (NONE) and the first listed printer.
            cmbIPServer.setSelection(0,true);
            txtPortServer.setText("100");
            txtSerialKomp.setText("");
            cmbTypePrinter.setSelection(0,true);
            cmbBluetoothPrinter.setSelection(0,true);
        }
        // The cursor is closed on both paths, after all reads from it.
        cursor.close();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (android.os.Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    public void onClick(View view){
        switch (view.getId())
        {
            case R.id.btnSIMPANSETTING:
                HideKeyboard();
                // An empty port ends the save before anything is deleted; break leaves the switch
                // with the table untouched.
                if(txtPortServer.getText().toString().equals(""))
                {
                    ((MainActivity) getActivity()).msgBox("PORT ADDRESS HARUS DIISI", "INFO");
                    break;
                }
                // Deleting every row before the insert keeps the table at one row. The delete runs
                // outside the try, so if a step below throws, the table stays empty, the exception
                // is only printed and the flow still reaches the confirmation.
                db.execSQL("delete from SETTING");
                try {
                    // settingInfo is the activity's shared object, so these assignments change the
                    // live settings before the insert runs.
                    settingInfo.IPADDRESS = cmbIPServer.getSelectedItem().toString();
                    settingInfo.PORTADDRESS = txtPortServer.getText().toString();
                    settingInfo.SERIAL = txtSerialKomp.getText().toString();
                    settingInfo.TYPE_PRINTER = cmbTypePrinter.getSelectedItem().toString();
                    // With no paired printer listed, the printer is stored empty.
                    settingInfo.PRINTER = cmbBluetoothPrinter.getSelectedItem() == null ? "" : cmbBluetoothPrinter.getSelectedItem().toString();
                    db.execSQL("insert into SETTING(IP,PORT,SERIAL,TYPE_PRINTER,PRINTER) values(?,?,?,?,?)",
                            new Object[]{settingInfo.IPADDRESS, settingInfo.PORTADDRESS,
                                    settingInfo.SERIAL, settingInfo.TYPE_PRINTER, settingInfo.PRINTER});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((MainActivity) getActivity()).msgBox("KONFIGURASI TERSIMPAN", "INFO");
                // Only the PRINTER type triggers findBT. After that, the TCP client is stopped,
                // this fragment is removed through the activity's setting_fragment reference, and
                // login is shown.
                if(settingInfo.TYPE_PRINTER.equals("PRINTER")) {
                    ((MainActivity) getActivity()).findBT();
                }
                ((MainActivity) getActivity()).tcpClient.stopClient();
                ((MainActivity) getActivity()).fm.beginTransaction().remove(((MainActivity) getActivity()).setting_fragment).commit();
                ((MainActivity) getActivity()).ShowLogin();
                break;

            case R.id.btnTestPrint:
                // findBT runs before every test print, whatever printer type is selected.
                HideKeyboard();
                ((MainActivity) getActivity()).findBT();
                ((MainActivity) getActivity()).Print("TESTING PTINTER SUKSES");
                break;
        }
    }

    /**
     * Hides the soft keyboard for the window holding v; flag 0 sets no extra conditions on hiding.
     */
    private void HideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
