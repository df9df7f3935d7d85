/*
 * Runs each kind of transaction against the switch stub and checks where the receipt goes, which
 * depends on TYPE_PRINTER. PRINTER sends it to the printer stream, SMS sends it to a typed number,
 * and NONE offers it through a share chooser; the tests switch the type between steps. Several
 * products need two process calls: the first shows the bill or a confirmation and the second pays.
 * Saldo, receipt references and the transactions that manual advice and reprint look up all carry
 * over from earlier steps of the same test.
 */
package com.melsato.client.clientpaymentpoint;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.melsato.client.clientpaymentpoint.Fragment.CetakUlang;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inquiry, payment, purchase, advice and reprint, and where their receipts go. */
public class TransaksiTest extends AppTestBase {

    private String response() {
        return text(R.id.txtResponse);
    }

    /** The last SMS as "number:text", sent whole or in parts. */
    private String lastSms() {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // Multipart parameters are read first, and their parts are joined with no separator. A
        // receipt split over several SMS therefore compares as one text.
        if (sms.getLastSentMultipartTextMessageParams() != null) {
            ShadowSmsManager.TextMultipartParams parts = sms.getLastSentMultipartTextMessageParams();
            return parts.getDestinationAddress() + ":" + String.join("", parts.getParts());
        }
        return sms.getLastSentTextMessageParams().getDestinationAddress() + ":" + sms.getLastSentTextMessageParams().getText();
    }

