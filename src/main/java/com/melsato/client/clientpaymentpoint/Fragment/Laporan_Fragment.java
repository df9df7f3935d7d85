/*
 * Builds a report request from a date range and a grouping choice, then sends it to the host
 * activity tagged "LAP". It uses the activity's shared IsoMessage packer and login data, and
 * registers itself as fragmentCommunicator2 so the ISO reply comes back to passDataToFragmentIso.
 * When the reply's element 39 is "00", it removes itself and shows the activity's report-response
 * fragment on the UI thread.
 */
package com.melsato.client.clientpaymentpoint.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.melsato.client.clientpaymentpoint.InterfaceClass.ActivityCommunicator;
import com.melsato.client.clientpaymentpoint.InterfaceClass.FragmentCommunicator2;
import com.melsato.client.clientpaymentpoint.IsoClass.IsoMessage;
import com.melsato.client.clientpaymentpoint.IsoClass.UserInfo;
import com.melsato.client.clientpaymentpoint.MainActivity;
import com.melsato.client.clientpaymentpoint.R;

import java.util.ArrayList;

public class Laporan_Fragment extends Fragment implements View.OnClickListener,FragmentCommunicator2 {
    static final int DATE_DIALOG_1 = 999;
    static final int DATE_DIALOG_2 = 998;
    /**
     * This field is replaced by MainActivity's instance in onCreateView and again by each reply
     * passed to passDataToFragmentIso.
     */
    public IsoMessage isoMessage = new IsoMessage();
    UserInfo userInfo = new UserInfo();
    EditText dtTGL1,dtTGL2;
    Spinner cmbGrup;
    Button btnProses;
    Context context;
    View v;

    private ActivityCommunicator activityCommunicator;

    public Laporan_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_laporan, container, false);
        HideKeyboard();
        isoMessage = ((MainActivity) getActivity()).isoMessage;
        userInfo = ((MainActivity) getActivity()).userInfo;
        context = ((MainActivity) getActivity()).getApplicationContext();

        cmbGrup = (Spinner)v.findViewById(R.id.cmbGrup);

        dtTGL1 = (EditText)v.findViewById(R.id.dtTGL1);
        dtTGL2 = (EditText)v.findViewById(R.id.dtTGL2);

        btnProses = (Button)v.findViewById(R.id.btnProsesLaporan);
        btnProses.setOnClickListener(this);

        dtTGL1.setText(((MainActivity) getActivity()).getTglSystem());
        // Touching a date field opens the activity's date dialog for that field. Returning false
        // leaves the touch unconsumed, so the EditText still handles it normally.
        dtTGL1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((MainActivity) getActivity()).showDateDialog(dtTGL1);
                return false;
                }
            });

        dtTGL2.setText(((MainActivity) getActivity()).getTglSystem());
        dtTGL2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((MainActivity) getActivity()).showDateDialog(dtTGL2);
                return false;
            }
        });

        // Position 0 ("PER LOKET") and position 1 ("PER MERCHANT") become SELECTED_SUBINDEX 1 and
        // 2 in onClick.
        ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add("PER LOKET");
        arrayList.add("PER MERCHANT");

        ArrayAdapter<String> ad = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item,arrayList);
        cmbGrup.setAdapter(ad);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (android.os.Build.VERSION.SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnProsesLaporan) {
            HideKeyboard();
            String Request;
            String DTTGL1 = dtTGL1.getText().toString().replace("-","");
            String DTTGL2 = dtTGL2.getText().toString().replace("-","");
            // After the dashes are removed, the text must have at least eight characters, or
            // substring throws. A field shown as dd-MM-yyyy becomes ddMMyyyy, and this reorders it
            // to yyyyMMdd.
            DTTGL1 = DTTGL1.substring(4,8) + DTTGL1.substring(2,4) + DTTGL1.substring(0,2);
            DTTGL2 = DTTGL2.substring(4,8) + DTTGL2.substring(2,4) + DTTGL2.substring(0,2);
            userInfo.SELECTED_SUBINDEX = cmbGrup.getSelectedItemPosition() + 1;

            // SELECTED_INDEX is not set in this file. Its value comes from the shared userInfo
            // object.
            Request = isoMessage.sPackLaporan(userInfo.LOKETID,userInfo.PASSWORD,DTTGL1,DTTGL2,userInfo.SELECTED_INDEX,userInfo.SELECTED_SUBINDEX,((MainActivity) getActivity()).GetPhoneID());

            activityCommunicator.passDataToActivity("LAP#"+Request);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        activityCommunicator = (ActivityCommunicator) context;

        ((MainActivity) context).fragmentCommunicator2 = this;

    }

    @Override
    public void passDataToFragmentIso(IsoMessage isoMessage) {
        this.isoMessage = isoMessage;

        // Only the value "00" in element 39 switches screens. Any other value leaves this fragment
        // as it is.
        if (isoMessage.bitType_Response.Data[39].equals("00")) {

            // The fragment transaction and screen change are posted to the UI thread, whichever
            // thread delivered the reply.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    ((MainActivity) getActivity()).fm.beginTransaction().remove(((MainActivity) getActivity()).laporan_fragment).commit();
                    // This fragment is removed first, and then the response fragment held by the
                    // activity is shown with the title "LAPORAN RESPONSE".
                    ResponseLaporan_Fragment frag = ((MainActivity) getActivity()).responseLaporan_fragment;
                    ((MainActivity) getActivity()).ShowFragment(frag,"LAPORAN RESPONSE");
                }
            });

        }
    }

    private void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
