/*
 * Opens the local SQLite database through SQLiteOpenHelper. A fresh install creates SETTING, keyed
 * by IP, and INBOX, whose four columns carry no declared types. A version bump only adds INBOX
 * where it is missing.
 */
package com.melsato.client.clientpaymentpoint.DatabaseClass;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ppob.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
     * file. onCreate runs only when the file does not exist yet.
     */
    private static final int DATABASE_VERSION = 4;

    public DataHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "create table SETTING(IP String primary key, PORT integer null, SERIAL String null, TYPE_PRINTER String null, PRINTER String null);";
        sqLiteDatabase.execSQL(sql);

        sql = "create table INBOX(TANGGAL,MSGFROM,PESAN,STATUS);";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // An upgrade only creates INBOX where it is missing; SETTING and its rows stay as they are.
        String sql = "create table if not exists INBOX(TANGGAL,MSGFROM,PESAN,STATUS);";
        sqLiteDatabase.execSQL(sql);
    }

}
