/*
 * Hands files to WhatsApp's contact picker through one ACTION_SEND_MULTIPLE intent built in the
 * constructor. ExportNormal puts every file into that intent and starts it at once. ExportNextLot
 * instead loads the next lot of up to ten files and asks in a dialog. The caller repeats it while
 * hasMore is true, and the dialog's Cancel makes hasMore false.
 */
package com.lanlevio.file.share.whatsapp.whatssend.service;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lanlevio.file.share.whatsapp.whatssend.R;

import java.io.File;
import java.util.ArrayList;

public class Exporter_Act implements DialogInterface.OnClickListener {

	private File[] fileParts;
	private int last = 0;
	private boolean userCancel;
	private Context context;
	private Intent intent;

	public Exporter_Act(File[] fileParts, Context context) {
		this.fileParts = fileParts;
		this.context = context;
		intent = new Intent();
		intent.setAction(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("audio/mp3");
		// launch Attached to Whats APP
		intent.setComponent(new ComponentName("com.whatsapp",
				"com.whatsapp.ContactPicker"));
	}

	public void ExportNextLot() {

		ArrayList<Uri> fileUris = new ArrayList<Uri>();
		int i;
		// The lot runs from last to at most nine past it. With 23 files the calls give 0-9, 10-19
		// and 20-22.
		for (i = last; i < last + 10; i++) {
			if (i >= fileParts.length)
				break;
			fileUris.add(Uri.fromFile(fileParts[i]));
		}
		// The lot goes out when the dialog's Send is pressed; its Cancel ends the export.
		showDialog(last, i - 1);
		// The next call starts after this lot, so last goes 0, 10, 20, 23 in the example.
		last = i;
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
	}

	public void ExportNormal() {
		ArrayList<Uri> fileUris = new ArrayList<Uri>();
		for (File file : fileParts) {
			fileUris.add(Uri.fromFile(file));
		}
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
		context.startActivity(intent);

	}

	public boolean hasMore() {
		// False once every file has been offered or the user pressed Cancel.
		return !(last >= fileParts.length || userCancel);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case AlertDialog.BUTTON_NEGATIVE:
			userCancel = true;
			dialog.dismiss();
			break;
		// Any other button, which is Send, starts the intent holding the lot set last.
		default:
			context.startActivity(intent);
			break;
		}

	}

	public void showDialog(int start, int end) {
		AlertDialog.Builder dialogB = new AlertDialog.Builder(context);
		// start and end are zero-based indices into fileParts.
		dialogB.setTitle(context.getString(R.string.send) + " "
				+ context.getString(R.string.parts) + " " + start + " - " + end);
		dialogB.setMessage(context.getString(R.string.multi_part_1)
				+ fileParts.length + " " + context.getString(R.string.multi_part_2) + " "
				+ ((fileParts.length + 9) / 10)
				+ " "+ context.getString(R.string.lots)+"." + context.getString(R.string.multi_part_3));
		dialogB
				.setPositiveButton("Send",
						this);
		dialogB.setNegativeButton("Cancel", this);
		// Back cannot close the dialog, so the user must choose Send or Cancel.
		dialogB.setCancelable(false);
		dialogB.create().show();
	}
}
