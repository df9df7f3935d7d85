package com.melsato.client.clientpaymentpoint.CustomClass;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * One line of text per item, for the menu lists and the reprint list.
 */
public class ListPageAdapter extends ArrayAdapter<String> {
    public ListPageAdapter(Context context, ArrayList<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
