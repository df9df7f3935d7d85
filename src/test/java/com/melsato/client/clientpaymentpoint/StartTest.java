/*
 * Covers the app around sign-in: what start loads from the SETTING row, and the settings form with
 * its port check and its reload after restart. It also covers the password-visible checkbox and
 * the contact intents on the login screen. Once signed in, it checks that the drawer opens each
 * screen. The drawer stays locked and the toolbar hidden until sign-in. The bonded Bluetooth
 * devices are emptied partway through to show that settings still save without a paired printer.
 */
package com.melsato.client.clientpaymentpoint;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.melsato.client.clientpaymentpoint.Fragment.DepositFragment;
import com.melsato.client.clientpaymentpoint.Fragment.GantiPassword_Fragment;
import com.melsato.client.clientpaymentpoint.Fragment.Inbox_Fragment;
import com.melsato.client.clientpaymentpoint.Fragment.MainMenuFragment;
import com.melsato.client.clientpaymentpoint.Fragment.Setting_Fragment;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, settings, the login screen and navigation. */
public class StartTest extends AppTestBase {

    @Test
    public void startLoadsTheSettingRowAndShowsTheLockedLoginScreen() throws Exception {
        // The argument to start ends up in TYPE_PRINTER and the port is the switch stub's. A fresh
        // install has no inbox rows and opens on the locked login screen.
        start("SMS");
        assertEquals("SMS", activity.settingInfo.TYPE_PRINTER);
        assertEquals(String.valueOf(host.switchStub.getPort()), activity.settingInfo.PORTADDRESS);
        assertEquals(0, activity.db.rawQuery("SELECT * FROM INBOX", null).getCount());
        assertSame(activity.login_fragment, screen());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        activity.tcpClient.stopClient();
    }

    @Test
    public void settingsNeedAPortAreSavedAndShownAgain() throws Exception {
        start("NONE");
        click(R.id.lblToSetting);
        assertSame(activity.setting_fragment, screen());
        assertEquals(String.valueOf(host.switchStub.getPort()), text(R.id.txtPORTSERVER));
        assertEquals("PRINTER-58", ((Spinner) view(R.id.cmbPRINTER)).getSelectedItem());

        type(R.id.txtPORTSERVER, "");
        click(R.id.btnSIMPANSETTING);
        // An empty port is refused and the form stays open.
        assertEquals("PORT ADDRESS HARUS DIISI", dialogMessage());
        assertSame(activity.setting_fragment, screen());

        type(R.id.txtPORTSERVER, "7001");
        ((Spinner) view(R.id.cmbTYPEPRINTER)).setSelection(1);
        click(R.id.btnSIMPANSETTING);
        assertEquals("KONFIGURASI TERSIMPAN", dialogMessage());
        assertSame(activity.login_fragment, screen());
        // Saving with type PRINTER returns to the login screen with the Bluetooth socket
        // connected.
        assertTrue(activity.mmSocket.isConnected());

        // with no printer paired, saving still keeps the settings
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        click(R.id.lblToSetting);
        assertEquals("7001", text(R.id.txtPORTSERVER));
        assertEquals("PRINTER", ((Spinner) view(R.id.cmbTYPEPRINTER)).getSelectedItem());
        assertEquals("PRINTER", activity.settingInfo.TYPE_PRINTER);
        // With no bonded devices the printer spinner is empty. The save below still reports
        // success, and the SMS choice survives restart.
        assertEquals(0, ((Spinner) view(R.id.cmbPRINTER)).getCount());
        ((Spinner) view(R.id.cmbTYPEPRINTER)).setSelection(2);
        click(R.id.btnSIMPANSETTING);
        assertEquals("KONFIGURASI TERSIMPAN", dialogMessage());
        restart();
        click(R.id.lblToSetting);
        assertEquals("7001", text(R.id.txtPORTSERVER));
        assertEquals("SMS", ((Spinner) view(R.id.cmbTYPEPRINTER)).getSelectedItem());
        assertEquals("SMS", activity.settingInfo.TYPE_PRINTER);
    }

    @Test
    public void loginScreenShowsThePasswordAndStartsTheContactIntents() throws Exception {
        start("NONE");
        EditText password = view(R.id.txtPassword);
        click(R.id.chkPasswordVisible);
        assertNull(password.getTransformationMethod());
        // Visible mode clears the transformation method and switches to the visible-password input
        // variation. Unchecking restores both.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        click(R.id.chkPasswordVisible);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());

        click(R.id.lblCall);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + Uri.encode(activity.getString(R.string.action_call)), call.getDataString());
        click(R.id.lblWeb);
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        click(R.id.lblEmail);
        // The email intent is started through a chooser, so the real intent is read from its
        // EXTRA_INTENT extra.
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{activity.getString(R.string.action_email)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void drawerOpensEveryScreenAndBackLeavesATransaction() throws Exception {
        start("NONE");
        signIn("LKT00001", "melati1");
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawer.getDrawerLockMode(GravityCompat.START));
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());

        NavigationView nav = view(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_deposit, 0);
        // The deposit screen counts as ready only once its bank spinner has items.
        waitFor(() -> screen() instanceof DepositFragment && ((Spinner) view(R.id.cmbBank)).getCount() > 0);
        // Each pair is a drawer item id and the fragment class it should show. The last pair is
        // the main menu, so tapMenu works afterwards.
        Object[][] items = {{R.id.nav_inbox, Inbox_Fragment.class}, {R.id.nav_gantipassword, GantiPassword_Fragment.class},
                {R.id.nav_setting, Setting_Fragment.class}, {R.id.nav_mainmenu, MainMenuFragment.class}};
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((Integer) item[0], 0);
            idle();
            assertEquals(item[1], screen().getClass());
        }

        tapMenu("PLN PASCABAYAR");
        assertSame(activity.transaksiFragment, screen());
        // Back from a transaction screen returns to the main menu.
        activity.onBackPressed();
        idle();
        assertSame(activity.mainmenu_fragment, screen());
    }
}
