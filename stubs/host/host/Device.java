// Host setup for runs and tests under Robolectric (stubs/, see README): what a phone with the app
// installed has and Robolectric lacks. It points the app's database folder at Robolectric's, grants
// the location and phone permissions, gives the phone an IMEI and starts the tracking server
// stand-in. settle() lets the app's background work (AsyncTasks, threads) finish on the main looper.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.solviza.moviltracinggps.database.DatabaseHelper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

public final class Device {
    public static final String IMEI = "356938035643809";

    private Device() {
    }

    /** Prepares the phone and starts a tracking server whose new phones get the given plan. */
    public static TrackingServer prepare(Application app, int plan) throws IOException {
        DatabaseHelper.databasePath = app.getDatabasePath(DatabaseHelper.databaseName).getParent() + "/";
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        return TrackingServer.start(plan);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in ten seconds");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
