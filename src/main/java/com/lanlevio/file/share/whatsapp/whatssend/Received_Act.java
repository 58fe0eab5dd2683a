/*
 * Lists packed files found in a folder held by Tools, unpacks them, and lets the user delete their
 * parts. scanForParts starts one PartScanner_Act thread for each plain file in the folder. Each
 * result that has a header is added to Constant.listResult, which the adapter shows beneath a
 * refresh row. Tapping a row unpacks its parts with Unpacker_Act under a wake lock and a progress
 * dialog, and asks first when the saved "extract" setting is EXTRACT_USER. A long press offers to
 * delete the parts. Once unpacking ends, extractionAction decides whether to open the result,
 * delete the parts, or both. One second after each resume, a promo dialog built from DataHoler's
 * feed may appear.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.file.share.whatsapp.whatssend.dat.FileScan_Re;
import com.lanlevio.file.share.whatsapp.whatssend.inter.File_ScanListener;
import com.lanlevio.file.share.whatsapp.whatssend.inter.PackUnpack_Lis;
import com.lanlevio.file.share.whatsapp.whatssend.mi.ScanResultAdapter;
import com.lanlevio.file.share.whatsapp.whatssend.service.PartScanner_Act;
import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;
import com.lanlevio.file.share.whatsapp.whatssend.service.Unpacker_Act;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A single object serves as the listener for scans, list taps, dialog buttons and unpack progress.
 * filesToOperate carries the chosen row from the tap to the dialog handler.
 */
