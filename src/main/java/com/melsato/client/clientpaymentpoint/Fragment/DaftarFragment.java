/*
 * Runs a registration form whose four region spinners are filled one after another from the
 * server. Each lookup goes out through MainActivity.HttpGetRequest, and each reply comes back
 * through passDataToFragment, which onAttach hooks up by storing this fragment as the activity's
 * fragmentCommunicator. jsonParse routes each reply by its code to a parser that fills a
 * name-to-code map and the matching spinner. Choosing an entry then requests the next level, so
 * propinsi leads to kota, kecamatan and kelurahan. The register button posts the form as JSON, and
 * the server's answer is shown in a message box.
 */
package com.melsato.client.clientpaymentpoint.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.http.RequestParams;
import com.melsato.client.clientpaymentpoint.InterfaceClass.ActivityCommunicator;
import com.melsato.client.clientpaymentpoint.InterfaceClass.FragmentCommunicator;
import com.melsato.client.clientpaymentpoint.JSON.JsonPropinsi;
import com.melsato.client.clientpaymentpoint.MainActivity;
import com.melsato.client.clientpaymentpoint.R;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be attached to a MainActivity that also implements ActivityCommunicator, or the casts in
 * onAttach throw ClassCastException.
 */
public class DaftarFragment extends Fragment implements View.OnClickListener, FragmentCommunicator {

    private ActivityCommunicator activityCommunicator;

    Spinner cmbPropinsi, cmbKota, cmbKecamatan, cmbKelurahan;
    EditText txtNamaPP, txtPemilik, txtAlamat, txtKodepos, txtTlp, txtEmail;
    Button btnRegister;
    Context context;
    View v;

    JSONArray jsonResult = new JSONArray();
    JsonPropinsi jsonPropinsi = new JsonPropinsi();

    /**
     * Each map links a displayed name to its server code for one level and is refilled by its
     * parser. A repeated name keeps only the last code: two kota rows both named X, with codes 01
     * and 02, leave X mapped to 02, so either row requests kecamatan for 02.
     */
    HashMap<String, String> arrPropinsi = new HashMap<>();
    HashMap<String, String> arrKota = new HashMap<>();
    HashMap<String, String> arrKecamatan= new HashMap<>();
    HashMap<String, String> arrKelurahan = new HashMap<>();

