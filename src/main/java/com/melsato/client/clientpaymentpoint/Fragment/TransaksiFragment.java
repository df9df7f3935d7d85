/*
 * Drives one payment screen. It sets up the form from the menu entry chosen in the activity's
 * shared user info, builds inquiry, payment, reprint and advice requests when buttons are pressed,
 * hands them to the activity, and handles the responses the activity passes back. The process
 * button's label holds the state: any label other than "BAYAR" sends an inquiry, and a successful
 * inquiry response sets it to "BAYAR" so the next press pays. Responses are routed by processing
 * code: inquiry results are shown, a reprint response switches to the reprint fragment, and a
 * payment response becomes a receipt that is printed, sent by SMS, shared or saved, then shown.
 */
package com.melsato.client.clientpaymentpoint.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melsato.client.clientpaymentpoint.InterfaceClass.ActivityCommunicator;
import com.melsato.client.clientpaymentpoint.InterfaceClass.FragmentCommunicator2;
import com.melsato.client.clientpaymentpoint.InterfaceClass.FragmentOnBackClickInterface;
import com.melsato.client.clientpaymentpoint.IsoClass.IsoMessage;
import com.melsato.client.clientpaymentpoint.IsoClass.SettingInfo;
import com.melsato.client.clientpaymentpoint.IsoClass.UserInfo;
import com.melsato.client.clientpaymentpoint.MainActivity;
import com.melsato.client.clientpaymentpoint.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TransaksiFragment extends Fragment implements FragmentCommunicator2,View.OnClickListener,FragmentOnBackClickInterface {

    /**
     * Set in onAttach from the hosting activity; every request built in onClick goes out through
     * it with a kind prefix.
     */
    private ActivityCommunicator activityCommunicator;
    public EditText txtidpel;
    public TextView txtresponse;
    public TextView lblValues;
    public Spinner cmbValues;
    public EditText txtNominal;
    public Button btnproses;
    public Button btnCetakUlang;
    /**
     * These three defaults are replaced in onCreateView by the activity's own instances, so menu
     * data, selected indexes and settings are shared with the activity and other screens.
     */
    public IsoMessage isoMessage = new IsoMessage();
    UserInfo userInfo = new UserInfo();
    SettingInfo settingInfo = new SettingInfo();
    public EditText txtHP;
    public TextView lblNoHP;
    /**
     * Stored in onAttach, which runs before onCreateView, so the spinner adapter built there has a
     * context.
     */
    Context context;
    /**
     * Root of the inflated layout; HideKeyboard reads its window token, so it must be set before
     * HideKeyboard is first called.
     */
    View v;
    public Button btnManualAdvice;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_transaksi, container, false);
        HideKeyboard();
        // Reads the activity's shared objects before any view setup, because the menu arrays and
        // SELECTED_INDEX below decide how each field is configured.
        isoMessage = ((MainActivity) getActivity()).isoMessage;
        userInfo = ((MainActivity) getActivity()).userInfo;
        settingInfo  = ((MainActivity) getActivity()).settingInfo;

        txtresponse = (TextView) v.findViewById(R.id.txtResponse);
        lblValues   = (TextView) v.findViewById(R.id.lblValues);
        cmbValues   = (Spinner) v.findViewById(R.id.cmbValue);
        txtidpel    = (EditText) v.findViewById(R.id.txtIDPEL);
        txtidpel.setText("");
        txtNominal  = (EditText) v.findViewById(R.id.txtNominal);

        txtHP = (EditText) v.findViewById(R.id.txtNoHP);
        txtHP.setText("");
        lblNoHP = (TextView) v.findViewById(R.id.lblNoHP);
        // The phone number field is only needed when the receipt goes out by SMS, where the typed
        // number becomes the recipient.
        if(settingInfo.TYPE_PRINTER.equals("SMS")) {
            txtHP.setVisibility(View.VISIBLE);
            lblNoHP.setVisibility(View.VISIBLE);
        } else {
            txtHP.setVisibility(View.GONE);
            lblNoHP.setVisibility(View.GONE);
        }

        TextView lblInfoIDPEL   = (TextView) v.findViewById(R.id.lblInfoIdpel);
        lblInfoIDPEL.setText("...");
        btnManualAdvice = (Button) v.findViewById(R.id.btnManualAdvice);
        btnManualAdvice.setOnClickListener(this);
        btnCetakUlang = (Button) v.findViewById(R.id.btnCetakUlang);
        btnCetakUlang.setOnClickListener(this);
        btnproses = (Button) v.findViewById(R.id.btnProses);
        btnproses.setOnClickListener(this);

        // The menu gives the ID length as text, e.g. "12", which becomes a 12-character input
        // limit; a non-numeric entry throws here and the view is never returned.
        int MaxLenght = Integer.parseInt(isoMessage.isoMenu.iItemLength[userInfo.SELECTED_INDEX]);
        txtidpel.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MaxLenght)});
        txtidpel.setHint(isoMessage.isoMenu.iNamaItem[userInfo.SELECTED_INDEX]);
        // Clearing the transformation method shows the typed ID as plain characters instead of
        // masked ones.
        txtidpel.setTransformationMethod(null);
        txtidpel.setText("");


        // Format "n" restricts the keyboard to digits; any other format allows text.
        if(isoMessage.isoMenu.iItemFormat[userInfo.SELECTED_INDEX].equals("n")) {
            txtidpel.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            txtidpel.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        lblInfoIDPEL.setText(isoMessage.isoMenu.iItemInfo[userInfo.SELECTED_INDEX]);

        // Type "0" entries pay the amount returned by the inquiry, so the amount picker, amount
        // field and advice button are hidden; other types show a sub-item picker.
        if(isoMessage.isoMenu.iTypeMenu[userInfo.SELECTED_INDEX].equals("0")) {
            lblValues.setVisibility(View.GONE);
            cmbValues.setVisibility(View.GONE);
            txtNominal.setVisibility(View.GONE);
            btnManualAdvice.setVisibility(View.GONE);
        } else {
            //Sub Menu
            if(Integer.parseInt(isoMessage.isoMenu.iItemOption[userInfo.SELECTED_INDEX]) > 0) {
                ArrayList<String> iSubItemMenu = new ArrayList<>();
                for (int i = 0; i < Integer.parseInt(isoMessage.isoMenu.iItemOption[userInfo.SELECTED_INDEX]); i++){
                    iSubItemMenu.add(isoMessage.isoMenu.iSubItemName[userInfo.SELECTED_INDEX][i]);
                }
                ArrayAdapter<String> ad = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, iSubItemMenu);
                cmbValues.setAdapter(ad);
                cmbValues.setSelection(0);
            }

            lblValues.setVisibility(View.VISIBLE);
            cmbValues.setVisibility(View.VISIBLE);
            txtNominal.setVisibility(View.VISIBLE);
            // Shows the amount for the first item, selected above. SELECTED_SUBINDEX may still
            // hold a value from an earlier screen, so it starts at that item too.
            userInfo.SELECTED_SUBINDEX = 0;
            // FormatDouble adds thousands separators, so a stored value "150000" shows as
            // "150,000".
            txtNominal.setText(FormatDouble(isoMessage.isoMenu.iSubItemValue[userInfo.SELECTED_INDEX][userInfo.SELECTED_SUBINDEX].trim()));

            // Each pick records the sub-item index used by later requests and shows its amount;
            // only the "CUSTO" and "UNSLD" entries leave the amount editable.
            cmbValues.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    HideKeyboard();
                    userInfo.SELECTED_SUBINDEX = i;
                    txtNominal.setText(FormatDouble(isoMessage.isoMenu.iSubItemValue[userInfo.SELECTED_INDEX][userInfo.SELECTED_SUBINDEX].trim()));
                    if(cmbValues.getSelectedItem().equals("CUSTO") || cmbValues.getSelectedItem().equals("UNSLD")) {
                        txtNominal.setEnabled(true);
                    } else {
                        txtNominal.setEnabled(false);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                    HideKeyboard();
                    userInfo.SELECTED_SUBINDEX = 0;
                    txtNominal.setText(FormatDouble(isoMessage.isoMenu.iSubItemValue[userInfo.SELECTED_INDEX][userInfo.SELECTED_SUBINDEX].trim()));
                    if(cmbValues.getSelectedItem().equals("CUSTO") || cmbValues.getSelectedItem().equals("UNSLD")) {
                        txtNominal.setEnabled(true);
                    } else {
                        txtNominal.setEnabled(false);
                    }
                }
            });

            // Processing kind "2" has no inquiry step: the button starts as "BAYAR", so the first
            // press pays directly and the advice button is hidden.
            if(isoMessage.isoMenu.iKodeProses[userInfo.SELECTED_INDEX].equals("2")) {
                btnproses.setText("BAYAR");
                btnManualAdvice.setVisibility(View.GONE);
            } else {
                btnManualAdvice.setVisibility(View.VISIBLE);
            }

        }


        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lifts every thread-policy restriction for the main thread, so blocking work such as
        // network calls made from it is not flagged.
        if (android.os.Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Parses the value as a double and formats it with US grouping, e.g. "2500" becomes "2,500";
     * text that is not a number throws NumberFormatException.
     */
    private String FormatDouble(String Nominal) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
        return nf.format(Double.parseDouble(Nominal));
    }

    /**
     * Reverses FormatDouble's grouping before the amount is sent, e.g. "2,500" becomes "2500".
     */
    private String FormatString(String Nominal) {
        return Nominal.replace(",","");
    }

    @Override
    public void passDataToFragmentIso(IsoMessage isoMessage) {
        // Keeps the response message, since the payment branch and later button presses read its
        // response fields.
        this.isoMessage = isoMessage;
        final IsoMessage myIso = isoMessage;

        // Field 3 is checked for presence before its value is compared; the value picks the
        // branch: "380000" inquiry, "380001" reprint, "170000" payment.
        if(myIso.bitType_Response.IsOpen[3] && myIso.bitType_Response.Data[3].equals("380000")) {
            // Field 61 carries pipe-separated lines, which become newline-separated text for
            // display.
            final String message = myIso.bitType_Response.Data[61].replace("|","\n");
            // Response code "00" takes the success path; any other code only shows the message.
            if(myIso.bitType_Response.Data[39].equals("00")) {
                // The response may arrive off the UI thread, so view updates are posted to it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        String[] spmsg = message.split("\n");
                        String Datamsg = "";
                        for (int i = 0; i < spmsg.length ; i++) {
                            // Lines of 50 or more characters keep their first 29 characters and
                            // have the rest trimmed at both ends, e.g. a 55-character line becomes
                            // 29 characters plus the trimmed last 26.
                            if(spmsg[i].length() >= 50) {
                                Datamsg += "\n" + spmsg[i].substring(0,29) + spmsg[i].substring(29).trim();
                            } else {
                                Datamsg += "\n" + spmsg[i];
                            }


                        }
                        txtresponse.setText(Datamsg);
                        // Switching the label to "BAYAR" turns the next press of the process
                        // button into a payment request.
                        btnproses.setText("BAYAR");
                    }

                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        txtresponse.setText(message);
                    }
                });
            }
        } else if(myIso.bitType_Response.IsOpen[3] && myIso.bitType_Response.Data[3].equals("380001")) {
            ((MainActivity)getActivity()).cetakUlang = new CetakUlang();
            // A fresh reprint fragment is stored on the activity, this fragment is removed, and
            // the new one is shown.
            CetakUlang frag = ((MainActivity) getActivity()).cetakUlang;

            ((MainActivity) getActivity()).fm.beginTransaction().remove(((MainActivity) getActivity()).transaksiFragment).commit();
            ((MainActivity) getActivity()).ShowFragment(frag,"CETAK ULANG");

        } else if(myIso.bitType_Response.IsOpen[3] && myIso.bitType_Response.Data[3].equals("170000")) {

            //Create Struk
            String strData = "";

            if(myIso.bitType_Response.Data[39].equals("00")) {
                strData = createStruk();
                // The receipt text starts with "#", so the first element after splitting is empty
                // and the loop starts at 1; "#A#B" prints section A and then B.
                String[] splitDataHeader    = strData.split("#");
                for (int i = 1; i < splitDataHeader.length; i++) {
                    if(settingInfo.TYPE_PRINTER.equals("PRINTER")) {
                        ((MainActivity) getActivity()).Print(splitDataHeader[i]);
                    }



                }

                // SMS sends the whole receipt once.
                if(settingInfo.TYPE_PRINTER.equals("SMS")) {
                    ((MainActivity) getActivity()).SMSSend(txtHP.getText().toString(), strData);
                }


                // With no printer, the whole receipt is handed to the activity's share action,
                // with section markers turned into line breaks.
                if(settingInfo.TYPE_PRINTER.equals("NONE")) {
                    ((MainActivity) getActivity()).ShareStruk(strData.replace("#","\n"));
                }

                // The saved file name joins a timestamp and the customer ID typed on this screen.
                String NamaFile = "Struk_" + DateFormat.format("yyyyMMddhhmmss", new Date()) + "_" + txtidpel.getText();
                ((MainActivity) getActivity()).writeToFile(strData,NamaFile);
            } else {
                // On failure, field 61 holds the message shown instead of a receipt.
                strData = isoMessage.bitType_Response.Data[61];
            }
            final String finalStrData = strData.replace("#","\n");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtresponse.setText(finalStrData);

                    // After a payment the button returns to its starting label, so the next press
                    // starts a new transaction of the same kind.
                    if(isoMessage.isoMenu.iKodeProses[userInfo.SELECTED_INDEX].equals("2")) {
                        btnproses.setText("BAYAR");
                    } else {
                        btnproses.setText("CEK TRANSAKSI");
                    }

                    // A successful payment clears the ID and resets the picker to its first entry
                    // for the next customer.
                    if(myIso.bitType_Response.Data[39].equals("00")) {
                        txtidpel.setText("");
                        cmbValues.setSelection(0);
                    }
                }

            });
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        // The host activity must implement ActivityCommunicator or this cast throws; registering
        // as fragmentCommunicator2 lets the activity route responses back to this fragment.
        activityCommunicator = (ActivityCommunicator) context;
        ((MainActivity)context).fragmentCommunicator2 = this;
    }

    @Override
    public void onClick(View view) {
        // Each branch prefixes the request with its kind ("INQ#", "PAY#", "CU#") so the activity
        // can tell requests apart.
        String Request=null;
        if(view.getId() == R.id.btnProses) {
            HideKeyboard();
            try {
                // The button label decides the request kind. Type "0" pays the amount returned by
                // the inquiry in Data[4]; type "1" pays the selected sub-item value, or the typed one.
                if(!btnproses.getText().toString().equals("BAYAR")) {
                    Request = isoMessage.sendInquiry(txtidpel.getText().toString(), userInfo.SELECTED_INDEX, userInfo.SELECTED_SUBINDEX, userInfo.LOKETID, userInfo.PASSWORD, "0", ((MainActivity) getActivity()).GetPhoneID());
                    activityCommunicator.passDataToActivity("INQ#" + Request);


                } else {
                    if(isoMessage.isoMenu.iTypeMenu[userInfo.SELECTED_INDEX].equals("0")) {
                        //Payment Normal
                        Request = isoMessage.sendPayment(txtidpel.getText().toString(), userInfo.SELECTED_INDEX, userInfo.SELECTED_SUBINDEX, userInfo.LOKETID, userInfo.PASSWORD, "0", ((MainActivity) getActivity()).GetPhoneID(), isoMessage.bitType_Response.Data[4]);
                    }
                    else if(isoMessage.isoMenu.iTypeMenu[userInfo.SELECTED_INDEX].equals("1")) {
                        //Payment Produk
                        // An editable amount (CUSTO, UNSLD) is paid as typed.
                        Request = isoMessage.sendPayment(txtidpel.getText().toString(), userInfo.SELECTED_INDEX, userInfo.SELECTED_SUBINDEX, userInfo.LOKETID, userInfo.PASSWORD, "1", ((MainActivity) getActivity()).GetPhoneID(), txtNominal.isEnabled() ? FormatString(txtNominal.getText().toString()) : isoMessage.isoMenu.iSubItemValue[userInfo.SELECTED_INDEX][userInfo.SELECTED_SUBINDEX]);
                    }
                    // Only reached when a payment was built; a type other than "0" or "1" leaves
                    // Request null and sends "PAY#null".
                    activityCommunicator.passDataToActivity("PAY#" + Request);
                }

            } catch (Exception e) {
                // If building the request throws, nothing is passed to the activity, and the user is told.
                e.printStackTrace();
                ((MainActivity) getActivity()).msgBox("Err: " + e.getMessage(), "INFO");
            }

        } else if(view.getId() == R.id.btnCetakUlang) {
            HideKeyboard();
            // Reprint asks for the last transaction for the typed ID and selected entry; its
            // response arrives with processing code "380001".
            Request = isoMessage.sendCetakUlang(txtidpel.getText().toString(),userInfo.SELECTED_INDEX,userInfo.SELECTED_SUBINDEX,userInfo.LOKETID,userInfo.PASSWORD,"0",((MainActivity) getActivity()).GetPhoneID());
            activityCommunicator.passDataToActivity("CU#" + Request);
        } else if(view.getId() == R.id.btnManualAdvice) {
            // Manual advice sends the stored sub-item value as the amount and uses the inquiry
            // prefix, so its reply goes through the inquiry display branch.
            Request = isoMessage.sendAdvice(txtidpel.getText().toString(),userInfo.SELECTED_INDEX,userInfo.SELECTED_SUBINDEX,isoMessage.isoMenu.iSubItemValue[userInfo.SELECTED_INDEX][userInfo.SELECTED_SUBINDEX],userInfo.LOKETID,userInfo.PASSWORD,"0",((MainActivity) getActivity()).GetPhoneID());
            activityCommunicator.passDataToActivity("INQ#" + Request);
        }
    }

    @Override
    public void onClick() {
        HideKeyboard();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainMenuFragment frag = ((MainActivity) getActivity()).mainmenu_fragment;
                ((MainActivity) getActivity()).ShowFragment(frag,"TRANSAKSI");
            }
        });
    }


    /**
     * Builds receipt text from field 62: each "#" section becomes one receipt section beginning
     * with "#", whose fields, split on "|", are joined by newlines, or by commas for SMS and for
     * no printer with field 103 "11102". The first element of each split is skipped, and the
     * outlet name ends each section.
     */
    private String createStruk() {
        String strData="";
        if(!isoMessage.bitType_Response.Data[62].equals("")) {
            // The stripped text is written back into field 62, so the response itself no longer
            // holds those two fragments.
            isoMessage.bitType_Response.Data[62] = isoMessage.bitType_Response.Data[62].replace("BRIS", "").replace("BRI SYARIAH", "");
            String[] splitDataHeader = isoMessage.bitType_Response.Data[62].split("#");
            for (int i = 1; i < splitDataHeader.length; i++) {
                String[] splitDataDetail = splitDataHeader[i].replace("|", "#").split("#");
                String Data = "";
                for (int x = 1; x < splitDataDetail.length; x++) {
                    // Fields longer than 30 characters are either split at a token label or cut to
                    // their first 30 characters; shorter fields are kept whole, and blank fields
                    // are dropped.
                    if (splitDataDetail[x].length() > 30) {
                        // The label must follow other text (index above 0); the token after it
                        // moves to its own line, e.g. "NO STROOM/TOKEN : 1234" becomes the label,
                        // a line break, then "1234".
                        if (splitDataDetail[x].indexOf("STROOM/TOKEN : ") > 0) {
                            String token = splitDataDetail[x].substring(splitDataDetail[x].indexOf("STROOM/TOKEN : ") + "STROOM/TOKEN : ".length());
                            splitDataDetail[x] = "STROOM/TOKEN : \n" + token;
                            Data += "\n" + splitDataDetail[x];
                        } else if (splitDataDetail[x].length() > 30) {
                            splitDataDetail[x] = splitDataDetail[x].substring(0, 30);
                            if (!splitDataDetail[x].trim().equals("")) {
                                if (settingInfo.TYPE_PRINTER.equals("SMS")) {
                                    Data += "," + splitDataDetail[x];
                                } else if (settingInfo.TYPE_PRINTER.equals("NONE") && isoMessage.bitType_Response.Data[103].equals("11102")) {
                                    Data += "," + splitDataDetail[x];
                                } else {
                                    Data += "\n" + splitDataDetail[x];
                                }
                            }
                        } else {
                            if (!splitDataDetail[x].trim().equals("")) {
                                if (settingInfo.TYPE_PRINTER.equals("SMS")) {
                                    Data += "," + splitDataDetail[x];
                                } else {
                                    Data += "\n" + splitDataDetail[x];
                                }
                            }
                        }
                    } else {
                        if (!splitDataDetail[x].trim().equals("")) {
                            if (settingInfo.TYPE_PRINTER.equals("SMS")) {
                                Data += "," + splitDataDetail[x];
                            } else if (settingInfo.TYPE_PRINTER.equals("NONE") && isoMessage.bitType_Response.Data[103].equals("11102")) {
                                Data += "," + splitDataDetail[x];
                            } else {
                                Data += "\n" + splitDataDetail[x];
                            }
                        }

                    }
                }

                // Ending each section with the outlet name in capitals puts it on every receipt
                // copy printed.
                if (settingInfo.TYPE_PRINTER.equals("SMS")) {
                    Data += "," + userInfo.NAMA_LOKET.toUpperCase();
                } else if (settingInfo.TYPE_PRINTER.equals("NONE") && isoMessage.bitType_Response.Data[103].equals("11102")) {
                    Data += "," + userInfo.NAMA_LOKET.toUpperCase();
                } else {
                    Data += "\n" + userInfo.NAMA_LOKET.toUpperCase();
                }
                strData += "#" + Data;
            }
        }

        if(strData == null) {
            strData = "";
        }
        return strData;
    }

    private void HideKeyboard() {
        // Hides the soft keyboard attached to this fragment's window; called before requests and
        // picks so the keyboard does not cover the response area.
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


}
