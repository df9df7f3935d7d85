/*
 * Lists the messages stored in the INBOX table of MainActivity's database, newest first by
 * TANGGAL. It copies each row into parallel lists that share an index and hands those lists to
 * CustomInboxListAdapter. The query runs once, each time the view is created.
 */
package com.melsato.client.clientpaymentpoint.Fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melsato.client.clientpaymentpoint.CustomClass.CustomInboxListAdapter;
import com.melsato.client.clientpaymentpoint.MainActivity;
import com.melsato.client.clientpaymentpoint.R;

import java.util.ArrayList;

public class Inbox_Fragment extends Fragment {
    SQLiteDatabase db;
    View v;
    /**
     * The five lists are index-aligned, so entry i of each list describes the same row.
     */
    public ArrayList<String> ID = new ArrayList<String>();
    public ArrayList<String> Tanggal = new ArrayList<String>();
    public ArrayList<String> Pesan = new ArrayList<String>();
    public ArrayList<String> From = new ArrayList<String>();
    public ArrayList<Integer> Status = new ArrayList<>();

    public Inbox_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_inbox, container, false);

        db = ((MainActivity) getActivity()).db;

        // TANGGAL is ordered as stored, so a text column sorts by character rather than by
        // calendar order.
        Cursor cursor = db.rawQuery("SELECT TANGGAL,MSGFROM,PESAN,STATUS FROM INBOX ORDER BY TANGGAL DESC", null);
        // The lists are cleared each time, so an empty table shows an empty inbox.
        ID.clear();
        Tanggal.clear();
        Pesan.clear();
        From.clear();
        Status.clear();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            for (int i = 0; i < cursor.getCount(); i++) {
                // ID holds the row's position in this query ("0", "1", …), not a key from the
                // table.
                ID.add(String.valueOf(i));
                Tanggal.add(cursor.getString(0));
                From.add(cursor.getString(1));
                Pesan.add(cursor.getString(2));
                // STATUS must be numeric text. A null or non-numeric value makes parseInt throw
                // NumberFormatException, and the view is not built.
                Status.add(Integer.parseInt(cursor.getString(3)));
                cursor.moveToNext();
            }
        }
        cursor.close();

        ListView list = (ListView) v.findViewById(R.id.lstInbox);
        // The adapter gets these same list objects, so refilling the lists changes what it shows.
        CustomInboxListAdapter adapter = new CustomInboxListAdapter(getActivity(), ID,Tanggal,Pesan,From,Status);
        list.setAdapter(adapter);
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

}