    // Required empty public constructor
    public DaftarFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_daftar, container, false);

        // v is already inflated here, which HideKeyboard needs for its context and window token.
        HideKeyboard();
        txtNamaPP = v.findViewById(R.id.txtNamaLoket);
        txtPemilik = v.findViewById(R.id.txtPemilik);
        txtAlamat = v.findViewById(R.id.txtAlamat);
        cmbPropinsi = v.findViewById(R.id.cmbPropinsi);
        cmbKota = v.findViewById(R.id.cmbKota);
        cmbKecamatan = v.findViewById(R.id.cmbKecamatan);
        cmbKelurahan = v.findViewById(R.id.cmbKelurahan);
        txtKodepos = v.findViewById(R.id.txtKodepos);
        txtKodepos.setOnClickListener(this);
        txtTlp = v.findViewById(R.id.txtTlp);
        txtTlp.setOnClickListener(this);
        txtEmail = v.findViewById(R.id.txtEmail);
        txtEmail.setOnClickListener(this);

        btnRegister = v.findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);

        // Starts the chain. No listener asks for code=propinsi, so the province list is requested
        // only when the view is created.
        RequestParams requestParams = new RequestParams();
        requestParams.put("code","propinsi");
        ((MainActivity)getActivity()).HttpGetRequest(((MainActivity)getActivity()).url, requestParams);

        // Runs on each province choice, including when a freshly loaded list puts its first entry
        // in place. The shown name is mapped back to its KDPROPINSI code, and that code is used
        // for the kota request.
        cmbPropinsi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                HideKeyboard();
                RequestParams requestParams = new RequestParams();
                requestParams.put("code","kota");
                requestParams.put("propinsi", arrPropinsi.get(cmbPropinsi.getSelectedItem()));
                ((MainActivity)getActivity()).HttpGetRequest(((MainActivity)getActivity()).url, requestParams);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                HideKeyboard();
            }
        });

        // Same step one level down: the chosen kota name becomes its KDKOTA code for the kecamatan
        // request.
        cmbKota.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                HideKeyboard();
                RequestParams requestParams = new RequestParams();
                requestParams.put("code","kecamatan");
                requestParams.put("kota", arrKota.get(cmbKota.getSelectedItem()));
                ((MainActivity)getActivity()).HttpGetRequest(((MainActivity)getActivity()).url, requestParams);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                HideKeyboard();
            }
        });

        // The chosen kecamatan name becomes its KDKECAMATAN code for the kelurahan request, which
        // is the last lookup in the chain.
        cmbKecamatan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                HideKeyboard();
                RequestParams requestParams = new RequestParams();
                requestParams.put("code","kelurahan");
                requestParams.put("kecamatan", arrKecamatan.get(cmbKecamatan.getSelectedItem()));
                ((MainActivity)getActivity()).HttpGetRequest(((MainActivity)getActivity()).url, requestParams);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                HideKeyboard();
            }
        });

        // Last level: choosing a kelurahan sends no request.
        cmbKelurahan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                HideKeyboard();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                HideKeyboard();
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
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Registers this fragment as MainActivity's fragmentCommunicator, so later HTTP replies reach
     * passDataToFragment here. Attaching another fragment that sets the same field would redirect
     * them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        activityCommunicator = (ActivityCommunicator) context;

        ((MainActivity) context).fragmentCommunicator = this;
    }

    /**
     * Routes a reply by its "code" value, compared in upper case, so "getKota" and "GETKOTA" both
     * reach parseKOTA. A code that matches no branch is ignored.
     */
    private void jsonParse(String jsonResult) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            if(jsonObject.get("code").toString().toUpperCase().equals("GETPROPINSI")){
                parsePROPINSI(jsonObject);
            } else if(jsonObject.get("code").toString().toUpperCase().equals("GETKOTA")){
                parseKOTA(jsonObject);
            } else if(jsonObject.get("code").toString().toUpperCase().equals("GETKECAMATAN")){
                parseKECAMATAN(jsonObject);
            } else if(jsonObject.get("code").toString().toUpperCase().equals("GETKELURAHAN")){
                // StopLoading is called only after the kelurahan list arrives. The other levels
                // and DAFTAR leave any loading indicator as it is.
                parseKELURAHAN(jsonObject);
                ((MainActivity)getActivity()).StopLoading();
            } else if(jsonObject.get("code").toString().toUpperCase().equals("DAFTAR")){
                ((MainActivity)getActivity()).msgBox(jsonObject.get("response").toString().toUpperCase(),"INFO");
            }
        } catch (JSONException e) {
            // Malformed JSON or a missing "code" key ends up here. The reply is dropped after its
            // stack trace is printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnRegister :
                HideKeyboard();
                // A spinner whose list came back empty, or has not arrived yet, has no selected
                // item. The form is then not sent.
                if (cmbPropinsi.getSelectedItem() == null || cmbKota.getSelectedItem() == null
                        || cmbKecamatan.getSelectedItem() == null || cmbKelurahan.getSelectedItem() == null) {
                    ((MainActivity)getActivity()).msgBox("WILAYAH HARUS DIPILIH", "INFO");
                    break;
                }
                // Region fields carry the displayed names, not the codes. The name-to-code maps
                // are used only for the lookup requests.
                final JSONObject jsonParams = new JSONObject();
                StringEntity entity = null;
                try {
                    jsonParams.put("notes", "Test api support");
                    jsonParams.put("namapp", txtNamaPP.getText().toString());
                    jsonParams.put("pemilik", txtPemilik.getText().toString());
                    jsonParams.put("alamat", txtAlamat.getText().toString());
                    // Every spinner holds a selection here, as checked above.
                    jsonParams.put("propinsi", cmbPropinsi.getSelectedItem().toString());
                    jsonParams.put("kota", cmbKota.getSelectedItem().toString());
                    jsonParams.put("kecamatan", cmbKecamatan.getSelectedItem().toString());
                    jsonParams.put("kelurahan", cmbKelurahan.getSelectedItem().toString());
                    jsonParams.put("kodepos", txtKodepos.getText().toString());
                    jsonParams.put("tlp", txtTlp.getText().toString());
                    jsonParams.put("email", txtEmail.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    entity = new StringEntity(jsonParams.toString());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                ((MainActivity)getActivity()).HttpPostRequest(((MainActivity)getActivity()).url + "?code=daftar", entity);
                break;
        }
    }

    /**
     * Hides the soft keyboard for the window that holds v.
     */
    private void HideKeyboard(){
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService( Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void passDataToFragment(String someValue) {
        // Expects "JSON#<payload>". All the text after the first '#' is parsed. Messages with
        // other prefixes are ignored.
        String[] sSplit = someValue.split("#", 2);
        if(sSplit[0].equals("JSON")){
            jsonParse(sSplit[1]);
        }
    }

    /**
     * Fills arrPropinsi and the province spinner from the PROPINSI list. The map is cleared first,
     * so names from an earlier reply do not linger. An empty list leaves the spinner with nothing
     * to select.
     */
    private void parsePROPINSI(JSONObject jsonObject){
        try {
            // Reading the value with getString and parsing it again accepts the list whether it is
            // sent as a JSON array or as a string that holds one.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("PROPINSI"));
            arrPropinsi.clear();
            ArrayList<String> arrProp = new ArrayList<>();
            for(int i=0; i< jsonArray.length();i++){
                arrPropinsi.put(jsonArray.getJSONObject(i).getString("NMPROPINSI"),jsonArray.getJSONObject(i).getString("KDPROPINSI"));
                arrProp.add(jsonArray.getJSONObject(i).getString("NMPROPINSI"));
            }
            ArrayAdapter<String> adpropinsi = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item,arrProp);
            cmbPropinsi.setAdapter(adpropinsi);
            // Putting the first province in place lets the spinner's listener request that
            // province's kota list, which drives the cascade on.
            cmbPropinsi.setSelection(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseKOTA(JSONObject jsonObject){
        try {
            JSONArray jsonArray = new JSONArray(jsonObject.getString("KOTA"));
            arrKota.clear();
            ArrayList<String> arKota = new ArrayList<>();
            for(int i=0; i< jsonArray.length();i++){
                arrKota.put(jsonArray.getJSONObject(i).getString("NMKOTA"),jsonArray.getJSONObject(i).getString("KDKOTA"));
                arKota.add(jsonArray.getJSONObject(i).getString("NMKOTA"));
            }
            ArrayAdapter<String> adKota = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item,arKota);
            cmbKota.setAdapter(adKota);
            // Putting the first kota in place leads on to its kecamatan list in the same way.
            cmbKota.setSelection(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseKECAMATAN(JSONObject jsonObject){
        try {
            JSONArray jsonArray = new JSONArray(jsonObject.getString("KECAMATAN"));
            arrKecamatan.clear();
            ArrayList<String> arKec = new ArrayList<>();
            for(int i=0; i< jsonArray.length();i++){
                arrKecamatan.put(jsonArray.getJSONObject(i).getString("NMKECAMATAN"),jsonArray.getJSONObject(i).getString("KDKECAMATAN"));
                arKec.add(jsonArray.getJSONObject(i).getString("NMKECAMATAN"));
            }
            ArrayAdapter<String> adKecamatan = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item,arKec);
            cmbKecamatan.setAdapter(adKecamatan);
            // Putting the first kecamatan in place leads on to its kelurahan list.
            cmbKecamatan.setSelection(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseKELURAHAN(JSONObject jsonObject){
        try {
            JSONArray jsonArray = new JSONArray(jsonObject.getString("KELURAHAN"));
            arrKelurahan.clear();
            ArrayList<String> arKel = new ArrayList<>();
            for(int i=0; i< jsonArray.length();i++){
                arrKelurahan.put(jsonArray.getJSONObject(i).getString("NMKELURAHAN"),jsonArray.getJSONObject(i).getString("KDKELURAHAN"));
                arKel.add(jsonArray.getJSONObject(i).getString("NMKELURAHAN"));
            }
            ArrayAdapter<String> adKelurahan = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item,arKel);
            // No selection is set here, because the kelurahan level has no follow-up request.
            cmbKelurahan.setAdapter(adKelurahan);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
