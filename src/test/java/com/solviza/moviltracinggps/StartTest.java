package com.solviza.moviltracinggps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solviza.moviltracinggps.activities.MainActivity;
import com.solviza.moviltracinggps.ui.MapFragment2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;
import host.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    TrackingServer server;

    @Before
    public void setUp() throws Exception {
        server = Device.prepare((Application) RuntimeEnvironment.getApplication(), 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startShowsTheMap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapFragment2 map = (MapFragment2) activity.getFragmentManager().findFragmentById(R.id.mi_contenedor);
        assertTrue(map.isVisible());
        assertEquals(Device.IMEI, MainActivity.imei);
    }
}
