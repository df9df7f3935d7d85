/*
 * Shows a deposit-ticket form and exchanges JSON with the server through MainActivity. When the
 * view is created, it fills the counter code from the shared login data and sends a GET request
 * for the bank list. On attach, it registers itself as the activity's fragmentCommunicator. Server
 * replies come back through passDataToFragment, and jsonParse routes them by their "code" field. A
 * GETBANK reply fills the bank spinner. The button posts a TIKET_SETOR request, and its reply is
 * shown in a message box and then printed or shared.
 */
package com.melsato.client.clientpaymentpoint.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.http.RequestParams;
import com.melsato.client.clientpaymentpoint.InterfaceClass.ActivityCommunicator;
import com.melsato.client.clientpaymentpoint.InterfaceClass.FragmentCommunicator;
import com.melsato.client.clientpaymentpoint.IsoClass.SettingInfo;
import com.melsato.client.clientpaymentpoint.IsoClass.UserInfo;
import com.melsato.client.clientpaymentpoint.MainActivity;
import com.melsato.client.clientpaymentpoint.R;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositFragment extends Fragment implements View.OnClickListener,FragmentCommunicator {
    /**
     * These default objects are replaced in onCreateView by MainActivity's own instances, so
     * settings and login data read later come from the activity.
     */
    SettingInfo settingInfo = new SettingInfo();
    Button btnProsesTiket;
    EditText txtKodeLoket,txtNominal;
    Spinner cmbBank;
    UserInfo userInfo = new UserInfo();
    Context context;
    View v;

    private ActivityCommunicator activityCommunicator;

    public DepositFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_deposit, container, false);

        settingInfo = ((MainActivity) getActivity()).settingInfo;
        userInfo = ((MainActivity) getActivity()).userInfo;

        txtKodeLoket = (EditText) v.findViewById(R.id.txtKodeLoket);
        // Only the first five characters of LOKETID are shown. substring throws if LOKETID is
        // shorter than five characters. The field is disabled, so onClick always sends this value
        // unchanged.
        txtKodeLoket.setText(userInfo.LOKETID.substring(0,5));
        txtKodeLoket.setEnabled(false);

        txtNominal = (EditText) v.findViewById(R.id.txtNominalSetor);
        txtNominal.setText("0");

        cmbBank = (Spinner) v.findViewById(R.id.cmbBank);

        btnProsesTiket = (Button) v.findViewById(R.id.btnRequestTiket);
        btnProsesTiket.setOnClickListener(this);

        // The reply to this GET is expected back through passDataToFragment as a JSON message with
        // code GETBANK, which fills cmbBank.
        RequestParams requestParams = new RequestParams();
        requestParams.put("code","bank");

        ((MainActivity) getActivity()).HttpGetRequest(((MainActivity) getActivity()).url,requestParams);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On API levels above 8, the permit-all thread policy switches off StrictMode's disk and
        // network checks for the whole thread, not only for this fragment.
        if (android.os.Build.VERSION.SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new
                    StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        // The host must be a MainActivity that implements ActivityCommunicator, or these casts
        // throw ClassCastException.
        activityCommunicator = (ActivityCommunicator) context;

        ((MainActivity) context).fragmentCommunicator = this;

    }

    @Override
    public void passDataToFragment(String someValue) {
        String[] sSplit;
        // Messages are "TAG#payload". The payload is all the text after the first '#'.
        sSplit=someValue.split("#", 2);

        // Only the "JSON" tag is handled, and any other tag is ignored. For example, "JSON#{...}"
        // gives the tag "JSON" and the object text as the payload.
        if (sSplit[0].equals("JSON")){
            jsonParse(sSplit[1]);
        }
    }

    private void jsonParse(String jsonResult) {

        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            // Codes are upper-cased before comparison, so "getbank" also matches. A reply with no
            // "code" key throws JSONException, which is caught below, so the reply is dropped.
            if (jsonObject.get("code").toString().toUpperCase().equals("TIKET_SETOR")){
                ((MainActivity) getActivity()).msgBox(jsonObject.get("response").toString().toUpperCase().trim(),"INFO");
                // When TYPE_PRINTER is "PRINTER", the upper-cased and trimmed "cetak" text is
                // printed. With any other value it is shared instead.
                if (settingInfo.TYPE_PRINTER.equals("PRINTER")){
                    ((MainActivity) getActivity()).Print(jsonObject.get("cetak").toString().toUpperCase().trim());
                }else{
                    ((MainActivity) getActivity()).ShareStruk(jsonObject.get("cetak").toString().toUpperCase().trim());
                }
            } else if (jsonObject.get("code").toString().toUpperCase().equals("GETBANK")){
                // StopLoading still runs when the bank list is malformed, because parseBANK
                // catches its own JSONException.
                parseBANK(jsonObject);
                ((MainActivity) getActivity()).StopLoading();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btnRequestTiket:
                HideKeyboard();
                // The spinner has no items until the GETBANK reply arrives, so a click before then
                // only shows a message.
                if (cmbBank.getSelectedItem() == null) {
                    ((MainActivity) getActivity()).msgBox("BANK HARUS DIPILIH", "INFO");
                    break;
                }
                StringEntity se = null;
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("code", "TIKET_SETOR");
                    jsonParams.put("loketid", txtKodeLoket.getText().toString());
                    // A bank is selected here, as checked above.
                    jsonParams.put("bank", cmbBank.getSelectedItem().toString());
                    // The amount is sent as typed text, with no numeric check here. It starts as
                    // "0".
                    jsonParams.put("nominal", txtNominal.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    se = new StringEntity(jsonParams.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ((MainActivity) getActivity()).HttpPostRequest(((MainActivity) getActivity()).url + "?code=tiket_setor",se);
                break;
        }

    }

    private void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window that holds the fragment's root view.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void parseBANK(JSONObject jsonObject) {
        try{
            // "bank" must hold a JSON array, or the text of one. Each element is an object keyed
            // by its own index. For example, [{"0":"A"},{"1":"B"}] gives ["A","B"]. If an element
            // lacks its index key, getString throws, so the whole list is abandoned and the
            // spinner keeps its old items.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("bank"));
            ArrayList<String> arr = new ArrayList<String>();
            for(int i = 0; i < jsonArray.length(); i++){
                arr.add(jsonArray.getJSONObject(i).getString(String.valueOf(i)));
            }
            ArrayAdapter<String> adBank = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_dropdown_item, arr);
            cmbBank.setAdapter(adBank);
            // The first bank is preselected, so getSelectedItem is non-null whenever the list has
            // at least one entry.
            cmbBank.setSelection(0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
