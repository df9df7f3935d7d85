// The host's part of a run, for the launcher and the tests alike: starts both stubs on 127.0.0.1,
// points the SETTING row and MainActivity.url at them, and starts MainActivity under Robolectric.
package stubs;

import android.database.sqlite.SQLiteDatabase;

import com.melsato.client.clientpaymentpoint.DatabaseClass.DataHelper;
import com.melsato.client.clientpaymentpoint.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

public class Host extends ExternalResource {
    public SwitchStub switchStub;
    public ApiStub apiStub;
    public MainActivity activity;

    public MainActivity start(String typePrinter, String printer) throws IOException {
        switchStub = new SwitchStub("stubs/switch.txt");
        apiStub = new ApiStub("stubs/api.txt");
        SQLiteDatabase db = new DataHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("insert into SETTING(IP,PORT,SERIAL,TYPE_PRINTER,PRINTER) values(?,?,?,?,?)",
                new Object[]{"127.0.0.1", switchStub.getPort(), "", typePrinter, printer});
        db.close();
        return launch();
    }

    /** Starts MainActivity, as a user would, on the stored SETTING row, and points it at the API stub. */
    public MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.url = apiStub.getUrl();
        return activity;
    }

    @Override
    protected void after() {
        try {
            if (switchStub != null) switchStub.close();
            if (apiStub != null) apiStub.close();
        } catch (IOException ignored) {
        }
    }
}
