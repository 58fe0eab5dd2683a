/*
 * Robolectric tests of the receive side. Files are packed into parts and moved into the WhatsApp
 * audio folder. Received_Act must list them, extract them to the chosen folder and open them, and
 * delete them after a long press. The monitoring service must notify once per file. Before each
 * test the audio folder is emptied and the largest part size is set to the container size plus
 * 4000; afterwards the size is put back. Further tests cover the part scanner, the class filter in
 * Tools.readHeader and the promo dialog shown on return.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlevio.file.share.whatsapp.whatssend.dat.FileScan_Re;
import com.lanlevio.file.share.whatsapp.whatssend.mi.ScanResultAdapter;
import com.lanlevio.file.share.whatsapp.whatssend.service.Background;
import com.lanlevio.file.share.whatsapp.whatssend.service.PartScanner_Act;
import com.lanlevio.file.share.whatsapp.whatssend.service.Stalker_Act;
import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {
    /**
     * Saved so that restoreMaxSize can put the size back.
     */
    private final long max = Tools.maxFilePartSize;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File docs = new File(Environment.getExternalStorageDirectory(), "docs");

    @Before
    public void emptyTheAudioFolder() {
        Tools.giveContext(app);
        // Parts left over from another test would add rows and break the expected counts.
        for (File file : Tools.whatsAppAudioDirectory.listFiles(File::isFile)) {
            file.delete();
        }
        // With this limit a 10000-byte file packs into three parts and a 6000-byte one into two,
        // the counts these tests rely on.
        Tools.putMaxFileSize(Tools.getContainerSize() + 4000);
    }

    @After
    public void restoreMaxSize() {
        Tools.putMaxFileSize(max);
    }

    /**
     * Moves a part into the WhatsApp audio folder as if it had arrived there, and fails the test
     * if the rename fails.
     */
    static File receive(File part) {
        File received = new File(Tools.whatsAppAudioDirectory, part.getName());
        assertTrue(part.renameTo(received));
        return received;
    }

    /**
     * Starts at row 1 because row 0 is the refresh entry, whose getItem would read index -1.
     */
    static int rowOf(ListView list, String fileName) {
        for (int row = 1; row < list.getAdapter().getCount(); row++) {
            if (((FileScan_Re) list.getAdapter().getItem(row)).header.getFileName().equals(fileName)) {
                return row;
            }
        }
        throw new AssertionError(fileName + " not listed");
    }

    @Test
    public void receivedFilesAreListedExtractedOpenedAndDeleted() throws Exception {
        File out = new File(Environment.getExternalStorageDirectory(), "Extracted");
        out.mkdirs();
        // The extract setting and path make a tap extract into Extracted and open the result, as
        // asserted below.
        app.getSharedPreferences("settings", 0).edit().putInt("extract", 2).putString("extractPath", out.getPath()).commit();
        byte[] movie = Wait.write(new File(docs, "movie.mkv"), 10000);
        Wait.write(new File(docs, "song.txt"), 500);
        for (File part : Wait.pack(new File(docs, "movie.mkv"))) {
            receive(part);
        }
        File song = receive(Wait.pack(new File(docs, "song.txt"))[0]);
        DataHoler.setFull(null);
        Received_Act received = Robolectric.buildActivity(Received_Act.class).setup().get();
        ListView list = received.findViewById(R.id.listView1);
        // Five rows: the refresh entry plus one per part file, three for movie.mkv and one for
        // song.txt.
        assertTrue(Wait.until(() -> list.getAdapter().getCount() == 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Tapping a movie row extracts the whole file; the opened URI and its bytes are checked
        // against what was written.
        list.performItemClick(null, rowOf(list, "movie.mkv"), 0);
        assertTrue(Wait.until(() -> shadowOf(received).peekNextStartedActivity() != null));
        Intent open = shadowOf(received).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(new File(out, "movie.mkv")), open.getData());
        assertArrayEquals(movie, Files.readAllBytes(new File(out, "movie.mkv").toPath()));
        // The movie's parts must leave the list and, as the final empty-folder check shows, the
        // folder too.
        assertTrue(Wait.until(() -> list.getAdapter().getCount() == 2));

        View row = list.getChildAt(rowOf(list, "song.txt"));
        // A press held 800 ms at the row, sent as one down event and one up event, counts as a
        // long press and raises the Delete dialog.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getX() + 5, row.getY() + 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 800, MotionEvent.ACTION_UP, row.getX() + 5, row.getY() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming deletes the song part, which empties the audio folder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(song.exists());
        assertEquals(0, Tools.whatsAppAudioDirectory.listFiles(File::isFile).length);
    }

    @Test
    public void anExtractionThatFailsSaysSoAndKeepsTheParts() throws Exception {
        File out = new File(Environment.getExternalStorageDirectory(), "Extracted");
        app.getSharedPreferences("settings", 0).edit().putInt("extract", 2).putString("extractPath", out.getPath()).commit();
        Wait.write(new File(docs, "movie.mkv"), 10000);
        File[] parts = Wait.pack(new File(docs, "movie.mkv"));
        // All three parts arrive, but the last is deleted after the scan, so extraction must fail.
        File first = receive(parts[0]);
        receive(parts[1]);
        File last = receive(parts[2]);
        DataHoler.setFull(null);
        Received_Act received = Robolectric.buildActivity(Received_Act.class).setup().get();
        ListView list = received.findViewById(R.id.listView1);
        assertTrue(Wait.until(() -> list.getAdapter().getCount() == 4));

        assertTrue(last.delete()); // gone from WhatsApp after the scan
        list.performItemClick(null, 1, 0);
        // The test polls for the failure toast rather than checking it once.
        assertTrue(Wait.until(() -> "Extraction failed".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(new File(out, "movie.mkv").exists());
        // The parts that are still there stay, and no file is opened.
        assertTrue(first.exists());
        assertNull(shadowOf(received).getNextStartedActivity());
    }

    @Test
    public void monitoringNotifiesOncePerFileAndOpensTheReceivedFiles() throws Exception {
        Received_Act received = Robolectric.buildActivity(Received_Act.class).setup().get();
        ListView list = received.findViewById(R.id.listView1);
        // The boot broadcast starts the monitoring service, which is then built from that same
        // intent.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        Background service = Robolectric.buildService(Background.class, start).create().startCommand(0, 0).get();
        // Reflection reaches the service's private inboxStalker field so that file events can be
        // fed to it directly.
        Field field = Background.class.getDeclaredField("inboxStalker");
        field.setAccessible(true);
        Stalker_Act stalker = (Stalker_Act) field.get(service);
        Wait.write(new File(docs, "clip.bin"), 6000);
        File[] parts = Wait.pack(new File(docs, "clip.bin"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Robolectric's file observer reports no finished writes, so the test tells of each one.
        stalker.onEvent(FileObserver.CLOSE_WRITE, receive(parts[0]).getName());
        // The first part raises one notification, and tapping it opens Received_Act.
        assertTrue(Wait.until(() -> shadowOf(manager).size() == 1));
        Notification note = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(Received_Act.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
        stalker.onEvent(FileObserver.CLOSE_WRITE, receive(parts[1]).getName());
        // The second part updates that same notification rather than adding one; once both of
        // clip.bin's parts are in, its text ends with all parts received.
        assertTrue(Wait.until(() -> shadowOf(manager).size() == 1 && shadowOf(manager).getAllNotifications().get(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("all parts received")));

        // Opening the notification's sound URI checks that it resolves to readable content.
        app.getContentResolver().openInputStream(shadowOf(manager).getAllNotifications().get(0).sound).close();

        // The monitoring service's scans leave the list that Received files shows: row 0 rescans.
        Field scanner = Background.class.getDeclaredField("scanner");
        // Joins the service's scan thread so its work is done before the list is laid out again.
        scanner.setAccessible(true);
        ((Thread) scanner.get(service)).join();
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // A count of 1 means Constant.listResult is empty and only the refresh row is left.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The rescan must list clip.bin's two parts under the refresh row.
        assertTrue(Wait.until(() -> list.getAdapter().getCount() == 3));
    }

    @Test
    public void bootStartsMonitoringOnlyWhenEnabled() {
        // Monitoring starts on boot by default; once enabled is false, boot starts no service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Background.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        app.getSharedPreferences("settings", 0).edit().putBoolean("enabled", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void scannerCountsThePartsThereAndTellsANonPart() throws Exception {
        File inbox = new File(docs, "inbox");
        inbox.mkdirs();
        Wait.write(new File(docs, "album.zip"), 10000);
        File[] parts = Wait.pack(new File(docs, "album.zip"));
        File first = new File(inbox, "first.mp3");
        // Parts one and three get unrelated names and part two is left out. The scan still reports
        // [true, false, true], so parts are recognised by what they hold, not by their names.
        parts[0].renameTo(first);
        parts[2].renameTo(new File(inbox, "third.mp3"));
        FileScan_Re[] got = new FileScan_Re[1];
        // run is called directly, so the scan happens on this thread and got is set before the
        // next line.
        new PartScanner_Act(first, (result, scanner) -> got[0] = result).run();

        assertTrue(got[0].hasHeader);
        assertFalse(got[0].extractable);
        assertArrayEquals(new boolean[] {true, false, true}, got[0].availableParts);
        // processView reads only the result it is given, so a null list in the adapter does not
        // matter here; it renders two available parts of three.
        TextView text = new ScanResultAdapter(app, null)
                .processView(LayoutInflater.from(app).inflate(R.layout.list_view, null), got[0])
                .findViewById(R.id.textView2);
        assertEquals("Parts here: 2/3", text.getText().toString());

        File note = new File(inbox, "readme.txt");
        // A plain text file has no header, so it is neither a recognised part nor extractable.
        Files.write(note.toPath(), "just a note".getBytes());
        new PartScanner_Act(note, (result, scanner) -> got[0] = result).run();
        assertFalse(got[0].hasHeader);
        assertFalse(got[0].extractable);
    }

    @Test
    public void readHeaderRefusesAClassOutsideItsFilter() throws Exception {
        File bad = new File(docs, "bad.bin");
        docs.mkdirs();
        // A serialized Date is a well-formed object stream, but of a class the header filter does
        // not admit.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(bad))) {
            out.writeObject(new java.util.Date());
        }
        try (FileInputStream in = new FileInputStream(bad)) {
            // readHeader must throw InvalidClassException rather than return the Date.
            Tools.readHeader(in);
            fail("read a Date as a header");
        } catch (InvalidClassException expected) {
        }
    }

    @Test
    public void thePromoDialogOpensASecondAfterEachReturnWhenTheFeedHasOne() {
        DataHoler.setFull(HomeTest.apps("f1"));
        // With a promo loaded but the activity destroyed at once, no dialog may appear a second
        // later.
        Robolectric.buildActivity(Received_Act.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());

        DataHoler.setFull(null);
        // Without a full list no dialog may appear either.
        ActivityController<Received_Act> controller = Robolectric.buildActivity(Received_Act.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());

        DataHoler.setFull(HomeTest.apps("f1"));
        // A pause and resume with a promo loaded must show the dialog a second later, and its
        // image opens f1's link.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.img_fulladd).performClick();
        assertEquals("http://127.0.0.1:1/f1", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }
}
