/*
 * Watches one directory, creating it if missing, and passes each file written-and-closed or moved
 * into it to the listener as a full path. It hands over itself too, so the listener can tell its
 * watchers apart.
 */
package com.lanlevio.file.share.whatsapp.whatssend.service;

import android.os.FileObserver;
import android.util.Log;

import com.lanlevio.file.share.whatsapp.whatssend.inter.FileEvent_Listener;

import java.io.File;

public class Stalker_Act extends FileObserver {

	private FileEvent_Listener listener;
	private String pathToStalk;

	public Stalker_Act(String path, FileEvent_Listener listener) {
		super(path);
		this.listener = listener;
		this.pathToStalk = path;
		File f = new File(pathToStalk);
		if (!f.exists())
			f.mkdirs();
	}

	@Override
	public void onEvent(int event, String path) {
		// Only closed writes and moves-in count, so a file is reported once it is complete, not
		// while it is being written.
		if (event == FileObserver.CLOSE_WRITE
				|| event == FileObserver.MOVED_TO) {
			Log.d("Stlaker", "Event " + event + " happened on " + pathToStalk
					+ "/" + path);

			listener.onFileChangeEvent(event, pathToStalk + "/" + path, this);
		}
	}

}