    @Test
    public void postpaidBillIsInquiredThenPaidPrintedAndSaved() throws Exception {
        start("PRINTER");
        signIn("LKT00001", "melati1");
        tapMenu("PLN PASCABAYAR");
        assertEquals("CEK TRANSAKSI", text(R.id.btnProses));

        // An unknown IDPEL gives the not-found text and leaves the form in inquiry mode.
        process("999999999999");
        assertEquals("IDPEL 999999999999 TIDAK DITEMUKAN", response());
        assertEquals("CEK TRANSAKSI", text(R.id.btnProses));

        process("512345678901");
        assertTrue(response().contains("NAMA : BUDI SANTOSO\nPERIODE : DES 2026\nTAGIHAN : Rp 150.000"));
        // After a good inquiry the button reads BAYAR, so the next call pays and the label returns
        // to CEK TRANSAKSI.
        assertEquals("BAYAR", text(R.id.btnProses));

        process("512345678901");
        assertTrue(response().contains("JUMLAH : Rp 150.000"));
        assertEquals("CEK TRANSAKSI", text(R.id.btnProses));
        String printed = printed();
        assertTrue(printed.startsWith("\nTANGGAL : "));
        assertTrue(printed.contains("\nIDPEL : 512345678901\nNAMA : BUDI SANTOSO\nPERIODE : DES 2026\nJUMLAH : Rp 150.000\nLOKET MELATI"));
        // Exactly one receipt file for this payment is kept in the files directory. Its name
        // starts with Struk_ and ends with the IDPEL.
        File[] saved = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("Struk_") && name.endsWith("_512345678901.txt"));
        assertEquals(1, saved.length);
        assertTrue(new String(Files.readAllBytes(saved[0].toPath())).contains("JUMLAH : Rp 150.000"));
    }

    @Test
    public void receiptGoesBySmsToTheTypedNumberOrIsShared() throws Exception {
        start("SMS");
        signIn("LKT00001", "melati1");
        tapMenu("TELKOM");
        type(R.id.txtNoHP, "081299990000");
        process("0215550123456");
        process("0215550123456");
        // With type SMS the receipt goes to the number in txtNoHP. Its lines are joined by commas
        // behind a leading #.
        assertTrue(lastSms(), lastSms().startsWith("081299990000:#,TANGGAL : "));
        assertTrue(lastSms().endsWith(",NAMA : TOKO MAJU JAYA,PERIODE : DES 2026,JUMLAH : Rp 320.000,LOKET MELATI"));

        activity.settingInfo.TYPE_PRINTER = "NONE";
        activity.onBackPressed();
        idle();
        tapMenu("PDAM KOTA");
        process("1234567890");
        process("1234567890");
        // With type NONE the receipt text is offered through a chooser wrapping an ACTION_SEND
        // intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\nNAMA : AHMAD FAUZI\nPERIODE : NOV 2026\nJUMLAH : Rp 87.000\nLOKET MELATI"));
    }

    @Test
    public void prepaidPurchaseFollowsTheChosenDenominationAndNeedsSaldo() throws Exception {
        start("PRINTER");
        signIn("LKT00002", "mawar22");
        tapMenu("PULSA TELKOMSEL");
        assertEquals("BAYAR", text(R.id.btnProses));
        Spinner values = view(R.id.cmbValue);
        assertEquals(5, values.getCount());
        values.setSelection(2);
        // The denomination spinner fills txtNominal with comma grouping. The receipt writes
        // amounts with dots.
        waitFor(() -> text(R.id.txtNominal).equals("25,000"));

        process("081234567890");
        assertTrue(printed().contains("\nIDPEL : 081234567890\nJUMLAH : Rp 25.000\nLOKET MAWAR"));
        assertEquals("BAYAR", text(R.id.btnProses));

        values.setSelection(4);
        waitFor(() -> view(R.id.txtNominal).isEnabled());
        type(R.id.txtNominal, "4000");
        process("081234567890");
        assertTrue(printed().contains("\nJUMLAH : Rp 4.000\n"));

        values.setSelection(2);
        waitFor(() -> text(R.id.txtNominal).equals("25,000"));
        process("081234567890");
        // This outlet signs in with Rp 30.000. After Rp 25.000 and Rp 4.000 it holds Rp 1.000, too
        // little for another 25.000.
        assertEquals("SALDO TIDAK MENCUKUPI, SALDO Rp 1.000", response());

        // a product with fewer denominations opens on its first one
        values.setSelection(4);
        // Position 4 is left selected before switching products. The check below therefore shows
        // PULSA XL opening on its first denomination, not on the old position.
        idle();
        activity.onBackPressed();
        idle();
        tapMenu("PULSA XL");
        assertEquals("5,000", text(R.id.txtNominal));
    }

    @Test
    public void manualAdviceReturnsThePaidReceiptOrTheRefusal() throws Exception {
        start("PRINTER");
        signIn("LKT00001", "melati1");
        tapMenu("PULSA XL");
        type(R.id.txtIDPEL, "087700001111");
        click(R.id.btnManualAdvice);
        waitFor(() -> !response().isEmpty());
        assertEquals("TIDAK ADA TRANSAKSI UNTUK IDPEL 087700001111", response());

        ((Spinner) view(R.id.cmbValue)).setSelection(1);
        waitFor(() -> text(R.id.txtNominal).equals("10,000"));
        process("087700001111");
        // The first call only shows a confirmation ending with product and number. The second call
        // pays and prints.
        assertTrue(response(), response().endsWith("PRODUK : PULSA XL\nNOMOR : 087700001111"));
        process("087700001111");
        String paid = printed();
        assertTrue(paid.contains("JUMLAH : Rp 10.000"));

        type(R.id.txtIDPEL, "087700001111");
        click(R.id.btnManualAdvice);
        // The advice reply is recognised by a parsed response starting with 0230 and by the
        // confirmation text, which contains HARGA, having been replaced. The next wait is for
        // bytes at the printer socket. After that, the reprinted receipt must equal the paid one.
        waitFor(() -> activity.isoMessage.bitType_Response.Data[0].startsWith("0230") && !response().contains("HARGA"));
        waitFor(() -> {
            try {
                return shadowOf(activity.mmSocket).getOutputStreamSink().available() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(paid, printed());
    }

    @Test
    public void reprintListsTheReceiptsOfTheIdpelAndSendsTheChosenOne() throws Exception {
        start("PRINTER");
        signIn("LKT00001", "melati1");
        tapMenu("TOKEN LISTRIK");
        List<String> tokens = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            process("14012345678");
            String printed = printed();
            // Each token receipt shows 20 digits in five groups of four. The tokens are collected
            // in purchase order so that reprints can be matched to them.
            Matcher token = Pattern.compile("\nIDPEL : 14012345678\nSTROOM/TOKEN : \n((\\d{4} ){4}\\d{4})\nJUMLAH : Rp 20.000\n").matcher(printed);
            assertTrue(printed, token.find());
            tokens.add(token.group(1));
        }
        assertNotEquals(tokens.get(0), tokens.get(1));
        type(R.id.txtIDPEL, "14012345678");
        click(R.id.btnCetakUlang);
        waitFor(() -> screen() instanceof CetakUlang);
        assertSame(activity.cetakUlang, screen());
        // ten receipts are longer than one message: they come in LOOP parts
        ListView list = view(R.id.lstCU);
        // The ten receipts for this IDPEL are listed in purchase order, so position 1 is REF
        // 00000002.
        assertEquals(10, list.getCount());
        assertEquals("STRUK TOKEN LISTRIK", list.getItemAtPosition(9));

        list.performItemClick(null, 1, 1);
        String printed = printed();
        assertTrue(printed, printed.contains("REF : 00000002\nIDPEL : 14012345678\nSTROOM/TOKEN : \n" + tokens.get(1) + "\nJUMLAH : Rp 20.000"));

        activity.settingInfo.TYPE_PRINTER = "SMS";
        list.performItemClick(null, 0, 0);
        idle();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.txtSaveKol)).setText(" 081311112222 ");
        ((android.support.v7.app.AlertDialog) ask).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // With type SMS a dialog asks for the number. The spaces typed around it do not reach the
        // destination.
        assertTrue(lastSms(), lastSms().startsWith("081311112222:,TANGGAL : "));
        assertTrue(lastSms().contains(",REF : 00000001,IDPEL : 14012345678\nSTROOM/TOKEN : \n" + tokens.get(0) + ","));

        activity.settingInfo.TYPE_PRINTER = "NONE";
        list.performItemClick(null, 0, 0);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\nREF : 00000001\n"));
    }

    @Test
    public void settingTestPrintReachesThePrinterOrSaysItIsMissing() throws Exception {
        start("PRINTER");
        // The bonded devices are kept so they can be restored after the missing-printer case.
        Set<BluetoothDevice> bonded = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.emptySet());
        click(R.id.lblToSetting);
        click(R.id.btnTestPrint);
        assertEquals("PRINTER PRINTER-58 TIDAK TERHUBUNG", dialogMessage());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        click(R.id.btnTestPrint);
        // Once the devices are back, the test text reaches the printer followed by three newlines.
        assertEquals("TESTING PTINTER SUKSES\n\n\n", printed());
    }
}
