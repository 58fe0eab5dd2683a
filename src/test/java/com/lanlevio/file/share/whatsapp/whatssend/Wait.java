/*
 * Provides the helpers the screen tests share. until repeatedly idles the main looper so posted
 * work runs, and checks a condition until it holds or time runs out. write makes a file of
 * repeatable random bytes, dataOf reads the payload back out of a list of parts, and pack runs a
 * packer on the calling thread.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlevio.file.share.whatsapp.whatssend.inter.PackUnpack_Lis;
import com.lanlevio.file.share.whatsapp.whatssend.service.Packer_Act;
import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** Test helpers: run the main looper until a condition holds, and make and read back files. */
public class Wait {
    /**
     * Waits up to ten seconds.
     */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        return until(10000, condition);
    }

    public static boolean until(long millis, BooleanSupplier condition) throws InterruptedException {
        // The condition is checked about every 20 ms, after an idle each time; false comes back
        // only on timeout, so callers wrap the call in assertTrue. A time of zero or less returns
        // false without checking the condition.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public static byte[] write(File file, int size) throws IOException {
        byte[] data = new byte[size];
        // Seeding with the size gives the same bytes for the same size, and the returned array is
        // what the tests compare the rebuilt data against.
        new Random(size).nextBytes(data);
        // Creates the missing folders; an existing file is truncated and overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return data;
    }

    /** The data of parts, in order, read back as the part format lays it out. */
    public static byte[] dataOf(File... parts) throws Exception {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (File part : parts) {
            try (FileInputStream in = new FileInputStream(part)) {
                // Each part starts with a number of bytes that Tools reads from the stream itself,
                // followed by a header; only what follows both is payload, appended in the order
                // the parts are given.
                Tools.skipStreamBytes(Tools.getSkipSize(in), in);
                Tools.readHeader(in);
                in.transferTo(data);
            }
        }
        return data.toByteArray();
    }

    /** Packs file into parts under their own names, as a share does. Needs Tools.giveContext. */
    public static File[] pack(File file) {
        // The listener ignores every callback, because run() is called directly on the calling
        // thread and the parts are ready when it returns.
        Packer_Act packer = new Packer_Act(file, new PackUnpack_Lis() {
            public void progressUpdate(int progress) {
            }

            public void onPackingComplete(boolean success) {
            }

            public void onUnpackingComplete(boolean success) {
            }
        }, true);
        packer.run();
        return packer.getFileParts();
    }
}
