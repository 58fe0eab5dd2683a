/*
 * Robolectric tests of SplashScreen against a local HttpServer that serves ad ids at any path
 * ending in ads.xml and a promo feed at every other path. Online, the splash must cache the ad ids
 * in the ad preferences, fill DataHoler's slide, round and full lists, start First_Activity and
 * finish. With an unreachable feed it must still move on, with no slides. Offline, a first launch
 * stops at a dialog, while a launch with cached ids moves on.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * The developer id is padded with spaces, yet dev1 is expected in the preferences, so values
     * must come out trimmed.
     */
    static final String ADS = "<ads><StartApp_DevID> dev1 </StartApp_DevID><StartApp_AppID>app1</StartApp_AppID>"
            + "<Admob_banner>banner1</Admob_banner><Admob_Intrestial>full1</Admob_Intrestial></ads>";
    private HttpServer server;

    /**
     * One app element whose appname, image and link children become the keys of a DataHoler entry.
     */
    static String app(String name) {
        return "<app><appname>" + name + "</appname><image>http://127.0.0.1:1/" + name + ".png</image>"
                + "<link>http://127.0.0.1:1/" + name + "</link></app>";
    }

    @Before
    public void serveFeed() throws Exception {
        final String feed = "<apps><slide>" + app("s1") + app("s2") + "</slide><round>" + app("r1") + app("r2")
                + "</round><full>" + app("f1") + "</full></apps>";
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only a path ending in ads.xml gets the ad ids; every other path, the More Apps file
            // included, gets the feed.
            byte[] body = (exchange.getRequestURI().getPath().endsWith("ads.xml") ? ADS : feed)
                    .getBytes(StandardCharsets.UTF_8);
            // The length goes out before the body, so the client reads exactly body.length bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Points the app's static URLs at this server; the space in the feed's name is sent
        // percent-encoded.
        Constant.url = base + "/ads.xml";
        Constant.add = base + "/More%20Apps.xml";
    }

    @After
    public void stop() {
        // Stops with no grace delay so each test frees its port at once.
        server.stop(0);
    }

    @Test
    public void onlineFirstLaunchCachesAdIdsLoadsFeedAndOpensHome() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The splash loads off the main thread, so the test polls until it starts its next
        // activity.
        assertTrue(Wait.until(() -> shadowOf(splash).peekNextStartedActivity() != null));
        Intent next = shadowOf(splash).getNextStartedActivity();

        assertEquals(First_Activity.class.getName(), next.getComponent().getClassName());
        SharedPreferences ad = splash.getSharedPreferences("ad", Context.MODE_PRIVATE);
        assertEquals("dev1", ad.getString("dev", null));
        assertEquals("full1", ad.getString("full", null));
        assertEquals("banner1", DataHoler.getAdmob_banner());
        assertEquals(2, DataHoler.getSlide().size());
        assertEquals("r2", DataHoler.getRound().get(1).get("appname"));
        // full holds the single f1 entry from the feed's full section.
        assertEquals("http://127.0.0.1:1/f1", DataHoler.getFull().get(0).get("link"));
        assertTrue(splash.isFinishing());

        // The feed now points at port 1 while the ad ids still come from the server; the splash
        // must move on with an empty slide list.
        Constant.add = "http://127.0.0.1:1/More%20Apps.xml";
        SplashScreen unreachable = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(Wait.until(() -> shadowOf(unreachable).peekNextStartedActivity() != null));
        assertEquals(0, DataHoler.getSlide().size());
    }

    @Test
    public void offlineFirstLaunchStopsAtTheDialogAndALaterOneUsesTheCachedIds() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, ConnectionDetect reports offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // While the dialog shows, no next activity may start within 3.5 seconds.
        assertFalse(Wait.until(3500, () -> shadowOf(splash).peekNextStartedActivity() != null));

        // Cached banner and full ids, as an earlier online launch would leave them, let the
        // offline launch proceed with b2 as its banner.
        splash.getSharedPreferences("ad", Context.MODE_PRIVATE).edit().putString("banner", "b2").putString("full", "f2").commit();
        SplashScreen later = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertTrue(Wait.until(() -> shadowOf(later).peekNextStartedActivity() != null));
        assertEquals(First_Activity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertEquals("b2", DataHoler.getAdmob_banner());

        // A third launch must still reach the next activity after the main thread has been blocked
        // for 3.5 seconds.
        SplashScreen busy = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Thread.sleep(3500); // the frames tick on while the main thread is held up
        assertTrue(Wait.until(() -> shadowOf(busy).peekNextStartedActivity() != null));
    }
}
