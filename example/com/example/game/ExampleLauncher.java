package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import adserver.AdServerStub;

/**
 * The host's part of the example: it starts the ad server stand-in, points the library at it, runs
 * GameActivity under Robolectric until the server has seen both ads shown, and prints the reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    /**
     * True once SHOW reports carry two different ad type codes. Several shows of one kind still
     * count as one.
     */
    private static boolean bothShown(List<Map<String, String>> reports) {
        return reports.stream().filter(r -> "SHOW".equals(r.get("event"))).map(r -> r.get("adTypeCode"))
                .distinct().count() == 2;
    }

    @Test
    public void run() throws Exception {
        // Set before GameActivity is built, because the activity's first requests start in
        // onCreate.
        System.setProperty("adserver.url", "http://127.0.0.1:18094");
        AdServerStub server = AdServerStub.start();
        Robolectric.buildActivity(GameActivity.class).setup();
        // The run gives up after 30 s of wall time, so an ad that never shows ends the wait
        // instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (!bothShown(server.getReports()) && System.currentTimeMillis() < end) {
            // Under Robolectric, work posted to the main looper waits until the looper is idled.
            // Without this, the fetch results would never reach the listeners.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Gives reports still running on background threads time to finish, then runs what they
        // posted, before the server stops.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        System.out.println("[host] reports received by the ad server:");
        for (Map<String, String> report : server.getReports()) {
            System.out.println("[host]   " + report);
        }
    }
}
