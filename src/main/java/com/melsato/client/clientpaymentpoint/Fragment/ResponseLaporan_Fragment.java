/*
 * Shows a report response held in the activity's shared IsoMessage, turning the text of field 61
 * into one value per line, and offers print and close buttons. onCreateView takes isoMessage,
 * userInfo and settingInfo from MainActivity. It then picks one of four fixed-column parsers from
 * userInfo.SELECTED_INDEX and SELECTED_SUBINDEX, or shows the raw lines, and decides whether
 * printing is enabled. Each parser splits the text into lines, copies the header lines, walks
 * detail rows until a specific dashed separator, then reads the totals row after it and a trailer
 * two rows further on. onClick prints the shown text or swaps this fragment for the activity's
 * laporan_fragment.
 */
package com.melsato.client.clientpaymentpoint.Fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melsato.client.clientpaymentpoint.IsoClass.IsoMessage;
import com.melsato.client.clientpaymentpoint.IsoClass.SettingInfo;
import com.melsato.client.clientpaymentpoint.IsoClass.UserInfo;
import com.melsato.client.clientpaymentpoint.MainActivity;
import com.melsato.client.clientpaymentpoint.R;

public class ResponseLaporan_Fragment extends Fragment implements View.OnClickListener {

    /**
     * These defaults are replaced in onCreateView by the activity's shared instances, so changes
     * made to those objects elsewhere are seen here.
     */
    UserInfo userInfo = new UserInfo();
    IsoMessage isoMessage;
    SettingInfo settingInfo = new SettingInfo();
    View v;
    TextView lblResponse;
    Button btnCetak, btnClose;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        v = inflater.inflate(R.layout.fragment_response_laporan, container, false);
        isoMessage = ((MainActivity) getActivity()).isoMessage;
        userInfo = ((MainActivity) getActivity()).userInfo;
        settingInfo = ((MainActivity) getActivity()).settingInfo;
        lblResponse = (TextView) v.findViewById(R.id.lblResponse);
        btnCetak = (Button) v.findViewById(R.id.btnCetakLaporan);
        btnCetak.setOnClickListener(this);
        btnClose = (Button) v.findViewById(R.id.btnCloseLaporan);
        btnClose.setOnClickListener(this);

