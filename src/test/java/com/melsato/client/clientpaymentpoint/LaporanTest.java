/*
 * Checks the report screens against payments made earlier in the same test. report goes through
 * the main menu, fills the two dd-MM-yyyy date fields and the group spinner, presses process and
 * waits for the response fragment before reading its text. Every expected total is a sum of the
 * payments made above it. restart keeps what the switch stub recorded, so a second outlet's report
 * and the merchant report can be checked over both outlets.
 */
package com.melsato.client.clientpaymentpoint;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Reports over the payments the switch stub recorded. */
public class LaporanTest extends AppTestBase {

    private String report(String name, String from, String to) throws InterruptedException {
        return report(name, 0, from, to);
    }

    /** Group 0 is PER LOKET, 1 PER MERCHANT. */
    private String report(String name, int group, String from, String to) throws InterruptedException {
        ((NavigationView) view(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mainmenu, 0);
        idle();
        tapMenu(name);
        assertSame(activity.laporan_fragment, screen());
        type(R.id.dtTGL1, from);
        type(R.id.dtTGL2, to);
        ((Spinner) view(R.id.cmbGrup)).setSelection(group);
        click(R.id.btnProsesLaporan);
        // The reply arrives asynchronously. The wait therefore requires the response fragment to
        // be both on screen and resumed before lblResponse is read.
        waitFor(() -> screen() == activity.responseLaporan_fragment && activity.responseLaporan_fragment.isResumed());
        return text(R.id.lblResponse);
    }

    @Test
    public void eachReportTypeShowsTheRecordedPayments() throws Exception {
        start("NONE");
        signIn("LKT00001", "melati1");
        tapMenu("PLN PASCABAYAR");
        process("512345678901");
        // The first call is the inquiry and the second pays, so only one PLN payment of Rp 150.000
        // is recorded.
        process("512345678901");
        activity.onBackPressed();
        idle();
        tapMenu("PULSA TELKOMSEL");
        for (int i = 0; i < 20; i++) {
            // Numbers run from 081200000010 to 081200000029: 20 purchases at Rp 5.000, Rp 100.000
            // in all. With PLN that makes 21 transactions and Rp 250.000.
            process("0812000000" + (10 + i));
        }
        String today = activity.getTglSystem();

        String rekap = report("Laporan Rekap Transaksi", today, today);
        assertTrue(rekap, rekap.startsWith("LAPORAN REKAP TRANSAKSI\nTANGGAL : "));
        assertTrue(rekap, rekap.endsWith("\nLOKET : LOKET MELATI\nPLN PASCABAYAR LBR 1 RPTAG Rp 150.000\nPULSA TELKOMSEL LBR 20 RPTAG Rp 100.000\nTOTAL 21 TRANSAKSI Rp 250.000"));

        // 21 rows are longer than one message: the report comes in LOOP parts
        String daftar = report("Laporan Daftar Transaksi", today, today);
        // The 25 lines are the title, the date range, the outlet, one line for each of the 21
        // payments and the total.
        assertEquals(daftar, 25, daftar.split("\n").length);
        assertTrue(daftar, daftar.contains(" LKT00001 PLN PASCABAYAR 512345678901 Rp 150.000\n"));
        assertTrue(daftar, daftar.endsWith(" LKT00001 PULSA TELKOMSEL 081200000029 Rp 5.000\nTOTAL 21 TRANSAKSI Rp 250.000"));

        String rekon = report("Laporan Rekonsiliasi Transaksi", today, today);
        // Balances follow payment order. Rp 1.000.000 less 150.000 leaves 850.000, and the 20
        // purchases of 5.000 bring it to 750.000 at the last number.
        assertTrue(rekon, rekon.contains("\nSALDO AWAL : Rp 1.000.000\n"));
        assertTrue(rekon, rekon.contains(" PLN PASCABAYAR 512345678901 -Rp 150.000 SALDO Rp 850.000\n"));
        assertTrue(rekon, rekon.contains(" PULSA TELKOMSEL 081200000029 -Rp 5.000 SALDO Rp 750.000\n"));

        String none = report("Laporan Daftar Transaksi", "01-01-2020", "31-12-2020");
        // The typed dd-MM-yyyy dates come back in the header as yyyyMMdd. A range with no payments
        // gives only the header and a zero total.
        assertEquals("LAPORAN DAFTAR TRANSAKSI\nTANGGAL : 20200101 S/D 20201231\nLOKET : LOKET MELATI\nTOTAL 0 TRANSAKSI Rp 0", none);

        // another outlet of the same merchant: its own report, and the merchant's over both
        restart();
        signIn("LKT00002", "mawar22");
        tapMenu("PULSA TELKOMSEL");
        process("081299998888");
        assertTrue(report("Laporan Rekap Transaksi", today, today).endsWith("\nLOKET : LOKET MAWAR\nPULSA TELKOMSEL LBR 1 RPTAG Rp 5.000\nTOTAL 1 TRANSAKSI Rp 5.000"));
        String merchant = report("Laporan Rekap Transaksi", 1, today, today);
        // Group 1 sums both outlets. PLN stays at 1, and pulsa becomes 20 + 1 = 21 purchases worth
        // Rp 105.000, for 22 transactions and Rp 255.000.
        assertTrue(merchant, merchant.endsWith("\nPENGELOLA : PP SEJAHTERA\nPLN PASCABAYAR LBR 1 RPTAG Rp 150.000\nPULSA TELKOMSEL LBR 21 RPTAG Rp 105.000\nTOTAL 22 TRANSAKSI Rp 255.000"));
    }

    @Test
    public void reportPrintsOnlyToThePrinterAndClosesBackToTheForm() throws Exception {
        start("PRINTER");
        signIn("LKT00001", "melati1");
        String shown = report("Laporan Rekap Transaksi", "01-12-2026", "02-12-2026");
        click(R.id.btnCetakLaporan);
        assertEquals(shown + "\n\n\n", printed());

        activity.settingInfo.TYPE_PRINTER = "SMS";
        click(R.id.btnCetakLaporan);
        assertEquals("LAPORAN HANYA BISA DICETAK KE PRINTER", dialogMessage());
        click(R.id.btnCloseLaporan);
        assertSame(activity.laporan_fragment, screen());
    }

    @Test
    public void dateFieldsStartAtTodayAndTakeThePickedDay() throws Exception {
        start("NONE");
        signIn("LKT00001", "melati1");
        tapMenu("Laporan Rekap Transaksi");
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        assertEquals(today, text(R.id.dtTGL1));
        assertEquals(today, text(R.id.dtTGL2));

        EditText tgl1 = view(R.id.dtTGL1);
        tgl1.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 1 is written as 02. Only the touched field
        // changes.
        picker.updateDate(2026, 1, 3);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("03-02-2026", text(R.id.dtTGL1));
        assertEquals(today, text(R.id.dtTGL2));
    }
}
