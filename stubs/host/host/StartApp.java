// The README's start command (stubs/, see README): not a test of its own. It launches MainActivity
// in Robolectric as the host would, on a phone that Device prepared (location and phone permissions
// granted, an IMEI set, the tracking server stand-in on loopback), and prints what the screen shows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.solviza.moviltracinggps.R;
import com.solviza.moviltracinggps.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TrackingServer server = Device.prepare(app, 1);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // the start's registration check answers with a second message
            Device.settle(() -> ShadowToast.shownToastCount() >= 2);

            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            System.out.println("== " + toolbar.getTitle() + " (" + activity.getClass().getSimpleName() + ")");
            System.out.println("Options menu: " + titles(toolbar.getMenu()));
            System.out.println("Drawer: " + titles(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()));
            System.out.println("Shown: " + activity.getFragmentManager().findFragmentById(R.id.mi_contenedor)
                    .getClass().getSimpleName());
            GoogleMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
            for (Marker marker : map.getMarkers()) {
                System.out.println("Map marker: " + marker + (marker.isInfoWindowShown() ? " (info window shown)" : ""));
            }
            System.out.println("Map camera: " + map.getCameraPosition());
            System.out.println("SOS button: " + shown(activity.findViewById(R.id.fab))
                    + ", on-site button: " + shown(activity.findViewById(R.id.fab2)));
            System.out.println("Last message: " + ShadowToast.getTextOfLatestToast());
            System.out.println("Services started: " + shadowOf(app).getAllStartedServices().size()
                    + ", alarms set: " + shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                    .getScheduledAlarms().size());
        } finally {
            server.stop();
        }
    }

    private static String titles(Menu menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            titles.append(i == 0 ? "" : " | ").append(menu.getItem(i).getTitle());
        }
        return titles.toString();
    }

    private static String shown(View view) {
        return view.getVisibility() == View.VISIBLE ? "shown" : "hidden";
    }
}