        // An empty field 61 means there is nothing to format: the label is cleared and printing is
        // disabled.
        if(isoMessage.bitType_Response.Data[61].equals(""))
        {
            lblResponse.setText("");
            btnCetak.setEnabled(false);
        }
        else {
            // Both '|' and '~' act as line separators; turning every '|' into '~' lets the display
            // and the parsers split on a single character.
            String Response = isoMessage.bitType_Response.Data[61].replace("|", "~");
            // When Data[18] is this client's CHANNEL, the raw lines are shown and the print
            // button's enabled state is not touched here.
            if(isoMessage.bitType_Response.Data[18].equals(isoMessage.CHANNEL)){
                lblResponse.setText(Response.replace("~", "\n"));
            }
            else if(userInfo.SELECTED_INDEX == 1)
            {
                // SELECTED_INDEX 1 uses the Rekap parsers and 3 the Rekon parsers; SUBINDEX 1
                // picks the Loket layout and any other value the PP layout. Only these parsed
                // results enable printing.
                if (userInfo.SELECTED_SUBINDEX == 1) {
                    lblResponse.setText(ParsingRekapLoket(Response).toString());
                } else {
                    lblResponse.setText(ParsingRekapPP(Response).toString());
                }
                btnCetak.setEnabled(true);
            }
            else if(userInfo.SELECTED_INDEX == 3)
            {
                if (userInfo.SELECTED_SUBINDEX == 1) {
                    lblResponse.setText(ParsingRekonLoket(Response).toString());
                } else {
                    lblResponse.setText(ParsingRekonPP(Response).toString());
                }
                btnCetak.setEnabled(true);
            }
            else
            {
                // Any other index shows the raw lines, one per separator, and disables printing.
                lblResponse.setText(Response.replace("~", "\n"));
                btnCetak.setEnabled(false);
            }
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // permitAll lifts the StrictMode checks for the calling thread, so blocking disk or
        // network calls made on the main thread after this are not flagged.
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
            case R.id.btnCetakLaporan:
                // The constant-first equals sends a null TYPE_PRINTER to the message branch
                // instead of throwing. Printing sends the label's current text, which is the
                // formatted report.
                if("PRINTER".equals(settingInfo.TYPE_PRINTER))
                {
                    ((MainActivity) getActivity()).Print(lblResponse.getText().toString());
                }
                else
                {
                    ((MainActivity) getActivity()).msgBox("LAPORAN HANYA BISA DICETAK KE PRINTER", "INFO");
                }
                break;
            case R.id.btnCloseLaporan:
                ((MainActivity) getActivity()).fm.beginTransaction().remove(((MainActivity) getActivity()).responseLaporan_fragment).commit();
                Laporan_Fragment frag = ((MainActivity) getActivity()).laporan_fragment;
                ((MainActivity) getActivity()).ShowFragment(frag, "LAPORAN");
                break;
        }
    }

    /**
     * sData[1] is copied as is; sData[2] and sData[3] drop a label prefix plus one more character.
     * For example, "TANGGAL   : " is 12 characters, so the text from index 13 is kept, and "LOKET
     * : " is 8, so the text from index 9. Detail rows start at index 8, and the last array element
     * is never read as a row.
     */
    private StringBuilder ParsingRekapLoket(String Data)
    {
        int x = 0;int i;
        String[] sData = Data.split("~");
        StringBuilder listData = new StringBuilder();
        listData.append(sData[1] + "\n");
        listData.append(sData[2].substring("TANGGAL   : ".length() + 1).trim() + "\n");
        try{
            listData.append(sData[3].substring("LOKET : ".length() + 1).trim() + "\n");
        } catch (Exception e){
            listData.append(sData[3].trim() + "\n");
        }
        listData.append(isoMessage.epaysUtils.stringPadding("-",25) + "\n");
        for (i = 8; i < sData.length - 1; i++) {
            if (sData[i].equals("----------------------------------------------")) {
                x = i;
                break;
            }

            // Fixed columns: the first 25 characters, LBR at 30-36, RPTAG at 36-46. A row too
            // short for a slice throws, and the appends from that point are skipped, but what it
            // already added stays. For example, a 28-character row adds only its first 25
            // characters.
            try {
                listData.append(sData[i].substring(0, 25) + "\n");
                listData.append("LBR   : " + sData[i].substring(30, 36).trim() + "\n");
                listData.append("RPTAG : " + sData[i].substring(36, 46).trim() + "\n");
                listData.append(" \n");
            }catch (Exception ignored){}
        }
        listData.append(isoMessage.epaysUtils.stringPadding("-",25) + "\n");
        // x moves from the separator to the totals row. If no separator was found, x is still 0,
        // so sData[1] is read as the totals row.
        x++;
        try {
            listData.append("GRAND TOTAL : \n");
            listData.append("LBR   : " + sData[x].substring(30, 36).trim() + "\n");
            listData.append("RPTAG : " + sData[x].substring(36, 46).trim() + "\n");
            listData.append(isoMessage.epaysUtils.stringPadding("-", 25) + "\n");

            // The row two past the totals is split at column 19 into two trimmed lines.
            listData.append(sData[x + 2].substring(0,19).trim() + "\n");
            listData.append(sData[x + 2].substring(19).trim() + "\n");
        }catch (Exception ignored){}
        return listData;
    }

    /**
     * Same flow as ParsingRekapLoket, but the prefixes are cut at exactly their 12-character
     * lengths and rows start at index 7. Rows add a LOKET column at 25-35, with LBR at 35-41 and
     * RPTAG at 41-56.
     */
    private StringBuilder ParsingRekapPP(String Data)
    {
        int x = 0;int i;
        String[] sData = Data.split("~");
        StringBuilder listData = new StringBuilder();
        listData.append(sData[1]+ "\n");
        listData.append(sData[2].substring("TANGGAL   : ".length()).trim()+ "\n");
        listData.append(sData[3].substring("PENGELOLA : ".length()).trim()+ "\n");
        listData.append(isoMessage.epaysUtils.stringPadding("-",25)+ "\n");
        for(i = 7;i < sData.length - 1;i++)
        {
            if(sData[i].equals("--------------------------------------------------------"))
            {
                x = i;
                break;
            }

            try {
                listData.append(sData[i].substring(0, 25) + "\n");
                listData.append("LOKET : " + sData[i].substring(25, 35).trim() + "\n");
                listData.append("LBR   : " + sData[i].substring(35, 41).trim() + "\n");
                listData.append("RPTAG : " + sData[i].substring(41, 56).trim() + "\n");
                listData.append(" \n");
            }
            catch (Exception ignored){}
        }
        listData.append(isoMessage.epaysUtils.stringPadding("-",25)+ "\n");
        x++;
        try
        {
            listData.append("GRAND TOTAL : \n");
            listData.append("LBR   : " + sData[x].substring(35, 41).trim()+ "\n");
            listData.append("RPTAG : " + sData[x].substring(41, 56).trim()+ "\n");
            listData.append(isoMessage.epaysUtils.stringPadding("-",25)+ "\n");

            listData.append(sData[x + 2].substring(0,19).trim()+ "\n");
            listData.append(sData[x + 2].substring(19).trim()+ "\n");
        }catch (Exception ignored){}
        return listData;
    }

    private StringBuilder ParsingRekonLoket(String Data)
    {
        int x = 0;int i;
        String[] sData = Data.split("~");
        StringBuilder listData = new StringBuilder();
        // Indexes 1 to 3 and 7 are read outside any try, so the response needs at least eight
        // lines, and header lines long enough for these slices, or the exception leaves
        // onCreateView.
        listData.append(sData[1]+ "\n");
        listData.append(sData[2].substring("TANGGAL   : ".length() + 1).trim()  + "\n");
        listData.append(sData[3].substring("LOKET : ".length() + 1).trim()  + "\n");
        listData.append(isoMessage.epaysUtils.stringPadding("-",25)+ "\n");
        listData.append("SALDO AWAL TANGGAL " + sData[7].substring("SALDO AWAL TANGGAL ".length(),55)+ "\n");
        listData.append("SALDO : " + sData[7].substring(42,57).trim() + "\n");
        listData.append(isoMessage.epaysUtils.stringPadding("-",25)+ "\n");
        listData.append(" "+ "\n");
        for(i = 8;i < sData.length - 1;i++)
        {
            if(sData[i].equals("---------------------------------------------------------"))
            {
                x = i;
                break;
            }

            try {
                listData.append("TGL   : " + sData[i].substring(0, 8) + "\n");
                listData.append("SETOR : " + sData[i].substring(8, 18).trim() + "\n");
                listData.append("LBR   : " + sData[i].substring(18, 27).trim()+ "\n");
                listData.append("RPTAG : " + sData[i].substring(27, 42).trim()+ "\n");
                listData.append("SALDO : " + sData[i].substring(42,57).trim()+ "\n");
                listData.append(" "+ "\n");
            }catch (Exception ignored){}
        }
        listData.append(isoMessage.epaysUtils.stringPadding("-",25)+ "\n");
        x++;
        try {
            listData.append("SUMMARY : \n");
            // The summary reuses the row column positions on the line just after the separator.
            listData.append("SETOR : " + sData[x].substring(8, 18).trim()+ "\n");
            listData.append("LBR   : " + sData[x].substring(18, 27).trim()+ "\n");
            listData.append("RPTAG : " + sData[x].substring(27, 42).trim()+ "\n");
            listData.append("SALDO : " + sData[x].substring(42, 57).trim()+ "\n");
            listData.append(isoMessage.epaysUtils.stringPadding("-",25)+ "\n");
            // The trailer is split after "Request By" (10 characters): characters 0-10, then the
            // text from index 11. Four extra newlines end the report.
            listData.append(sData[x + 2].substring(0, "Request By".length()).trim()+ "\n");
            listData.append(sData[x + 2].substring("Request By".length() + 1).trim() + "\n\n\n\n");
        }catch (Exception ignored){}
        return listData;
    }

    private StringBuilder ParsingRekonPP(String Data)
    {
        int x = 0;int i;
        String[] sData = Data.split("~");
        StringBuilder listData = new StringBuilder();
        listData.append(sData[1]+ "\n");
        listData.append(sData[2].substring("TANGGAL   : ".length()).trim() + "\n");
        listData.append(sData[3].substring("PENGELOLA : ".length()).trim() + "\n");
        listData.append(isoMessage.epaysUtils.stringPadding("-",25)+ "\n");
        listData.append("SALDO AWAL TANGGAL " + sData[7].substring("SALDO AWAL TANGGAL ".length(),55)+ "\n");
        listData.append("SALDO : " + sData[7].substring(53, 68).trim()+ "\n");
        listData.append(isoMessage.epaysUtils.stringPadding("-",25)+ "\n");
        listData.append(" "+ "\n");
        for(i = 8;i < sData.length - 1;i++)
        {
            if(sData[i].equals("--------------------------------------------------------------------"))
            {
                x = i;
                break;
            }

            try {
                listData.append("TGL   : " + sData[i].substring(0, 19)+ "\n");
                listData.append("LOKET : " + sData[i].substring(4, 11).trim()+ "\n");
                listData.append("SETOR : " + sData[i].substring(11, 29).trim()+ "\n");
                listData.append("LBR   : " + sData[i].substring(29, 38).trim()+ "\n");
                listData.append("RPTAG : " + sData[i].substring(38, 53).trim()+ "\n");
                listData.append("SALDO : " + sData[i].substring(53, 68).trim()+ "\n");
                listData.append(" "+ "\n");
            }catch (Exception ignored){}
        }
        listData.append(isoMessage.epaysUtils.stringPadding("-",25)+ "\n");
        x++;
        try {
            listData.append("SUMMARY : \n");
            listData.append("SETOR : " + sData[x].substring(11, 29).trim()+ "\n");
            listData.append("LBR   : " + sData[x].substring(29, 38).trim()+ "\n");
            listData.append("RPTAG : " + sData[x].substring(38, 53).trim()+ "\n");
            listData.append("SALDO : " + sData[x].substring(53, 68).trim()+ "\n");
            listData.append(isoMessage.epaysUtils.stringPadding("-",25)+ "\n");
            // The trailer is split at column 19, as in the Rekap parsers, followed by four extra
            // newlines.
            listData.append(sData[x + 2].substring(0, 19).trim()+ "\n");
            listData.append(sData[x + 2].substring(19).trim() + "\n\n\n\n");
        }catch (Exception ignored){}
        return listData;
    }
}
