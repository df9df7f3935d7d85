/*
 * Collects the old password and a new one entered twice. Once the two new entries agree, it hands
 * a "GANTI PASSWORD" message to the host activity through ActivityCommunicator. It also registers
 * itself as the activity's fragmentCommunicator2, but its passDataToFragmentIso does nothing, so
 * replies are handled elsewhere.
 */
package com.melsato.client.clientpaymentpoint.Fragment;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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

import com.melsato.client.clientpaymentpoint.InterfaceClass.ActivityCommunicator;
import com.melsato.client.clientpaymentpoint.InterfaceClass.FragmentCommunicator2;
import com.melsato.client.clientpaymentpoint.IsoClass.EpaysUtils;
import com.melsato.client.clientpaymentpoint.IsoClass.IsoMessage;
import com.melsato.client.clientpaymentpoint.IsoClass.SettingInfo;
import com.melsato.client.clientpaymentpoint.MainActivity;
import com.melsato.client.clientpaymentpoint.R;

public class GantiPassword_Fragment extends Fragment implements View.OnClickListener,FragmentCommunicator2 {
    EditText txtPasswordLama, txtPasswordBaru, txtConfirm;
    Button btnSimpan, btnBatal;
    Context context;
    View v;
    SQLiteDatabase db;
    SettingInfo settingInfo;

    private ActivityCommunicator activityCommunicator;

    EpaysUtils epaysUtils = new EpaysUtils();

    public GantiPassword_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_gantipassword, container, false);

        settingInfo = ((MainActivity) getActivity()).settingInfo;
        db = ((MainActivity) getActivity()).db;

        txtPasswordLama = (EditText) v.findViewById(R.id.txtPasswordLama);
        txtPasswordBaru = (EditText) v.findViewById(R.id.txtPasswordBaru);
        txtConfirm = (EditText) v.findViewById(R.id.txtConfirm);

        btnSimpan = (Button) v.findViewById(R.id.btnSimpan);
        btnSimpan.setOnClickListener(this);
        btnBatal = (Button) v.findViewById(R.id.btnBatal);
        btnBatal.setOnClickListener(this);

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
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.btnSimpan:
                HideKeyboard();
                // Trimming is used only for this comparison; the typed values are sent untrimmed.
                // For example, "abc " and "abc" count as equal here, but "abc " is what gets sent.
                if (txtPasswordBaru.getText().toString().trim().equals(txtConfirm.getText().toString().trim())){
                    // The message has the form "GANTI PASSWORD#", then the old password plus
                    // stringPadding(" ",1), then "#", then the new password plus the same padding.
                    activityCommunicator.passDataToActivity("GANTI PASSWORD#"+txtPasswordLama.getText().toString()+epaysUtils.stringPadding(" ",1)+"#"+txtPasswordBaru.getText().toString()+epaysUtils.stringPadding(" ",1));
                }else{
                    ((MainActivity) getActivity()).msgBox("Password Baru tidak sama dengan Confirm Password","Info");
                }
                break;

            // Cancel only hides the keyboard. The fields keep their text, and nothing is sent.
            case R.id.btnBatal:
                HideKeyboard();
                break;
        }

}

    /**
     * ISO replies delivered through this interface are ignored by this fragment.
     */
    @Override
    public void passDataToFragmentIso(IsoMessage isoMessage) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        // Laporan_Fragment assigns the same fragmentCommunicator2 field, so whichever of the two
        // attached last receives ISO replies.
        activityCommunicator = (ActivityCommunicator) context;

        ((MainActivity) context).fragmentCommunicator2 = this;

    }

    private void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

}