public class Received_Act extends Activity implements File_ScanListener,
		AdapterView.OnItemClickListener, DialogInterface.OnClickListener, PackUnpack_Lis,
		AdapterView.OnItemLongClickListener {
	private ScanResultAdapter fileListAdapter;
	private ListView fileListView;
	private TextView info;
	private Unpacker_Act unpacker_Act;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Scanners still running. Each one is removed when its result comes back.
	 */
	private List<PartScanner_Act> scanners = new ArrayList<PartScanner_Act>();
	/**
	 * Gets one entry per scanner started, taken from getResult straight after start.
	 */
	private List<FileScan_Re> results = new ArrayList<FileScan_Re>();
	private Dialog deletionDialog;
	private Dialog extractOptionDialog;
	private ProgressDialog extractionDialog;
	/**
	 * The row chosen by the last tap or long press. Deletion, the extract dialog and unpacking all
	 * act on it.
	 */
	private FileScan_Re filesToOperate;
	/**
	 * Holds one of the EXTRACT_ values. It is read from settings in onCreate and set to
	 * EXTRACT_RUN_DELETE when the user confirms the extract dialog.
	 */
	private int extractionAction;
	/**
	 * True when the stored action is EXTRACT_USER. A tap then shows the extract dialog instead of
	 * unpacking straight away.
	 */
	private boolean askUser;
	/**
	 * The values stored under "extract". EXTRACT_RUN_DELETE both opens the file and deletes the
	 * parts, and EXTRACT_USER asks before doing anything.
	 */
	public static final int EXTRACT_RUN = 0;
	public static final int EXTRACT_DELETE = 1;
	public static final int EXTRACT_RUN_DELETE = 2;
	public static final int EXTRACT_USER = 3;
	private List<FileScan_Re> list;
	ConnectionDetect connection;
	// Posts the promo dialog after each return; onPause drops the post.
	private Handler handler = new Handler();

	/**
	 * Deletes every non-null part of the chosen entry, then rescans so the list rebuilds without
	 * it.
	 */
	public void deleteFiles() {
		File parts[] = filesToOperate.fileParts;
		for (File file : parts) {
			if (file != null) {
				file.delete();
				Toast.makeText(getApplicationContext(), "delete",
						Toast.LENGTH_SHORT).show();
				fileListAdapter.notifyDataSetChanged();

			}
		}
		scanForParts();
	}

	public void onFileScanned(final FileScan_Re result, final PartScanner_Act scanner) {
		// The lock on results covers only the posting of the runnable. The body runs later on the
		// UI thread.
		synchronized (results) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Each finished scanner leaves the pending list, so an empty list means every
					// scan has reported. The list is touched only on the UI thread, where
					// scanForParts has added every scanner before this runs.
					scanners.remove(scanner);
					// The list the adapter shows changes here, on the UI thread, and the adapter
					// is told at once.
					if (result.hasHeader) {
						Constant.listResult.add(result);
						fileListAdapter.notifyDataSetChanged();
					}
					// This loop only prints diagnostics and changes no state.
					for (FileScan_Re scanned : results) {
						System.out.println("~~~~~~~~~~~~~~~~~~~~~Ala amapan ganavu apade for ma..");
						FileScan_Re filescanresult = result;
						System.out.println("~~~~~~>>>>>>>filescanresult.header"
								+ filescanresult.header);
						System.out.println("~~~~~~>>>>>>>result.header"
								+ result.header);

						if (filescanresult.hasHeader) {
							if (filescanresult.header.getFileIDMark() == result.header
									.getFileIDMark()) {
								System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~anjshndkbsdfjsdagfvbjhg~~~~~~~~~~~>>");
							}
						}
					}

					// Each result reached the adapter above; the callback that sees no pending
					// scanners tells it once more.
					if (scanners.size() == 0) {
						// this is final call back so update adapters'
						// data
						fileListAdapter.putListData(list);
					}
				}
			});
		}
	}

	public void onClick(DialogInterface dialog, int which) {
		// The extract dialog has only a positive button, so any click on it starts unpacking and
		// shows progress; the file is then opened and its parts deleted.
		if (dialog.equals(extractOptionDialog)) {
			extractionAction = EXTRACT_RUN_DELETE;
			unpackFile(filesToOperate);
			showExtractionDialog(filesToOperate);
		}
		// Only a positive click on the deletion dialog deletes.
		if (dialog.equals(deletionDialog)
				&& which == DialogInterface.BUTTON_POSITIVE) {
			deleteFiles();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.giveContext(this);
		connection = new ConnectionDetect(getApplicationContext());
		// Reset here, and again in scanForParts, so a new screen never shows entries left from an
		// earlier one.
		Constant.listResult = new ArrayList<FileScan_Re>();
		SharedPreferences shared = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		Tools.updateLocale(getBaseContext(),
				Tools.loacales[shared.getInt("locale", 0)]);
		setContentView(R.layout.received_activity_layout);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#2e4442")));
		setTitle("Received Files");
		// Runs before the adapter exists, which is why scanForParts checks fileListAdapter for
		// null.
		scanForParts();

		try {
			// getInt throws if "extract" was stored with another type. The catch keeps the
			// previous value in that case. Unset, it asks, as Settings_Act shows it.
			extractionAction = shared.getInt("extract", EXTRACT_USER);
			askUser = extractionAction == EXTRACT_USER;
		} catch (Exception e) {
			Tools.logError(e);
		}

		fileListAdapter = new ScanResultAdapter(this, list);

		fileListView = (ListView) findViewById(R.id.listView1);
		info = (TextView) findViewById(R.id.textView2);
		fileListView.setAdapter(fileListAdapter);
		fileListView.setOnItemClickListener(this);
		fileListView.setOnItemLongClickListener(this);
		info.setText(getString(R.string.click_extract_delete));
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Created here. unpackFile acquires it.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "dim");

	}

	@Override
	protected void onDestroy() {
		// Releasing a lock that is not held throws, and onUnpackingComplete may already have
		// released it.
		if (wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
	}

	/**
	 * Row 0 rescans. Row n maps to Constant.listResult index n-1, so a tap on row 3 picks element
	 * 2.
	 */
	public void onItemClick(AdapterView parent, View v, int index, long id) {
		if (index == 0) {
			try {
				scanForParts();
			} catch (Exception exception) {
				Tools.logError(exception);
			}
		} else {
			filesToOperate = Constant.listResult.get(index - 1);

			if (askUser) {
				showExtractOptionDialog(Constant.listResult.get(index - 1).header
						.getFileName());

			} else {
				// Without asking, the stored action, EXTRACT_RUN or EXTRACT_DELETE, decides what
				// happens after unpacking.
				unpackFile(filesToOperate);
				showExtractionDialog(filesToOperate);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View v, int index,
			long id) {
		// Row 0 is the refresh row, so a long press there does nothing.
		if (index != 0) {
			filesToOperate = Constant.listResult.get(index - 1);
			if (filesToOperate == null)

				Log.d("Unpacker", "Files are null");

			// The dialog shows the name from the entry's header. Only its positive button deletes.
			showDeletionDialog(filesToOperate.header.getFileName());
		}
		// The long press is consumed, so no tap follows it.
		return true;
	}

	public void onPackingComplete(boolean result) {

	}

	public void onUnpackingComplete(final boolean result) {
		// Released before switching to the UI thread, whatever the result.
		wakeLock.release();
		runOnUiThread(new Runnable() {
			public void run() {
				extractionDialog.dismiss();
				// A failed unpack opens nothing and leaves the parts where they are.
				if (!result) {
					Toast.makeText(getApplicationContext(), getString(R.string.unpack_fail),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (extractionAction == EXTRACT_RUN
						|| extractionAction == EXTRACT_RUN_DELETE) {
					// Opens the file that Unpacker_Act reports as its output.
					runFile(unpacker_Act.getFinalFile());

				}
				if (extractionAction == EXTRACT_DELETE
						|| extractionAction == EXTRACT_RUN_DELETE) {
					// Parts are deleted after the file is opened. deleteFiles also rescans, so the
					// finished entry drops off the list.
					deleteFiles();
				}
				Toast.makeText(getApplicationContext(),
						getString(R.string.app_name), Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	public void progressUpdate(int percent) {
		runOnUiThread(new Runnable() {
			public void run() {
				extractionDialog.setProgress(percent);
			}
		});
	}

	/**
	 * The MIME type comes from the file's extension. An unknown extension gives a null type, which
	 * leaves the viewer to be chosen from the URI alone.
	 */
	public void runFile(File file) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String type = mime.getMimeTypeFromExtension(Tools.getExtension(file
				.getName()));

		intent.setDataAndType(Uri.fromFile(file), type);
		// NEW_TASK starts the viewer in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.no_app), Toast.LENGTH_LONG)
					.show();
			Tools.logError(e);
		}
	}

	/**
	 * listFiles returns null when the folder is missing or unreadable. files.length then throws,
	 * the error is logged, and no scan starts.
	 */
	public void scanForParts() {
		System.out.println("Animane ama avtu j nathi,.");
		File[] files;
		int count;
		try {
			Toast.makeText(this, getString(R.string.scanning),
					Toast.LENGTH_LONG).show();

			files = Tools.whatsAppAudioDirectory.listFiles();
			count = files.length;
			System.out.println("bcbcbcbcbcbcbcbcbcbcbcbcbcbccb>>>" + count);
		} catch (Exception e) {
			Tools.logError(e);
			return;
		}
		// One list for the whole scan; the adapter shows it at once, empty if the folder is.
		Constant.listResult = new ArrayList<FileScan_Re>();
		if (fileListAdapter != null)
			fileListAdapter.notifyDataSetChanged();
		for (File file : files) {
			System.out.println("~~~~~~~~~~~~file name~~~~~~~~~>>>>"
					+ file.getName());
			// Folders are skipped. Each file gets its own scanner thread.
			if (!file.isDirectory()) {
				PartScanner_Act scanner = new PartScanner_Act(file, this);
				scanner.start();
				scanners.add(scanner);
				results.add(scanner.getResult());
			}

		}
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~>>>>>>"
				+ results.size());
	}

	public void showDeletionDialog(String fileName) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm_delete);
		builder.setIcon(R.drawable.delete);
		builder.setMessage(getString(R.string.sure_delete) + fileName);
		builder.setPositiveButton(R.string.yes, this);
		builder.setNegativeButton(R.string.no, this);
		deletionDialog = builder.create();
		deletionDialog.show();

	}

	/**
	 * The builder has only a positive button, so the dialog can only start extraction or be
	 * dismissed.
	 */
	public void showExtractOptionDialog(String fileName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.extraction_dialog_title);
		builder.setIcon(Tools.getFileIcon(fileName));
		builder.setMessage(getString(R.string.extraction_dialog) + " " + fileName);
		builder.setPositiveButton(R.string.extraction_dialog1, this);
		extractOptionDialog = builder.create();
		extractOptionDialog.show();

	}

	/**
	 * Progress runs from 0 to 100, fed by progressUpdate. The dialog is closed in
	 * onUnpackingComplete.
	 */
	public void showExtractionDialog(FileScan_Re result) {
		extractionDialog = new ProgressDialog(this);
		extractionDialog.setTitle(getString(R.string.extracting) + result.header.getFileName());
		extractionDialog.setMessage(getString(R.string.please_wait));
		extractionDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		extractionDialog.setMax(100);
		extractionDialog.show();

	}

	public void unpackFile(FileScan_Re result) {

		// The lock is taken before the unpacker thread starts and released in onUnpackingComplete.
		wakeLock.acquire();
		unpacker_Act = new Unpacker_Act(this, result.fileParts, this);
		unpacker_Act.start();

	}

	/**
	 * Uses only the first entry of DataHoler.getFull(): its "image" key goes into the picture and
	 * its "link" key is the URL a tap opens.
	 */
	protected void openPromoDialog() {
		final Dialog dialog = new Dialog(this, R.style.DialogTheme);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.add);
		ImageView promo = (ImageView) dialog.findViewById(R.id.img_fulladd);
		ImageView close = (ImageView) dialog.findViewById(R.id.img_cancel);
		final ProgressBar progressBar = (ProgressBar) dialog
				.findViewById(R.id.progress);
		Picasso.with(this)
				.load(DataHoler.getFull().get(0).get("image"))
				.into(promo, new ImageLoadedCallback(progressBar) {
					@Override
					public void onSuccess() {
						// The spinner hides once the image loads. The empty onError leaves it
						// spinning if loading fails.
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}
				});

		promo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(DataHoler
						.getFull().get(0).get("link")));
				startActivity(in);

			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// One second after every resume, the dialog opens if a connection is available and the
		// feed has an entry for it, so it reappears on each return.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {

				if (connection.isConnectingToInternet() && DataHoler.getFull() != null
						&& !DataHoler.getFull().isEmpty()) {

					openPromoDialog();
				}
			}
		}, 1000);
	}

	@Override
	protected void onPause() {
		// A screen that leaves within the second shows no dialog; the next onResume posts anew.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	/**
	 * Both callbacks do nothing here. openPromoDialog's subclass overrides onSuccess and uses its
	 * captured progress bar rather than this field.
	 */
	private class ImageLoadedCallback implements Callback {
		ProgressBar progressBar;

		public ImageLoadedCallback(ProgressBar progBar) {
			progressBar = progBar;
		}

		@Override
		public void onSuccess() {

		}

		@Override
		public void onError() {

		}
	}

}
