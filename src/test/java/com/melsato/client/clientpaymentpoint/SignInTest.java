/*
 * Signs in against the switch stub three times: first with a port nobody listens on, then with a
 * wrong password, then correctly. After the good sign-in it checks the outlet data, both product
 * menus and the session cipher that the reply leaves on activity. The second test changes the
 * password step by step. It then restarts and checks that only the new password is accepted.
 */
package com.melsato.client.clientpaymentpoint;

import com.melsato.client.clientpaymentpoint.IsoClass.EnkripsiIso;
import com.melsato.client.clientpaymentpoint.IsoClass.IsoMenu;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Sign-in and password change against the switch stub. */
public class SignInTest extends AppTestBase {

    @Test
    public void signInShowsTheOutletsProductsOrTheSwitchsReason() throws Exception {
        start("NONE");
        int closed;
        try (ServerSocket free = new ServerSocket(0)) {
            // Binding to port 0 takes a free port. Closing the socket at the end of the try leaves
            // that port with no listener, so connecting to it fails.
            closed = free.getLocalPort();
        }
        activity.db.execSQL("update SETTING set PORT=?", new Object[]{closed});
        type(R.id.txtUsername, "LKT00002");
        click(R.id.btnLogin);
        assertTrue(dialogMessage().startsWith("Err: Server tidak dapat terkoneksi"));

        activity.db.execSQL("update SETTING set PORT=?", new Object[]{host.switchStub.getPort()});
        // The username typed above stays in its field, so only the password is set here.
        type(R.id.txtPassword, "salah");
        click(R.id.btnLogin);
        assertEquals("PASSWORD SALAH", dialogMessage());
        assertSame(activity.login_fragment, screen());

        signIn("LKT00002", "mawar22");
        assertEquals("LOKET MAWAR", activity.userInfo.NAMA_LOKET);
        assertEquals("PP SEJAHTERA", activity.userInfo.NMAPJ);
        assertEquals(30000.0, activity.userInfo.SALDO, 0);
        IsoMenu menu = activity.isoMessage.isoMenu;
        assertEquals(Arrays.asList("PLN PASCABAYAR", "TELKOM", "PDAM KOTA", "BPJS KESEHATAN", "TV KABEL", "ANGSURAN KREDIT",
                "INTERNET RUMAH"), menu.PembayaraniNamaMenu);
        // The catalogue is longer than one message: its tail came in a LOOP part
        assertEquals(Arrays.asList("PULSA TELKOMSEL", "PULSA XL", "PULSA INDOSAT", "TOKEN LISTRIK", "PAKET DATA"), menu.PembelianiNamaMenu);
        int paketData = menu.getMenuIndex("PAKET DATA");
        assertEquals("10GB", menu.iSubItemName[paketData][2]);
        assertEquals("90000", menu.iSubItemValue[paketData][2]);

        // a session key whose cipher start value is under 250 gets back what it encrypted
        EnkripsiIso cipher = activity.isoMessage.enkripsiIso;
        assertEquals("0810", cipher.DecryptMessage(cipher.EncryptMessage("0810", "12"), "12"));
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndTakesEffect() throws Exception {
        start("NONE");
        signIn("LKT00001", "melati1");
        ((android.support.design.widget.NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gantipassword, 0);
        idle();
        type(R.id.txtPasswordLama, "melati1");
        type(R.id.txtPasswordBaru, "baru123");
        type(R.id.txtConfirm, "baru124");
        click(R.id.btnSimpan);
        // A mismatched new and confirm password is refused before anything else. Field values stay
        // between clicks, so each later step retypes only the field it changes.
        assertEquals("Password Baru tidak sama dengan Confirm Password", dialogMessage());

        type(R.id.txtPasswordLama, "keliru");
        type(R.id.txtConfirm, "baru123");
        click(R.id.btnSimpan);
        assertEquals("PASSWORD SALAH", dialogMessage());

        type(R.id.txtPasswordLama, "melati1");
        click(R.id.btnSimpan);
        assertEquals("PASSWORD BERHASIL DIUBAH", dialogMessage());
        assertEquals("baru123", activity.userInfo.PASSWORD);

        restart();
        type(R.id.txtUsername, "LKT00001");
        type(R.id.txtPassword, "melati1");
        click(R.id.btnLogin);
        // After restart the old password is refused, so the change outlives the session.
        assertEquals("PASSWORD SALAH", dialogMessage());
        signIn("LKT00001", "baru123");
    }
}
