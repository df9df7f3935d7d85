// Launcher, not a test: the README's start command runs it (mvn test -Dtest=AppLauncher). It starts
// the app in its host, Robolectric, against the stubs, and prints what the screen shows.
package stubs;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Rule
    public Host host = new Host();

    @Test
    public void start() throws Exception {
        host.start("NONE", "");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Switch stub on 127.0.0.1:" + host.switchStub.getPort() + ", API stub at " + host.apiStub.getUrl());
        System.out.println("Screen of " + host.activity.getTitle() + ":");
        print(host.activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getText() + "] " + ((EditText) view).getHint());
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
