/*
 * Watches the WhatsApp audio directory for new files while the service runs, and raises a
 * notification for each one that turns out to be a packed part. onCreate starts a Stalker_Act on
 * that directory, each of its file events starts a PartScanner_Act on the file, and the scanner
 * reports back through onFileScanned. onDestroy stops the watching.
 */
package com.lanlevio.file.share.whatsapp.whatssend.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanlevio.file.share.whatsapp.whatssend.dat.FileScan_Re;
import com.lanlevio.file.share.whatsapp.whatssend.inter.FileEvent_Listener;
import com.lanlevio.file.share.whatsapp.whatssend.inter.File_ScanListener;
import com.lanlevio.file.share.whatsapp.whatssend.mi.Notification_Handler;

import java.io.File;

public class Background extends Service implements FileEvent_Listener,
		File_ScanListener {

	private Stalker_Act inboxStalker;

	private PartScanner_Act scanner;
	private Notification_Handler noteHandler;

	@Override
	public void onFileScanned(FileScan_Re re, PartScanner_Act scanner) {
		// Only files whose scan found a part header get a notification; plain audio files pass
		// silently.
		if (re.hasHeader) {
			noteHandler.makeNotification(re);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		Tools.giveContext(this);
		inboxStalker = new Stalker_Act(Tools.whatsAppAudioDirectory
				.getAbsolutePath(), this);
		inboxStalker.startWatching();
		super.onCreate();
		noteHandler = new Notification_Handler(this);
	}

	@Override
	public void onDestroy() {

		inboxStalker.stopWatching();
		super.onDestroy();
	}

	@Override
	public void onFileChangeEvent(int event_id, String filePath,
			Stalker_Act stalker) {
		// Each event starts a new scanner thread, and the field keeps only the latest one.
		if (stalker.equals(inboxStalker)) {
	
			scanner = new PartScanner_Act(new File(filePath), this);
			scanner.start();
		}
	}

}
