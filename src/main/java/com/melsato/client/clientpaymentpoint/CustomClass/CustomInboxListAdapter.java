/*
 * Builds each inbox row from parallel lists. The ID list given to the superclass sets the row
 * count, and Tanggal, From, Pesan and Status are read at the same position, so each of them must
 * be at least as long as ID. A row view is inflated once and then reused when the list recycles
 * it.
 */
package com.melsato.client.clientpaymentpoint.CustomClass;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melsato.client.clientpaymentpoint.R;

import java.util.ArrayList;

/**
 * INBOX rows: date, sender and message; an unread message (STATUS 0) shows in bold.
 */
public class CustomInboxListAdapter extends ArrayAdapter<String> {
    private Activity context;
    private ArrayList<String> Tanggal, Pesan, From;
    private ArrayList<Integer> Status;

    public CustomInboxListAdapter(Activity context, ArrayList<String> ID, ArrayList<String> Tanggal, ArrayList<String> Pesan, ArrayList<String> From, ArrayList<Integer> Status) {
        super(context, R.layout.inbox_row, ID);
        this.context = context;
        this.Tanggal = Tanggal;
        this.Pesan = Pesan;
        this.From = From;
        this.Status = Status;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // The Activity is kept as context because its layout inflater builds new rows.
            view = context.getLayoutInflater().inflate(R.layout.inbox_row, parent, false);
        }
        ((TextView) view.findViewById(R.id.lblTanggal)).setText(Tanggal.get(position));
        ((TextView) view.findViewById(R.id.lblFrom)).setText(From.get(position));
        TextView lblPesan = (TextView) view.findViewById(R.id.lblPesan);
        lblPesan.setText(Pesan.get(position));
        // The typeface is set on every call, both ways, because a recycled view that last showed
        // an unread row would otherwise stay bold.
        lblPesan.setTypeface(null, Status.get(position) == 0 ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
