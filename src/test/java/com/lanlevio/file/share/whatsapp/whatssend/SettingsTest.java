/*
 * Tests the settings screen: switching the monitoring service off and on, saving the audio and
 * extract choices on back, restoring them, clearing them, and emptying the part cache. Further
 * tests cover the 8 MB limit on a custom audio file and the language choice. AudioStore is
 * registered as the media store's provider, so the screen's audio pick resolves to a file the test
 * has just made. The last test checks that a device region of France, with English as its
 * language, shows the main screen in French on the first run.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanlevio.file.share.whatsapp.whatssend.service.Background;
import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** The media store's audio table, holding one file: the one at {@link #path}. */
    public static class AudioStore extends ContentProvider {
        /**
         * Static, so the test can set it between picks while the provider instance is built by
         * Robolectric.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void choicesAreSavedShownClearedAndTheCacheEmptied() throws Exception {
        Settings_Act settings = Robolectric.buildActivity(Settings_Act.class).setup().get();
        CompoundButton monitoring = settings.findViewById(R.id.checkBox2);
        monitoring.performClick();
        assertEquals(Background.class.getName(), shadowOf(settings).getNextStoppedService().getComponent().getClassName());
        monitoring.performClick();
        assertEquals(Background.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());

        settings.findViewById(R.id.radio1).performClick();
        // This button opens the directory chooser; the test answers it with the Download folder,
        // and the screen takes that path as the extract path.
        settings.findViewById(R.id.Button01).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Directory_Act.class.getName(), chooser.getComponent().getClassName());
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
        settings.findViewById(R.id.RadioButton01).performClick();
        // Pressing back is what saves the choices; the reads that follow come from the "settings"
        // preferences.
        settings.onBackPressed();

        SharedPreferences saved = settings.getSharedPreferences("settings", 0);
        assertEquals(1, saved.getInt("audio", 0));
        assertEquals(folder.getPath(), saved.getString("extractPath", null));
        // The default of 3 ensures a missing key fails the assertion, not only a wrong value; the
        // null default on extractPath does the same.
        assertEquals(2, saved.getInt("extract", 3));
        Settings_Act again = Robolectric.buildActivity(Settings_Act.class).setup().get();
        assertTrue(((CompoundButton) again.findViewById(R.id.radio1)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.RadioButton01)).isChecked());
        assertEquals(folder.getPath(), ((EditText) again.findViewById(R.id.EditText01)).getText().toString());

        // This button removes the audio key and checks RadioButton04 again.
        again.findViewById(R.id.button4).performClick();
        assertFalse(saved.contains("audio"));
        assertTrue(((CompoundButton) again.findViewById(R.id.RadioButton04)).isChecked());

        // A 2000-byte part placed in the work folder is deleted by the cache button, and the toast
        // then reports a size ending in "0 Bytes".
        Wait.write(new File(Tools.tempWorkDirectory, "Part_0.MP3"), 2000);
        again.findViewById(R.id.button2).performClick();
        assertEquals(0, Tools.tempWorkDirectory.listFiles().length);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("0 Bytes"));
    }

    @Test
    public void customAudioIsTakenUpTo8MegabytesAndRefusedAbove() throws Exception {
        Robolectric.setupContentProvider(AudioStore.class, MediaStore.AUTHORITY);
        Settings_Act settings = Robolectric.buildActivity(Settings_Act.class).setup().get();
        settings.findViewById(R.id.radio2).performClick();
        EditText path = settings.findViewById(R.id.editText1);
        for (long size : new long[] {0x800000, 0x800001}) {
            File audio = new File(Environment.getExternalStorageDirectory(), "Music/tone" + size + ".mp3");
            audio.getParentFile().mkdirs();
            try (RandomAccessFile file = new RandomAccessFile(audio, "rw")) {
                // Sets the exact size without writing any data, which is enough for a size check.
                file.setLength(size);
            }
            AudioStore.path = audio.getPath();
            settings.findViewById(R.id.button1).performClick();
            Intent pick = shadowOf(settings).getNextStartedActivity();
            assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
            // The appended id is arbitrary, since AudioStore returns the same path for any URI.
            shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "7")));
        }
        assertTrue(path.getText().toString().endsWith("tone8388608.mp3"));
        assertEquals("The audio file is larger than 8 MB", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingGermanSavesItRestartsTheAppAndScreensSpeakIt() {
        Settings_Act settings = Robolectric.buildActivity(Settings_Act.class).setup().get();
        settings.findViewById(R.id.img_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) settings.findViewById(R.id.spinner1)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, settings.getSharedPreferences("settings", 0).getInt("locale", 0));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        Help_Act help = Robolectric.buildActivity(Help_Act.class).setup().get();
        assertEquals("Hilfe", help.getActionBar().getTitle().toString());
    }

    /**
     * The qualifiers give English as the language and France as the region. A French label on the
     * first run shows that the app's language follows the country.
     */
    @Test
    @Config(qualifiers = "en-rFR")
    public void theFirstRunFollowsTheDeviceCountry() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        assertTrue(((TextView) main.findViewById(R.id.textView2)).getText().toString().startsWith("Dossier actuel:"));
    }
}
