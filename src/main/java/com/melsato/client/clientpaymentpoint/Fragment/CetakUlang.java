/*
 * Lists the receipts held in Data[62] of the ISO response that MainActivity keeps, and lets the
 * user send one again. onCreateView splits that text on '#', shows the first line of each segment
 * as a title, and keeps the raw segment at the same index in arrayStrukList. A tap formats the
 * chosen segment with createStruk. Depending on settingInfo.TYPE_PRINTER, it then prints the text,
 * opens an SMS dialog, or hands the text to ShareStruk.
 */
package com.melsato.client.clientpaymentpoint.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melsato.client.clientpaymentpoint.CustomClass.ListPageAdapter;
import com.melsato.client.clientpaymentpoint.IsoClass.IsoMessage;
import com.melsato.client.clientpaymentpoint.IsoClass.SettingInfo;
import com.melsato.client.clientpaymentpoint.MainActivity;
import com.melsato.client.clientpaymentpoint.R;

import java.util.ArrayList;

public class CetakUlang extends Fragment {

    IsoMessage isoMessage;
    SettingInfo settingInfo;
    Context context;
    ListView lstCU;
    View v;
    /**
     * Raw receipt segments, index-aligned with the titles in the adapter so that a click position
     * picks its own segment. The list is cleared on each onCreateView so that a rebuilt view does
     * not append duplicates.
     */
    ArrayList<String> arrayStrukList = new ArrayList<>();

    public CetakUlang() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_cetak_ulang, container, false);

        isoMessage = ((MainActivity) getActivity()).isoMessage;
        settingInfo = ((MainActivity) getActivity()).settingInfo;
        context = this.getContext();

        ArrayList<String> arrayList = new ArrayList<>();
        arrayStrukList.clear();
        // An empty field gives an empty list. The loop starts at 1, so the text before the first
        // '#' is skipped: "H#A|x#B|y" gives the titles A and B, and the segments "A|x" and "B|y".
        if(!isoMessage.bitType_Response.Data[62].equals("")){
            String[] spStruk = isoMessage.bitType_Response.Data[62].split("#");
            for(int i=1; i<spStruk.length;i++){
                String[] spDetail = spStruk[i].replace("|","\n").split("\n");
                arrayList.add(spDetail[0]);
                arrayStrukList.add(spStruk[i]);
            }
        }

        lstCU = v.findViewById(R.id.lstCU);
        lstCU.setAdapter(new ListPageAdapter(context,arrayList));
        lstCU.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String strData = createStruk(arrayStrukList.get(i));
                // Any TYPE_PRINTER other than PRINTER or SMS falls through to sharing.
                if(settingInfo.TYPE_PRINTER.equals("PRINTER")) {
                    ((MainActivity)getActivity()).Print(strData);
                } else if (settingInfo.TYPE_PRINTER.equals("SMS")) {
                    ShowAlertSMS(strData);
                } else {
                    ((MainActivity)getActivity()).ShareStruk(strData.replace("#","\n"));
                }
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // StrictMode exists from API 9 on. permitAll lifts the thread policy, so network or disk
        // calls made on the main thread are not flagged.
        if (Build.VERSION.SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Asks for a phone number in a dialog and sends msg to it through MainActivity.SMSSend after
     * trimming the number. BATAL only closes the dialog.
     */
    public void ShowAlertSMS(final String msg){

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.msgsms,
                (ViewGroup) v.findViewById(R.id.root4));

        final EditText txtPhone = (EditText) layout.findViewById(R.id.txtSaveKol);
        txtPhone.setInputType(InputType.TYPE_CLASS_PHONE);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(R.drawable.ic_menu_send);
        alert.setTitle("Kirim SMS");
        alert.setView(layout);
        alert.setPositiveButton("SMS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                ((MainActivity)getActivity()).SMSSend(txtPhone.getText().toString().trim(), msg);
            }
        });
        alert.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        alert.show();
    }

    /**
     * Splits one segment on both '|' and '#' and drops the first piece. Each other piece is cut to
     * 30 characters and blank pieces are skipped. Pieces are joined with ',' for SMS and '\n'
     * otherwise, and the result starts with that separator: "T|A|B" gives "\nA\nB", or ",A,B" for
     * SMS.
     */
    private String createStruk(String DataStruk){
        String Data="";
        String[] splitDataDetail = DataStruk.replace("|", "#").split("#");
        if (splitDataDetail.length > 0){
            //first row dilewati
            for(int x=1; x< splitDataDetail.length;x++) {
                // Only a label found after the start of a piece (index > 0) takes this path. The
                // token after it moves to its own line, is not cut to 30 characters, and always
                // uses a newline, even for SMS. A piece that begins with the label goes down the
                // ordinary path instead.
                if (splitDataDetail[x].indexOf("STROOM/TOKEN : ") > 0){
                    String token = splitDataDetail[x].substring(splitDataDetail[x].indexOf("STROOM/TOKEN : ") + "STROOM/TOKEN : ".length());
                    splitDataDetail[x] = "STROOM/TOKEN : \n" + token;
                    Data += "\n" + splitDataDetail[x];
                } else {
                    if (splitDataDetail[x].length() > 30) {
                        splitDataDetail[x] = splitDataDetail[x].substring(0, 30);
                        if (!splitDataDetail[x].trim().equals("")) {
                            if(settingInfo.TYPE_PRINTER.equals("SMS")) {
                                Data += "," + splitDataDetail[x];
                            } else {
                                Data += "\n" + splitDataDetail[x];
                            }
                        }
                    } else {
                        if (!splitDataDetail[x].trim().equals("")) {
                            if(settingInfo.TYPE_PRINTER.equals("SMS")) {
                                Data += "," + splitDataDetail[x];
                            } else {
                                Data += "\n" + splitDataDetail[x];
                            }
                        }
                    }
                }
            }
        }
        return Data;
    }
}
