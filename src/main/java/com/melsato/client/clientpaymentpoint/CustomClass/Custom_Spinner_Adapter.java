package com.melsato.client.clientpaymentpoint.CustomClass;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The Setting screen's spinners: one line of text per item.
 */
public class Custom_Spinner_Adapter extends ArrayAdapter<String> {
    public Custom_Spinner_Adapter(Context context, ArrayList<String> items) {
        super(context, android.R.layout.simple_spinner_dropdown_item, items);
    }
}
