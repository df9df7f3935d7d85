package com.melsato.client.clientpaymentpoint;

import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melsato.client.clientpaymentpoint.DatabaseClass.DataHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Push receiver: stores each message as an unread INBOX row and keeps the push token, which
 * MainActivity gives userInfo.TOKENID at sign-in.
 */
public class PushMessagingService extends FirebaseMessagingService {
    public static final String PREFS = "FCM";

    @Override
    public void onNewToken(String token) {
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putString("TOKENID", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String pesan = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : remoteMessage.getData().get("message");
        SQLiteDatabase db = new DataHelper(this).getWritableDatabase();
        // TANGGAL sorts as text in time order
        db.execSQL("insert into INBOX(TANGGAL,MSGFROM,PESAN,STATUS) values(?,?,?,?)",
                new Object[]{new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()), remoteMessage.getFrom(), pesan, "0"});
        db.close();
    }
}
