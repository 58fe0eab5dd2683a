/*
 * Tests that pick a file from the main list, or share files into the send screen, and check that
 * the file is split into parts, sent as a multi-file intent and rebuilt byte for byte. Most tests
 * shrink Tools' static part size to the container size plus a small payload, so a file of a few
 * kilobytes splits into many parts. Because that limit is static and outlives a test, the @After
 * method puts it back. The helpers tap list rows by file name, wait for and consume the next
 * started activity, and turn its stream URIs back into files that Wait.dataOf reassembles.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    /**
     * Read when the test instance is built, before the test body changes the limit, so
     * restoreMaxSize can put the earlier value back.
     */
    private final long max = Tools.maxFilePartSize;
    /**
     * The tests write their files into this folder, then reach it in the list by tapping "docs"
     * from the starting listing.
     */
    private final File docs = new File(Environment.getExternalStorageDirectory(), "docs");

    @After
    public void restoreMaxSize() {
        Tools.putMaxFileSize(max);
    }

    /**
     * Matches rows by the name of the File the adapter holds and clicks the first match. Reaching
     * the end throws, so a file that is not listed fails the test with its name.
     */
    static void tap(ListView list, String name) {
        // Starts at row 1, so the first row is never compared or clicked.
        for (int row = 1; row < list.getAdapter().getCount(); row++) {
            if (((File) list.getAdapter().getItem(row)).getName().equals(name)) {
                list.performItemClick(null, row, 0);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /**
     * Keeps the URIs' order, so the returned parts can be concatenated as they were sent; each
     * URI's path is taken as a file path.
     */
    static File[] streamed(Intent sent) {
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File[] parts = new File[uris.size()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = new File(uris.get(i).getPath());
        }
        return parts;
    }

    /**
     * Polls for up to ten seconds because sending happens after background packing.
     * getNextStartedActivity then removes the intent, so a later call sees only what is started
     * after it.
     */
    static Intent nextToWhatsApp(Activity activity) throws InterruptedException {
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        // Checks that the send is aimed at one fixed app package rather than a chooser.
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        return sent;
    }

    /**
     * The payload per part is 2500 bytes, so the 50000-byte file gives 50000 / 2500 = 20 parts.
     * These go out in two lots of ten, each needing its own confirmation.
     */
    @Test
    public void mainPacksATappedFileAndSendsItsPartsInLotsOfTen() throws Exception {
        byte[] data = Wait.write(new File(docs, "report.pdf"), 50000);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        Tools.putMaxFileSize(Tools.getContainerSize() + 2500);
        ListView list = main.findViewById(R.id.listView1);
        tap(list, "docs");
        tap(list, "report.pdf");
        assertTrue(Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // Closes the first dialog with its negative button; the idle then runs the work this click
        // posted, which shows the lot dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog lot = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(lot).getMessage().toString().contains("20 parts, sent in 2 lots"));
        // Nothing is sent until the lot dialog is confirmed.
        assertNull(shadowOf(main).peekNextStartedActivity());
        lot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File[] first = streamed(nextToWhatsApp(main));
        assertEquals(10, first.length);
        // The first dialog shown is the packing progress dialog, which must have reached 100 by
        // the time the first lot is sent.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getShownDialogs().get(0)).getProgress());
        // The wake lock taken for packing has been released by the time the first lot is sent.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A pause and resume, as when returning from the other app, does not send the second lot
        // by itself; it shows a new dialog whose positive button does.
        controller.pause().resume();
        assertNull(shadowOf(main).peekNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File[] rest = streamed(nextToWhatsApp(main));
        assertEquals(10, rest.length);
        File[] all = new File[20];
        System.arraycopy(first, 0, all, 0, 10);
        System.arraycopy(rest, 0, all, 10, 10);
        // Parts from both lots, read in order, rebuild the original 50000 bytes.
        assertArrayEquals(data, Wait.dataOf(all));
        // Clearing the cache deletes the temporary work folder itself, not only its contents.
        assertTrue(Tools.wipeCache());
        assertFalse(Tools.tempWorkDirectory.exists());
    }

    /**
     * At 10 payload bytes per part, the 30000-byte file needs 3000 parts, which keeps the packer
     * busy long enough to press Cancel on its progress dialog.
     */
    @Test
    public void aCancelledPackSendsNothing() throws Exception {
        Wait.write(new File(docs, "big.iso"), 30000);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        main.getSharedPreferences("first", 0).edit().putString("put", "put").commit();
        Tools.putMaxFileSize(Tools.getContainerSize() + 10);
        ListView list = main.findViewById(R.id.listView1);
        tap(list, "docs");
        tap(list, "big.iso");
        ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The packing thread is reached by reflection and joined, so the cancel has finished
        // before the main looper is idled to deliver its result toast.
        Field packer = Main.class.getDeclaredField("packer_Act");
        packer.setAccessible(true);
        ((Thread) packer.get(main)).join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        // Even after a resume, no intent has been started.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * When Main is opened with ACTION_GET_CONTENT, tapping a file finishes it with RESULT_OK. Its
     * result URI points to one part holding the whole 3000 bytes at the default part size.
     */
    @Test
    public void mainStartedForContentReturnsTheOnePart() throws Exception {
        byte[] data = Wait.write(new File(docs, "note.txt"), 3000);
        Main main = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_GET_CONTENT)).setup().get();
        ListView list = main.findViewById(R.id.listView1);
        tap(list, "docs");
        tap(list, "note.txt");

        assertTrue(Wait.until(main::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertArrayEquals(data, Wait.dataOf(new File(shadowOf(main).getResultIntent().getData().getPath())));
    }

    /**
     * With 16000 payload bytes per part, a.jpg (40000 bytes) needs 3 parts and b.mp4 (9000 bytes)
     * needs 1, so one send carries 4 parts.
     */
    @Test
    public void sharedFilesArePackedAndSentInOrder() throws Exception {
        byte[] a = Wait.write(new File(docs, "a.jpg"), 40000);
        byte[] b = Wait.write(new File(docs, "b.mp4"), 9000);
        // Tools is given the application context before its sizes are read, since no activity has
        // been built yet in this test.
        Tools.giveContext(RuntimeEnvironment.getApplication());
        Tools.putMaxFileSize(Tools.getContainerSize() + 16000);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(new File(docs, "a.jpg")));
        uris.add(Uri.fromFile(new File(docs, "b.mp4")));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Send_Act send = Robolectric.buildActivity(Send_Act.class, share).setup().get();

        File[] parts = streamed(nextToWhatsApp(send));
        assertEquals(4, parts.length);
        // The parts keep the share's file order: the first three rebuild a.jpg and the fourth
        // rebuilds b.mp4.
        assertArrayEquals(a, Wait.dataOf(parts[0], parts[1], parts[2]));
        assertArrayEquals(b, Wait.dataOf(parts[3]));
    }

    @Test
    public void aShareThatFailsToPackSendsNothing() throws Exception {
        Wait.write(new File(docs, "a.jpg"), 4000);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(new File(docs, "a.jpg")));
        // The second URI names a folder, not a file, and this makes packing fail for the whole
        // share.
        uris.add(Uri.fromFile(docs));
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Send_Act send = Robolectric.buildActivity(Send_Act.class, share).setup().get();

        assertTrue(Wait.until(send::isFinishing));
        assertEquals("Packing failed", ShadowToast.getTextOfLatestToast());
        // A failed pack starts no intent, not even for the one file that could be read.
        assertNull(shadowOf(send).getNextStartedActivity());
    }

    /**
     * A file inside the app's own data directory is refused at once: the screen shows a toast and
     * finishes, with no dialog shown.
     */
    @Test
    public void aFileOfTheAppsOwnDataIsRefused() throws Exception {
        File own = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "secret.db");
        Wait.write(own, 100);
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(own));
        Send_Act send = Robolectric.buildActivity(Send_Act.class, share).setup().get();

        assertEquals("This file cannot be shared", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isFinishing());
        assertEquals(null, ShadowAlertDialog.getLatestDialog());
    }

    /**
     * The payload per part is set to 100 bytes, so the part count is the size divided by 100,
     * rounded up: 100 gives 1, 101 gives 2 and 201 gives 3.
     */
    @Test
    public void partsAreCountedAtAndAroundTheDataRoomOfAPart() throws Exception {
        Tools.giveContext(RuntimeEnvironment.getApplication());
        long container = Tools.getContainerSize();
        Tools.putMaxFileSize(container + 100);
        // The last case is a file of container + 100 bytes, whose expected 52 parts hold only when
        // container + 100 lies between 5101 and 5200.
        int[][] sizeAndParts = {{99, 1}, {100, 1}, {101, 2}, {200, 2}, {201, 3}, {(int) container + 100, 52}};
        File file = new File(docs, "sized.bin");
        for (int[] c : sizeAndParts) {
            // Each case overwrites the same file, so only its current size is counted.
            Wait.write(file, c[0]);
            assertEquals("size " + c[0], c[1], Tools.calculateFileParts(file));
        }
    }

    /**
     * The file row for a PNG gets, asynchronously, a bitmap thumbnail 64 pixels wide in place of
     * its icon, made from a 200 by 120 image.
     */
    @Test
    public void anImageRowGetsItsThumbnail() throws Exception {
        File png = new File(docs, "photo.png");
        // Writing zero bytes only creates the docs folder and an empty file; the PNG is written
        // over it next.
        Wait.write(png, 0);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(200, 120, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.findViewById(R.id.listView1);
        tap(list, "docs");
        // The folder's rows are the root's, reused.
        assertTrue(Wait.until(() -> {
            ImageView icon = list.getChildAt(1).findViewById(R.id.imageView1);
            return icon.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 64;
        }));
    }
}
