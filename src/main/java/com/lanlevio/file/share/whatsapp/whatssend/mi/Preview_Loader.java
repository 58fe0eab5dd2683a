/*
 * Worker thread that walks a folder listing once and builds small previews for image and video
 * files, chosen by extension, keeping them in a map that the list reads by File. After each stored
 * preview it calls the listener so the list can redraw. scrub sets a flag that ends the walk
 * before the next file and drops any preview finished after it.
 */
package com.lanlevio.file.share.whatsapp.whatssend.mi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.lanlevio.file.share.whatsapp.whatssend.inter.PreviewGeneration_Lis;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Preview_Loader extends Thread {

    private File[] fileList;
    // The list reads thumbnails on the UI thread while this thread stores them.
    private Map<File, Bitmap> thumbnails = Collections.synchronizedMap(new HashMap<File, Bitmap>());
    private PreviewGeneration_Lis listener;
    /**
     * Set from the UI thread and read here; nothing clears it, so a scrubbed loader cannot be
     * resumed.
     */
    private boolean scrubbed;

    public Preview_Loader(File[] fileList, PreviewGeneration_Lis l) {
        this.fileList = fileList;
        listener = l;
    }
    private void generateImageThumbnails(File file) {

        Bitmap bitmap;
        BitmapFactory.Options opt;
        opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = false;
        // RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and has no alpha.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inDither = true;

        // Decodes the full image before scaling; BitmapFactory returns null for a file it cannot
        // decode.
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);

        // Crops and scales to 64 by 64; a null source gives null, which the check below skips.
        Bitmap finalBitmap = ThumbnailUtils.extractThumbnail(bitmap, 64, 64);

        if (finalBitmap != null) {
            if (scrubbed) {
                return;
            }

            // Keeps image previews near 20 entries: past 20, one key is dropped before adding, and
            // HashMap order decides which; with 21 entries one goes and the new one makes 21
            // again.
            if (thumbnails.keySet().size() > 20) {
                thumbnails.remove(thumbnails.keySet().toArray()[0]);
            }

            thumbnails.put(file, finalBitmap);

            listener.previewGenerated();
        }
    }
    
    private void generateVideoThumbnail(File file) {
        // MINI_KIND asks for the smaller of the platform's video thumbnail sizes.
        Bitmap b = ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
        
        if (b != null) {
            if (scrubbed)
                return;

            // Video previews are not counted against the image cap.
            thumbnails.put(file, b);
            
            listener.previewGenerated();
        }
    }
    
    public Bitmap getPreviewForFile(File file) {
        return thumbnails.get(file);
    }

    @Override
    public void run() {
        for (File file : fileList) {
            if (scrubbed)
                break;
            
            // The extension checks are case-sensitive, so a name ending in .JPG matches neither
            // group.
            if (file.getName().endsWith(".mp4") ||
                file.getName().endsWith(".webm") || 
                file.getName().endsWith(".3gp"))
                generateVideoThumbnail(file);
            
            if (file.getName().endsWith(".bmp") || 
               file.getName().endsWith(".jpg") || 
               file.getName().endsWith(".png"))
                generateImageThumbnails(file);
        }
    }

    /**
     * Takes effect at the next flag check, so a preview already being decoded may finish, but it
     * is not stored.
     */
    public void scrub() {
        scrubbed = true;
    }
}
