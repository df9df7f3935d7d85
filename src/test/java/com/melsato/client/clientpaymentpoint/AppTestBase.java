package com.melsato.client.clientpaymentpoint;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.Host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the real screens against the stubs, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public Host host = new Host();
    protected MainActivity activity;

    /** Starts the app with one bonded Bluetooth printer named PRINTER-58. */
    protected MainActivity start(String typePrinter) throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("PRINTER-58");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        activity = host.start(typePrinter, "PRINTER-58");
        idle();
        return activity;
    }

    /** Starts the app again, as a user would, on the same database and stubs. */
    protected void restart() {
        activity = host.launch();
        idle();
    }

    /** Moves through the main menu's tabs to the list holding this entry and taps it. */
    protected void tapMenu(String name) {
        ViewPager pager = view(R.id.pager);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            idle();
            for (int i = 0; i < pager.getChildCount(); i++) {
                ListView list = (ListView) pager.getChildAt(i);
                for (int position = 0; position < list.getCount(); position++) {
                    if (list.getItemAtPosition(position).equals(name)) {
                        list.performItemClick(null, position, position);
                        idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError(name + " is not on the main menu");
    }

    /** Runs the main looper until the condition holds: network replies arrive there from other threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Runs the main looper, letting some time pass so that frames (layout) run too. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }

    protected Fragment screen() {
        return activity.fm.findFragmentById(R.id.content_frame);
    }

    /** Waits for a dialog with a message, not the loading one, and returns the message, closing the dialog. */
    protected String dialogMessage() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    /** Clicks the transaction screen's main button for this IDPEL and waits for the reply. */
    protected void process(String idpel) throws InterruptedException {
        type(R.id.txtIDPEL, idpel);
        String before = text(R.id.txtResponse);
        click(R.id.btnProses);
        waitFor(() -> !text(R.id.txtResponse).equals(before));
    }

    protected void signIn(String user, String password) throws InterruptedException {
        type(R.id.txtUsername, user);
        type(R.id.txtPassword, password);
        click(R.id.btnLogin);
        waitFor(() -> screen() == activity.mainmenu_fragment && activity.mainmenu_fragment.isResumed());
    }

    /** What the app has written to the printer's socket since the last call. */
    protected String printed() throws Exception {
        InputStream sink = shadowOf(activity.mmSocket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }
}
