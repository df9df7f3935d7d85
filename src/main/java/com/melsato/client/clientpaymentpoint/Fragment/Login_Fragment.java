/*
 * Shows the login screen and sends the typed credentials to the host activity. onCreateView swaps
 * the fields' placeholder objects for the activity's shared isoMessage and userInfo and clears
 * both, so each visit to this screen starts with an empty menu and empty user data. onAttach must
 * run first: it stores the ActivityCommunicator used for the login request and registers this
 * fragment as the activity's FragmentCommunicator, so the activity can write a value back into the
 * username field through passDataToFragment. The register and settings links remove this fragment
 * from the activity's FragmentManager, then ask the activity to show the other screen.
 */
package com.melsato.client.clientpaymentpoint.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melsato.client.clientpaymentpoint.InterfaceClass.ActivityCommunicator;
import com.melsato.client.clientpaymentpoint.InterfaceClass.FragmentCommunicator;
import com.melsato.client.clientpaymentpoint.IsoClass.EpaysUtils;
import com.melsato.client.clientpaymentpoint.IsoClass.IsoMessage;
import com.melsato.client.clientpaymentpoint.IsoClass.UserInfo;
import com.melsato.client.clientpaymentpoint.MainActivity;
import com.melsato.client.clientpaymentpoint.R;

public class Login_Fragment extends Fragment implements View.OnClickListener,FragmentCommunicator{
    View v;
    Button btnLogin;
    Button btnRegister;
    TextView lblcall,lblWeb,lblEmail,lblFB,lblTwitter,lblToSetting;
    EditText txtUserName,txtPassword;
    CheckBox chkShowPassword;

    /**
     * Used only to build the padding that follows each field in the login message.
     */
    EpaysUtils epaysUtils =new EpaysUtils();
    Context context;
    private ActivityCommunicator activityCommunicator;
    /**
     * Both objects are replaced in onCreateView by the activity's shared instances, so these
     * initial ones are never used.
     */
    IsoMessage isoMessage=new IsoMessage();
    UserInfo userInfo=new UserInfo();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.fragment_login,container,false);
        isoMessage=((MainActivity)getActivity()).isoMessage;
        // Clearing the shared menu matters because the main menu screen builds its lists from this
        // same isoMenu.
        isoMessage.isoMenu.clearMenu();
        userInfo=((MainActivity)getActivity()).userInfo;
        // Resets the shared user data, so nothing from an earlier session carries into the next
        // login.
        userInfo.clearInfo();
        txtUserName=(EditText) v.findViewById(R.id.txtUsername);
        txtPassword=(EditText) v.findViewById(R.id.txtPassword);
        chkShowPassword=(CheckBox) v.findViewById(R.id.chkPasswordVisible);

        lblToSetting=(TextView) v.findViewById(R.id.lblToSetting);
        // Removes the login fragment before asking the activity for the settings screen, so the
        // two screens are not left showing together.
        lblToSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).fm.beginTransaction().remove(((MainActivity) getActivity()).login_fragment).commit();
                ((MainActivity)getActivity()).ShowSetting();
            }
        });

        btnLogin =(Button) v.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        btnRegister =(Button) v.findViewById(R.id.btnDaftar);
        btnRegister.setOnClickListener(this);
        chkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Both the transformation method and the input type are switched, so the masking
                // and the keyboard's password variation stay in step with the checkbox.
                if(b){
                    txtPassword.setTransformationMethod(null);
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else
                {
                    txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    txtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        lblcall=(TextView) v.findViewById(R.id.lblCall);
        lblcall.setOnClickListener(this);
        lblWeb=(TextView) v.findViewById(R.id.lblWeb);
        lblWeb.setOnClickListener(this);
        lblEmail=(TextView) v.findViewById(R.id.lblEmail);
        lblEmail.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Allows blocking work such as network calls on the main thread
        if (Build.VERSION.SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement ActivityCommunicator and be a MainActivity, or these
        // casts throw ClassCastException.
        context = getActivity();
        this.activityCommunicator = (ActivityCommunicator) context;
        ((MainActivity) context).fragmentCommunicator = this;
    }
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btnLogin:
                HideKeyboard();
                // The message is "LOGIN#" + username + padding + "#" + password + padding. For
                // user "ali" and password "123" it is "LOGIN#ali", the padding, "#123", then the
                // padding again.
                activityCommunicator.passDataToActivity("LOGIN#" + txtUserName.getText().toString() + epaysUtils.stringPadding(" ", 1) + "#" + txtPassword.getText().toString() + epaysUtils.stringPadding(" ", 1));
                break;
            // Follows the same remove-then-show pattern as the settings link.
            case R.id.btnDaftar:
                HideKeyboard();
                ((MainActivity)getActivity()).fm.beginTransaction().remove(((MainActivity)getActivity()).login_fragment).commit();
                ((MainActivity)getActivity()).ShowDaftar();
                break;
            case R.id.lblCall:
                HideKeyboard();
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                // Uri.encode escapes characters such as '#' or '+' in the number resource so the
                // tel: URI stays valid; ACTION_DIAL only opens the dialer and does not place the
                // call.
                callIntent.setData(Uri.parse("tel:" +Uri.encode(getString(R.string.action_call))));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
                break;
            case R.id.lblWeb:
                HideKeyboard();
                Uri uri = Uri.parse("http://www.vendor.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.lblEmail:
                HideKeyboard();
                // Builds a mail draft with the recipient from a string resource, the subject
                // "Request" and an empty body. The chooser lets the user pick which app sends it.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getString(R.string.action_email)});
                i.putExtra(Intent.EXTRA_SUBJECT, "Request");
                i.putExtra(Intent.EXTRA_TEXT   , "");
                startActivity(Intent.createChooser(i, "Send Email"));
                break;
        }
    }
    @Override
    public void passDataToFragment(final String someValue) {
        // Views may only be changed on the UI thread, so the update is posted there and the
        // activity can call this from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtUserName.setText(someValue);
            }
        });
    }
    /**
     * Uses the root view's window token, so the keyboard is hidden whichever field had focus.
     */
    private void HideKeyboard(){
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
