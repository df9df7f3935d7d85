/*
 * Plants a database file at version 3 with one INBOX row before the app starts, signs in, then
 * feeds two messages straight into PushMessagingService.onMessageReceived. It reopens the inbox
 * afterwards to check the order, the sender, the text and the bold style of the rows. The inbox is
 * opened once before the messages arrive and once after them. row builds a fresh adapter view for
 * each field it reads.
 */
package com.melsato.client.clientpaymentpoint;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

/** Push messages land in INBOX, kept from an older database, and show in the inbox, newest first. */
public class InboxTest extends AppTestBase {

    private ListView openInbox() {
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_inbox, 0);
        idle();
        return view(R.id.lstInbox);
    }

    private String row(ListView list, int position, int field) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(field)).getText().toString();
    }

    @Test
    public void receivedMessagesShowNewestFirstWithSenderAndText() throws Exception {
        // an install of database version 3 already has INBOX, with a message in it
        File file = RuntimeEnvironment.getApplication().getDatabasePath("ppob.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table SETTING(IP String primary key, PORT integer null, SERIAL String null, TYPE_PRINTER String null, PRINTER String null)");
        old.execSQL("create table INBOX(TANGGAL,MSGFROM,PESAN,STATUS)");
        old.execSQL("insert into INBOX values('2026-01-02 08:00:00.000', 'admin', 'Selamat tahun baru', '1')");
        // The file is stamped version 3, so the app meets an existing database at that version
        // instead of an empty one. The count of 1 after sign-in checks that the old row is kept.
        old.setVersion(3);
        old.close();
        start("NONE");
        signIn("LKT00001", "melati1");
        assertEquals(1, openInbox().getCount());

        PushMessagingService service = Robolectric.setupService(PushMessagingService.class);
        Bundle data = new Bundle();
        data.putString("from", "/topics/promo");
        data.putString("message", "Promo pulsa akhir tahun");
        service.onMessageReceived(new RemoteMessage(data));
        // The short pause gives the second message a later receive time than the first. Newest
        // first, that puts the notification at position 0, the data message at 1 and the planted
        // row at 2.
        Thread.sleep(5);
        Bundle notification = new Bundle();
        notification.putString("from", "admin");
        // With gcm.n.e set, RemoteMessage treats the bundle as a notification message whose text
        // is gcm.n.body. The first message instead carries its text in the data key message.
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.body", "Server libur tanggal 25");
        service.onMessageReceived(new RemoteMessage(notification));

        ListView list = openInbox();
        assertEquals(3, list.getCount());
        assertEquals("Selamat tahun baru", row(list, 2, R.id.lblPesan));
        assertEquals("admin", row(list, 0, R.id.lblFrom));
        assertEquals("Server libur tanggal 25", row(list, 0, R.id.lblPesan));
        assertEquals("/topics/promo", row(list, 1, R.id.lblFrom));
        assertEquals("Promo pulsa akhir tahun", row(list, 1, R.id.lblPesan));
        TextView unread = list.getAdapter().getView(1, null, list).findViewById(R.id.lblPesan);
        assertEquals(Typeface.BOLD, unread.getTypeface().getStyle());
    }
}
