/*
 * Takes one or several files shared into the app, packs each one with its own Packer_Act, and
 * hands all the resulting parts to an Exporter_Act. onCreate turns each shared Uri into a File,
 * rejects any file under the app's data directory, then starts the packers behind a progress
 * dialog. The packers report back through progressUpdate and onPackingComplete. The last
 * completion merges every packer's parts in order and starts the export on the UI thread. When
 * there are more than ten parts, they go out in lots, and each return to the activity through
 * onResume sends the next lot until none remain.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lanlevio.file.share.whatsapp.whatssend.inter.PackUnpack_Lis;
import com.lanlevio.file.share.whatsapp.whatssend.service.Exporter_Act;
import com.lanlevio.file.share.whatsapp.whatssend.service.Packer_Act;
import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

public class Send_Act extends Activity implements PackUnpack_Lis,
		DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * One packer per shared file, in the order the Uris arrived; mergeParts, progress averaging
	 * and cancellation all walk this list.
	 */
	private Vector<Packer_Act> packers = new Vector<Packer_Act>();
	/**
	 * Mean progress of all packers, recomputed on every progressUpdate before it is posted to the
	 * dialog.
	 */
	private int netProgress;
	/**
	 * Number of packers that have reported; export starts only when this equals packers.size().
	 */
	private int complete;
	/** Set when any packer reports a failed pack; then nothing is exported. */
	private boolean failed;
	/**
	 * True once export runs in lots; onResume then drives the remaining lots.
	 */
	private boolean inMultimode;
	private boolean exporting;
	private ProgressDialog packingDialog;

	private Exporter_Act exporter_Act;

	/**
	 * Finds a content Uri's file path through MediaStore's data column. The column is chosen by
	 * whether the Uri path contains images, video or audio; a later match overrides an earlier
	 * one, and index 0 is kept if none match. The value is read from the cursor's first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, // Which columns to
														// return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause (default order)
		int column_index = 0;

		if (contentUri.getPath().contains("images")) {
			column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		}
		if (contentUri.getPath().contains("video")) {
			column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
		}
		if (contentUri.getPath().contains("audio")) {
			column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
		}
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Compares canonical paths, so relative segments and links are resolved before the prefix
	 * check. The separator suffix stops a sibling directory whose name merely begins with the data
	 * directory's name from matching. If canonicalization fails, the file counts as inside and is
	 * rejected.
	 */
	private boolean isInsideAppData(File file) {
		try {
			String base = new File(getApplicationInfo().dataDir)
					.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(base)
					|| path.startsWith(base + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	private void rejectSharedFile() {
		Toast.makeText(this, "This file cannot be shared", Toast.LENGTH_LONG)
				.show();
		finish();
	}

	/**
	 * Flattens the parts of all packers into one array, packer by packer and part by part; packers
	 * holding 3 and 2 parts give 5 entries, the first three from the first packer.
	 */
	public File[] mergeParts(Vector<Packer_Act> packers) {

		int total_parts = 0;
		for (Packer_Act packer : packers) {
			total_parts += packer.getFileParts().length;
		}

		File[] merged = new File[total_parts];

		int cur = 0;
		for (Packer_Act packer : packers) {
			for (int i = 0; i < packer.getFileParts().length; i++) {
				merged[cur] = packer.getFileParts()[i];
				cur++;
			}
		}
		return merged;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		for (Packer_Act packer : packers) {
			packer.ditch();
		}
		Toast.makeText(this, getString(R.string.user_cancel), Toast.LENGTH_LONG)
				.show();
		finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		// The packing dialog is not cancelable, so this button is the user's way to stop packing.
		case DialogInterface.BUTTON_NEGATIVE:
			for (Packer_Act packer : packers) {
				packer.ditch();
			}
			dialog.dismiss();
			Toast.makeText(this, getString(R.string.user_cancel),
					Toast.LENGTH_LONG).show();
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.giveContext(this);
		setContentView(R.layout.send);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#2e4442")));
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		Tools.updateLocale(getBaseContext(),
				Tools.loacales[settings.getInt("locale", 0)]);
		// Any action other than ACTION_SEND is read as a multi-file share carrying a list of
		// stream Uris.
		if (!getIntent().getAction().equalsIgnoreCase(Intent.ACTION_SEND)) {
			ArrayList<Uri> uris = getIntent()
					.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			for (Uri uri : uris) {
				File sender = new File(uri.getPath());
				// A Uri whose path is not an existing file is resolved through MediaStore instead.
				if (!sender.exists())
					sender = new File(getRealPathFromURI(uri));
				// One rejected file ends the whole share before any packer has been started.
				if (isInsideAppData(sender)) {
					rejectSharedFile();
					return;
				}

				Packer_Act packer = new Packer_Act(sender, this, true);
				packers.add(packer);
			}
			showPackingDialog(null, true);
			for (Packer_Act packer : packers) {
				packer.start();
			}
		} else {
			Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
			File sender = new File(uri.getPath());
			if (!sender.exists())
				sender = new File(getRealPathFromURI(uri));
			if (isInsideAppData(sender)) {
				rejectSharedFile();
				return;
			}

			Packer_Act packer = new Packer_Act(sender, this, false);
			packers.add(packer);
			showPackingDialog(sender, false);
			packers.elementAt(0).start();
		}
	}

	@Override
	public synchronized void onPackingComplete(boolean verdict) {
		// Packer threads report here at once, so the count is kept under the lock.
		complete++;
		// A single failed report marks the whole batch as failed, whatever order the reports
		// arrive in.
		failed |= !verdict;
		// Only the report that brings the count up to the number of packers moves on; dialog and
		// export work are posted to the UI thread.
		if (complete == packers.size()) {
			exporting = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (failed) {
						packingDialog.dismiss();
						Toast.makeText(Send_Act.this, getString(R.string.pack_fail),
								Toast.LENGTH_LONG).show();
						finish();
						return;
					}
					File[] files = mergeParts(packers);
					packingDialog.dismiss();
					exporter_Act = new Exporter_Act(files, Send_Act.this);
					// Up to ten parts are exported in one go; more switch to lot mode, with later
					// lots sent from onResume.
					if (files.length <= 10) {
						exporter_Act.ExportNormal();
					} else {
						inMultimode = true;
						exporter_Act.ExportNextLot();
					}
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// In lot mode, each return to this activity either sends another lot or, when none are
		// left, shows a message and finishes.
		if (inMultimode) {
			if (!exporter_Act.hasMore()) {
				Toast.makeText(this, getString(R.string.all_sent),
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				exporter_Act.ExportNextLot();
			}
		}
	}

	@Override
	public void onUnpackingComplete(boolean verdict) {
	}

	@Override
	public void progressUpdate(int level) {
		// Averages the packers' own progress instead of using level; three packers at 100, 50 and
		// 0 give 150 / 3 = 50, using integer division.
		netProgress = 0;
		for (Packer_Act packer : packers) {
			netProgress += packer.getProgress();
		}
		netProgress /= packers.size();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				packingDialog.setProgress(netProgress);
			}
		});
	}

	public void showPackingDialog(File file, boolean multipacking) {
		packingDialog = new ProgressDialog(this);
		// Back and outside taps cannot close the dialog; only the negative button stops packing.
		packingDialog.setCancelable(false);
		if (multipacking) {
			packingDialog.setTitle(getString(R.string.packing));
			packingDialog.setMessage(getString(R.string.packing)
					+ packers.size() + " " + getString(R.string.files));
		} else {
			packingDialog.setTitle(getString(R.string.packing)
					+ file.getName());
			packingDialog.setMessage(getString(R.string.packing)
					+ file.getName() + " "
					+ Tools.calculateFileParts(file) + " "
					+ getString(R.string.parts));
		}
		packingDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel), this);
		packingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		packingDialog.setMax(100);
		packingDialog.setOnCancelListener(this);
		packingDialog.show();
	}

}
