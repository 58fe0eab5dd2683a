/*
 * Robolectric tests for the folder chooser, the help pages and the sent-record ring in Record_Han.
 * The chooser test picks a folder and expects it back with RESULT_OK. It then climbs to the root
 * with back presses, tries a folder it expects to be write protected and backs out to a cancel.
 * The help test opens each page from the menu and returns. The record test fixes maxSent at 3 and
 * checks which slots addRecord hands out and what each slot then holds.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanlevio.file.share.whatsapp.whatssend.dat.Record_Han;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooserHelpRecordTest {
    /**
     * A full back press, down then up, sent through dispatchKeyEvent so it reaches the screen's
     * own key handling.
     */
    static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void theFolderChooserReturnsAWritableFolderAndCancelsAtTheRoot() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        File old = new File(Environment.getExternalStorageDirectory(), "Old");
        old.mkdirs();
        // With the enabled setting false, opening the chooser is expected to start no service, as
        // the next assertion checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("enabled", false).commit();
        Directory_Act chooser = Robolectric.buildActivity(Directory_Act.class).setup().get();
        assertNull(shadowOf(chooser).getNextStartedService());
        assertTrue(old.delete()); // a listed folder turns into a file
        // A 10-byte file now stands where the listed folder was, so the rows are drawn against a
        // changed file system.
        Wait.write(old, 10);
        ListView list = chooser.findViewById(R.id.listView1);
        // Builds every row after row 0 by hand, so each entry's view is made, Old included, after
        // the folder became a file.
        for (int row = 1; row < list.getAdapter().getCount(); row++) {
            list.getAdapter().getView(row, null, list);
        }
        SendTest.tap(chooser.findViewById(R.id.listView1), "Music");
        chooser.findViewById(R.id.button1).performClick();
        // Tapping Music and then button1 must finish with RESULT_OK and Music's path as the result
        // data.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(music.getPath(), shadowOf(chooser).getResultIntent().getData().getPath());

        chooser = Robolectric.buildActivity(Directory_Act.class).setup().get();
        // One back press per parent of the external storage directory, e.g. three for a path three
        // levels below the root. The chooser must reach the root without finishing.
        for (File up = Environment.getExternalStorageDirectory(); up.getParentFile() != null; up = up.getParentFile()) {
            back(chooser);
        }
        assertFalse(chooser.isFinishing());
        // From the root it opens proc and then self, which the test expects to be write protected.
        // Choosing it shows the toast and keeps the screen open.
        SendTest.tap(chooser.findViewById(R.id.listView1), "proc");
        SendTest.tap(chooser.findViewById(R.id.listView1), "self");
        chooser.findViewById(R.id.button1).performClick();
        assertEquals("This folder is write protected", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        // Three presses: self back to proc, proc back to the root, then the root cancels and
        // finishes.
        back(chooser);
        back(chooser);
        back(chooser);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }

    @Test
    public void helpPagesOpenFromTheMenuAndBackReturnsThenCloses() {
        Help_Act help = Robolectric.buildActivity(Help_Act.class).setup().get();
        // buttons[i] opens the page whose title is titles[i], and back must restore the FAQ title
        // after each one.
        int[] buttons = {R.id.button1, R.id.button2, R.id.button3};
        int[] titles = {R.string.help_1_a, R.string.help_receive, R.string.help_what};
        for (int page = 0; page < 3; page++) {
            help.findViewById(buttons[page]).performClick();
            assertEquals(help.getString(titles[page]), help.getActionBar().getTitle().toString());
            back(help);
            assertEquals(help.getString(R.string.help_faq), help.getActionBar().getTitle().toString());
        }
        help.findViewById(R.id.button2).performClick();
        // The first child of the content view is the open page; its second child is expected to
        // lead back to the FAQ.
        ViewGroup page = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        page.getChildAt(1).performClick();
        assertEquals(help.getString(R.string.help_faq), help.getActionBar().getTitle().toString());
        assertFalse(help.isFinishing());
        // With no page open, back closes the help screen.
        back(help);
        assertTrue(help.isFinishing());
    }

    @Test
    public void sentRecordsRingThroughMaxSentSlots() {
        Context app = RuntimeEnvironment.getApplication();
        // maxSent 3 limits the ring to three slots.
        app.getSharedPreferences("settings", 0).edit().putInt("maxSent", 3).commit();
        Record_Han records = new Record_Han(app);
        int[] slots = new int[4];
        for (int i = 0; i < 4; i++) {
            slots[i] = records.addRecord("file" + i);
        }
        // Four adds into three slots give 1, 2, 0, 1. The fourth wraps round and overwrites slot
        // 1, so slot 1 holds file3, slot 0 holds file2, and the count stays 3.
        assertEquals("[1, 2, 0, 1]", java.util.Arrays.toString(slots));
        assertEquals(3, records.getCount());
        assertEquals("file3", records.getRecord(1));
        assertEquals("file2", records.getRecord(0));

        // After setCurrentIndex(0) the next add lands in slot 1, so the index names the last slot
        // written.
        records.setCurrentIndex(0);
        assertEquals(0, records.getCurrentRecordIndex());
        assertEquals(3, records.getCount());
        assertEquals(1, records.addRecord("file4"));
    }
}
