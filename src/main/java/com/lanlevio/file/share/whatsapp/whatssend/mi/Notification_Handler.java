/*
 * Posts one notification per received file, keyed by the header's file ID mark, and updates that
 * same notification as more parts of the file arrive. process picks the text and sound from the
 * part count and the extractable flag, and fills a shared builder. It then either posts again
 * under the id already stored for this file or takes the next id from a static counter. The id map
 * and the counter are static, so all instances share them.
 */
package com.lanlevio.file.share.whatsapp.whatssend.mi;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.lanlevio.file.share.whatsapp.whatssend.R;
import com.lanlevio.file.share.whatsapp.whatssend.Received_Act;
import com.lanlevio.file.share.whatsapp.whatssend.dat.FileScan_Re;
import com.lanlevio.file.share.whatsapp.whatssend.dat.File_he;

import java.util.HashMap;

public class Notification_Handler {
    /**
     * A single builder is reused; every call overwrites the text, ticker and sound before
     * building.
     */
    private NotificationCompat.Builder nc;
    private NotificationManager nm;
    private Context context;
    
    /**
     * Maps a file's ID mark to the notification id posted for it; this class never removes
     * entries.
     */
    private static HashMap<Long, Integer> issuedNotes = new HashMap<Long, Integer>();
    /**
     * Last id handed out; it is incremented before use, so the first file gets id 1.
     */
    private static int notes;
    
    public Notification_Handler(Context context) {
        this.context = context;
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        nc = new NotificationCompat.Builder(this.context);
    }
    
    public void makeNotification(FileScan_Re m) {
        process(m);
    }

    public void process(FileScan_Re m) {
       
        File_he header = m.header;
        
        boolean process = true;
        
        // Scans every key to see whether this file already has a notification; a match sets
        // process to false, meaning the stored id is reused.
        for (long l : issuedNotes.keySet())
            if (l == header.getFileIDMark()) {
                process = false;
            }
           
        // A file sent in a single part needs no progress text.
        if (header.getTotalParts() == 1) {
            nc.setContentText(context.getString(R.string.received_files) + " " + header.getFileName());
            nc.setTicker(context.getString(R.string.received_files) + " " + header.getFileName());
            nc.setSound(Uri.parse("android.resource://com.lanlevio.file.share.whatsapp.whatssend/" + R.raw.file_received), AudioManager.STREAM_RING);
        } else {
            // Parts still missing: the text shows how many of the total have arrived, for example
            // 2 of 5.
            if (m.extractable == false) {
                // The ticker also names the number of the part that just arrived.
                nc.setTicker(context.getString(R.string.received_files) + " " + header.getFileName() + " " + context.getString(R.string.parts) + " " + header.getPartNo() + " total " + m.getTotalAvailableParts() + " of " + header.getTotalParts());
                nc.setContentText(context.getString(R.string.received_files) + " " + header.getFileName() + " " + context.getString(R.string.parts) + " " +  m.getTotalAvailableParts() + " of " + header.getTotalParts());
                nc.setSound(Uri.parse("android.resource://com.lanlevio.file.share.whatsapp.whatssend/" + R.raw.part_received), AudioManager.STREAM_RING);
            } else {
                nc.setTicker(context.getString(R.string.received_files) + " " + header.getFileName() + " " + context.getString(R.string.all_parts_received));
                nc.setContentText(context.getString(R.string.received_files) + " " + header.getFileName() + " " + context.getString(R.string.all_parts_received));
                // This sound is named by its raw resource name, while the other branches use the
                // generated resource id.
                nc.setSound(Uri.parse("android.resource://com.lanlevio.file.share.whatsapp.whatssend/raw/complete"), AudioManager.STREAM_RING);
            }
        }
            
        nc.setSmallIcon(R.drawable.icon);
        nc.setContentTitle(context.getString(R.string.new_file));
        nc.setAutoCancel(true);
        Intent intent = new Intent(context, Received_Act.class);
        // Request code 0 and no flags: every notification opens Received_Act.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
        nc.setContentIntent(pi);
        
        // Known file: the old notification is cancelled and posted again under the same id, so
        // each file keeps one entry.
        if (process == false) {
            nm.cancel(issuedNotes.get(header.getFileIDMark()));
            nm.notify(issuedNotes.get(header.getFileIDMark()), nc.build());
        } else {
            // New file: takes the next id, so the third distinct file gets id 3.
            notes++;
            issuedNotes.put(header.getFileIDMark(), notes);
            nm.notify(notes, nc.build());
        }
    }
}
