/*
 * Exercises the registration form, deposit tickets and the push token through the real activity
 * against the API stub, with Robolectric running the UI. Each test starts the app through
 * AppTestBase and acts through its views. It waits on the main looper for HTTP replies before
 * checking spinners, dialogs, printer output and shared intents.
 */
package com.melsato.client.clientpaymentpoint;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.Spinner;

import com.melsato.client.clientpaymentpoint.Fragment.DaftarFragment;
import com.melsato.client.clientpaymentpoint.Fragment.DepositFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration, deposit tickets and the push token against the API stub. */
public class ApiTest extends AppTestBase {

    /**
     * Reads a spinner's adapter contents in order, for comparison with the expected lists.
     */
    private List<Object> items(int spinner) {
        Spinner s = view(spinner);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < s.getCount(); i++) items.add(s.getItemAtPosition(i));
        return items;
    }

    @Test
    public void registrationLoadsEachRegionLevelAndSendsTheForm() throws Exception {
        start("NONE");
        click(R.id.btnDaftar);
        assertTrue(screen() instanceof DaftarFragment);
        // Waits for the lowest region level; the assertions below expect the levels above it to be
        // filled by then.
        waitFor(() -> items(R.id.cmbKelurahan).size() > 0);
        assertEquals(Arrays.asList("DKI JAKARTA", "JAWA BARAT"), items(R.id.cmbPropinsi));
        assertEquals(Arrays.asList("JAKARTA SELATAN", "JAKARTA BARAT"), items(R.id.cmbKota));
        assertEquals(Arrays.asList("TEBET", "SETIABUDI"), items(R.id.cmbKecamatan));
        assertEquals(Arrays.asList("MANGGARAI", "BUKIT DURI"), items(R.id.cmbKelurahan));

        ((Spinner) view(R.id.cmbPropinsi)).setSelection(1);
        // Picking the second province must reload the levels below it. Waiting for the loading
        // dialog to close as well keeps the next assertions from reading the lists mid-reload.
        waitFor(() -> items(R.id.cmbKelurahan).contains("DAGO") && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList("KOTA BANDUNG"), items(R.id.cmbKota));
        assertEquals(Arrays.asList("COBLONG"), items(R.id.cmbKecamatan));
        assertEquals(Arrays.asList("DAGO", "LEBAK SILIWANGI"), items(R.id.cmbKelurahan));

        type(R.id.txtPemilik, "Rina");
        type(R.id.txtAlamat, "Jl. Dago 1");
        type(R.id.txtTlp, "0222501234");
        // Only owner, address and phone are filled, so the form reports the missing NAMAPP field.
        click(R.id.btnRegister);
        assertEquals("DATA BELUM LENGKAP: NAMAPP", dialogMessage());
        type(R.id.txtNamaLoket, "Loket Dago");
        click(R.id.btnRegister);
        // Once every field is set, the stub's registration reply is shown.
        assertEquals("PENDAFTARAN LOKET DAGO DITERIMA, NOMOR REGISTRASI REG0001", dialogMessage());
    }

    @Test
    public void depositTicketIsShownAndPrintedOrShared() throws Exception {
        // PRINTER sends tickets to the Bluetooth printer that start sets up.
        start("PRINTER");
        signIn("LKT00001", "melati1");
        NavigationView nav = view(R.id.nav_view);
        // Opens the deposit screen through the drawer menu, as a tap would.
        nav.getMenu().performIdentifierAction(R.id.nav_deposit, 0);
        waitFor(() -> screen() instanceof DepositFragment && items(R.id.cmbBank).size() > 0);
        assertEquals(Arrays.asList("BANK CENTRAL ASIA", "BANK RAKYAT INDONESIA", "BANK MANDIRI"), items(R.id.cmbBank));
        assertEquals("LKT00", text(R.id.txtKodeLoket));

        ((Spinner) view(R.id.cmbBank)).setSelection(2);
        type(R.id.txtNominalSetor, "500000");
        click(R.id.btnRequestTiket);
        assertEquals("TIKET SETOR TKT00001 DIBUAT", dialogMessage());
        // Print appends three line feeds, hence the trailing \n\n\n.
        assertEquals("TIKET SETOR TKT00001\nLOKET : LKT00\nBANK : BANK MANDIRI\nNOMINAL : RP 500000\n\n\n", printed());

        // With no printer type, the ticket is shared instead of printed.
        activity.settingInfo.TYPE_PRINTER = "NONE";
        click(R.id.btnRequestTiket);
        assertEquals("TIKET SETOR TKT00002 DIBUAT", dialogMessage());
        // ShareStruk wraps the send intent in a chooser, so the text sits inside EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("TIKET SETOR TKT00002\n"));
    }

    @Test
    public void pushTokenReceivedBeforeSignInIsSentToTheApi() throws Exception {
        start("NONE");
        // The token arrives before sign-in; SignIn reads it from the shared preferences the
        // service wrote.
        Robolectric.setupService(PushMessagingService.class).onNewToken("token-abc-123");
        signIn("LKT00001", "melati1");
        // The upload is asynchronous, so the test waits for the stub to record it.
        waitFor(() -> host.apiStub.tokens.containsKey("LKT00001"));
        assertEquals("token-abc-123", host.apiStub.tokens.get("LKT00001"));
        assertEquals("token-abc-123", activity.userInfo.TOKENID);
    }

    @Test
    public void unreachableApiClosesTheLoadingDialogAndSaysSoAndTheFormsAskForTheirLists() throws Exception {
        start("NONE");
        // Closing the stub makes every API request fail, which drives
        // ScreenResponseHandler.onFailure.
        host.apiStub.close();
        click(R.id.btnDaftar);
        assertTrue(dialogMessage().startsWith("Err: "));
        // The first dialog shown is the ProgressDialog from HttpGetRequest, and onFailure must
        // have dismissed it.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
        click(R.id.btnRegister);
        // With no regions loaded, the form refuses to register.
        assertEquals("WILAYAH HARUS DIPILIH", dialogMessage());

        // The restart keeps the same stubs, so the API is still down for the deposit screen.
        restart();
        signIn("LKT00001", "melati1");
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_deposit, 0);
        assertTrue(dialogMessage().startsWith("Err: "));
        click(R.id.btnRequestTiket);
        assertEquals("BANK HARUS DIPILIH", dialogMessage());
    }
}
