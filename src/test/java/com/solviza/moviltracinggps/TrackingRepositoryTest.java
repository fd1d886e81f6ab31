/*
 * Exercises the tracking repository directly: its database file, each frame query, the pruning of
 * old frames, saved routes and the contact table. Frames go in through the inherited store helper
 * and come back through the repository's query methods. The times helper reduces a result to its
 * date-time strings, so one assertion compares both membership and order. Queries are checked
 * against the seeded times alone, and their windows are measured from the newest stored frame.
 */
package com.solviza.moviltracinggps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solviza.moviltracinggps.database.DatabaseHelper;
import com.solviza.moviltracinggps.model.ContactInfo;
import com.solviza.moviltracinggps.model.GpsFrame;
import com.solviza.moviltracinggps.model.Route;
import com.solviza.moviltracinggps.ui2.Utils;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TrackingRepositoryTest extends AppTestCase {

    /**
     * Keeps the order the query returned, so the assertions also check sort order.
     */
    private static List<String> times(List<GpsFrame> frames) {
        List<String> times = new ArrayList<>();
        for (GpsFrame frame : frames) {
            times.add(frame.getDateTime());
        }
        return times;
    }

    @Test
    public void freshInstallCopiesTheDatabaseAsset() {
        // The file is absent before the first access. A first getLastFrame returns null on the
        // empty database and leaves a copied, non-empty file behind.
        File database = new File(DatabaseHelper.databasePath + DatabaseHelper.databaseName);
        assertFalse(database.exists());
        assertNull(repo.getLastFrame());
        assertTrue(database.length() > 0);
        store("2026-12-15 10:00:00", 4.6, -74.05, 0);
        assertEquals(1, repo.getTotalFrames());
    }

    @Test
    public void everyQueryReadsBackWhatWasStored() {
        store("2026-12-15 10:00:00", 4.6, -74.05, Utils.STATE_FUCSIA);
        // Every read path is wrapped into a list so one loop can check that each maps every column
        // the same way. The single STATE_FUCSIA frame qualifies for the events and unsent queries
        // as well as the time-based ones.
        List<List<GpsFrame>> reads = List.of(repo.getTodayRoute(), repo.getLastHourRoute(), repo.getEventsToday(),
                repo.getUnsentFrames(), repo.getFilteredRoute("2026-12-15 09:00:00", "2026-12-15 11:00:00"),
                List.of(repo.getCurrentPosition()), List.of(repo.getLastFrame()));
        for (List<GpsFrame> read : reads) {
            GpsFrame frame = read.get(0);
            assertEquals("2026-12-15 10:00:00", frame.getDateTime());
            assertEquals("2026-12-15 10:00:00", frame.getRecordDate());
            assertEquals(4.6, frame.getLatitude(), 0);
            assertEquals(-74.05, frame.getLongitude(), 0);
            // Every frame written by store() reads back with altitude 2600 and speed 36.0.
            assertEquals(2600, frame.getAltitude());
            assertEquals(36.0, frame.getSpeed(), 0);
            assertEquals(Utils.STATE_FUCSIA, frame.getEvent());
        }
    }

    @Test
    public void queriesCountFromTheNewestFrame() {
        // The newest frame is at 10:00, so today means that frame's day and drops the 23:30 frame
        // of the day before. The last hour starts at 9:00, which keeps 9:10 and 10:00 but not
        // 8:00.
        store("2026-12-14 23:30:00", 4.60, -74.05, Utils.STATE_ROJO);
        store("2026-12-15 08:00:00", 4.61, -74.05, 0);
        store("2026-12-15 09:10:00", 4.62, -74.05, Utils.STATE_ROJO);
        store("2026-12-15 10:00:00", 4.63, -74.05, 0);
        assertEquals(List.of("2026-12-15 08:00:00", "2026-12-15 09:10:00", "2026-12-15 10:00:00"),
                times(repo.getTodayRoute()));
        assertEquals(List.of("2026-12-15 09:10:00", "2026-12-15 10:00:00"), times(repo.getLastHourRoute()));
        // The events query reaches back past midnight and returns both STATE_ROJO frames.
        assertEquals(List.of("2026-12-14 23:30:00", "2026-12-15 09:10:00"), times(repo.getEventsToday()));
        // Both bounds are excluded: 08:00 and 10:00 equal the limits and drop out, leaving 9:10.
        assertEquals(List.of("2026-12-15 09:10:00"),
                times(repo.getFilteredRoute("2026-12-15 08:00:00", "2026-12-15 10:00:00")));
    }

    @Test
    public void oldFramesGoOnlyWhenSentAndInNoRouteAfterThePlansDays() {
        // Ages are counted from the newest frame: weekOld is eight days older, and the three
        // frames that follow are two days older.
        GpsFrame weekOld = store("2026-12-07 10:00:00", 4.60, -74.05, 0);
        GpsFrame twoDaysOld = store("2026-12-13 10:00:00", 4.61, -74.05, 0);
        GpsFrame unsent = store("2026-12-13 11:00:00", 4.62, -74.05, 0);
        GpsFrame inRoute = store("2026-12-13 12:00:00", 4.63, -74.05, 0);
        GpsFrame newest = store("2026-12-15 10:00:00", 4.64, -74.05, 0);
        for (GpsFrame frame : List.of(weekOld, twoDaysOld, inRoute, newest)) {
            // unsent is the only frame never marked sent.
            repo.markFrameSent(frame.getTrackId());
        }
        ArrayList<GpsFrame> route = new ArrayList<>(List.of(inRoute));
        repo.saveRoute("Ruta", "", route);

        // PLAN_MEDIUM removes only the week-old frame, taking five frames to four. PLAN_SMALL then
        // also drops twoDaysOld, while unsent stays because it was never sent and inRoute stays
        // because a saved route holds it.
        repo.deleteOldFrames(Utils.PLAN_MEDIUM);
        assertEquals(4, repo.getTotalFrames());
        repo.deleteOldFrames(Utils.PLAN_SMALL);
        assertEquals(List.of("2026-12-13 11:00:00", "2026-12-13 12:00:00", "2026-12-15 10:00:00"),
                times(repo.getFilteredRoute("2026-01-01 00:00:00", "2027-01-01 00:00:00")));

        // Once its route is deleted, inRoute loses that protection and goes, leaving unsent and
        // newest.
        repo.deleteRoute(repo.getRouteList().get(0).getId());
        repo.deleteOldFrames(Utils.PLAN_SMALL);
        assertEquals(2, repo.getTotalFrames());
    }

    @Test
    public void savedRouteIsListedWithItsFramesAndCanBeRenamed() {
        store("2026-12-15 10:00:00", 4.6, -74.05, 0);
        store("2026-12-15 10:05:00", 4.7, -74.15, 0);
        assertTrue(repo.saveRoute("Ida", "al trabajo", repo.getTodayRoute()));
        Route route = repo.getRouteList().get(0);
        assertEquals("Ida", route.getName());
        assertEquals("al trabajo", route.getDescription());
        // The route date is a 19-character date-time set at save time, and updateRoute leaves it
        // unchanged.
        assertEquals(19, route.getDate().length());
        assertEquals(2, repo.getSavedRoute(route.getId()).size());
        assertTrue(repo.updateRoute("Vuelta", "a casa", route.getId()));
        assertEquals("Vuelta", repo.getSavedRouteName(route.getId()));
        assertEquals("a casa", repo.getSavedRouteDescription(route.getId()));
        assertEquals(route.getDate(), repo.getRouteList().get(0).getDate());
    }

    /**
     * The contacts differ only in name; every other field is fixed so each one can be checked
     * after the round trip.
     */
    private static ArrayList<ContactInfo> contacts(String... names) {
        ArrayList<ContactInfo> contacts = new ArrayList<>();
        for (String name : names) {
            ContactInfo contact = new ContactInfo();
            contact.imei = "1002";
            contact.contactName = name;
            contact.description = "otro@example.com";
            contact.setLocation(4.7, -74.1);
            contact.altitude = 2550;
            contact.speed = 12.0;
            contact.event = 1;
            contact.dateTime = "2026-12-15 09:30:00";
            contact.recordDate = "2026-12-15 09:31:00";
            contacts.add(contact);
        }
        return contacts;
    }

    @Test
    public void eachSyncReplacesTheStoredContacts() {
        assertTrue(repo.updateContacts(contacts("Móvil 1002")));
        ContactInfo stored = repo.getContacts().get(0);
        assertEquals("Móvil 1002", stored.getContactName());
        assertEquals("1002", stored.imei);
        assertEquals("otro@example.com", stored.description);
        assertEquals("-74.1 4.7", stored.getCoordinatesText());
        assertEquals(2550, stored.altitude);
        assertEquals(12.0, stored.speed, 0);
        assertEquals(1, stored.event);
        assertEquals("2026-12-15 09:30:00", stored.getDateTime());
        assertEquals("2026-12-15 09:31:00", stored.recordDate);

        // A second sync replaces the stored contacts instead of adding to them, and it keeps the
        // new list's order.
        repo.updateContacts(contacts("Móvil 1003", "Móvil 1004"));
        assertEquals(2, repo.getContacts().size());
        assertEquals("Móvil 1003", repo.getContacts().get(0).getContactName());
    }
}
