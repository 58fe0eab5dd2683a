/*
 * Robolectric tests of the home screen, First_Activity, fed with DataHoler lists that apps builds.
 * One test checks the pager's two pages and the four tiles, each of which starts its screen. It
 * also checks the round list on page two and the slide banner, which opens the next slide's link
 * once three seconds have passed. The other test starts with no slides and a saved locale. It
 * expects translated labels and a banner that opens nothing.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    static ArrayList<HashMap<String, String>> apps(String... names) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (String name : names) {
            HashMap<String, String> app = new HashMap<>();
            app.put("appname", name);
            app.put("image", "http://127.0.0.1:1/" + name + ".png");
            app.put("link", "http://127.0.0.1:1/" + name);
            list.add(app);
        }
        return list;
    }

    @Test
    public void pagesOpenTheScreensAndThePromoLinks() {
        DataHoler.setSlide(apps("s1", "s2"));
        DataHoler.setRound(apps("r1", "r2"));
        ActivityController<First_Activity> controller = Robolectric.buildActivity(First_Activity.class).setup();
        First_Activity home = controller.get();
        // Runs queued main-thread work so the pager has its pages before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.pager_live);
        assertEquals(2, pager.getAdapter().getCount());

        int[] tiles = {R.id.img_choosefile, R.id.img_received, R.id.img_setting, R.id.img_help};
        Class<?>[] screens = {Main.class, Received_Act.class, Settings_Act.class, Help_Act.class};
        // Each tile click must start the screen at the same index in screens.
        for (int t = 0; t < tiles.length; t++) {
            home.findViewById(tiles[t]).performClick();
            assertEquals(screens[t].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // Page index 1 holds the round list; idling lets its view be created.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView round = home.findViewById(R.id.list_apps);
        assertEquals(2, round.getAdapter().getCount());
        // Row 1 is r2, the second entry, because this list has no refresh row at position 0.
        TextView name = round.getAdapter().getView(1, null, round).findViewById(R.id.textView1);
        assertEquals("r2", name.getText().toString());
        // Clicking position 1 must open r2's link with ACTION_VIEW.
        round.performItemClick(null, 1, 0);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:1/r2", view.getDataString());

        // The banner first opens s1. After three seconds of main-thread time it must have moved on
        // to s2.
        home.findViewById(R.id.img_add).performClick();
        assertEquals("http://127.0.0.1:1/s1", shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.findViewById(R.id.img_add).performClick();
        assertEquals("http://127.0.0.1:1/s2", shadowOf(home).getNextStartedActivity().getDataString());

        // After teardown, three more idle seconds must leave shown at 1.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, home.shown);
    }

    @Test
    public void withoutSlidesHomeOpensAndSpeaksTheSavedLanguage() {
        // An empty slide list, so a banner click must start nothing.
        DataHoler.setSlide(apps());
        // The saved locale value must yield the Impostazioni label, both on the settings tile and
        // in the settings title.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("locale", 4).commit();
        First_Activity home = Robolectric.buildActivity(First_Activity.class).setup().get();
        // Six idle seconds let delayed work run before the labels are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ViewGroup tile = home.findViewById(R.id.img_setting);
        assertEquals("Impostazioni", ((TextView) tile.getChildAt(0)).getText().toString());
        home.findViewById(R.id.img_add).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        tile.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        // The settings screen is built from the intent the tile started, and it must show the same
        // saved language.
        Settings_Act settings = Robolectric.buildActivity(Settings_Act.class, open).setup().get();
        assertEquals("Impostazioni", settings.getActionBar().getTitle().toString());
    }
}
