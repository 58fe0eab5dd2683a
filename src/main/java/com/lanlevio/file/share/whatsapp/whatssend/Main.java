/*
 * Lets the user browse external storage, pick a file and split it into parts with Packer_Act,
 * while a progress dialog and a screen-bright wake lock are held, then hands the parts to
 * Exporter_Act. Taps and the back key walk FileLAdapter's directories. A file tap runs
 * startPacking, which shows the dialog and takes the lock before the packer starts, since the
 * completion and cancel paths dismiss that dialog and release the lock. When there are more than
 * ten parts they go out in lots, with one more lot sent from each onResume. The first successful
 * pack asks, once, whether to share an app link first.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.file.share.whatsapp.whatssend.inter.PackUnpack_Lis;
import com.lanlevio.file.share.whatsapp.whatssend.mi.FileLAdapter;
import com.lanlevio.file.share.whatsapp.whatssend.service.Background;
import com.lanlevio.file.share.whatsapp.whatssend.service.Exporter_Act;
import com.lanlevio.file.share.whatsapp.whatssend.service.Packer_Act;
import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

/**
 * A single object serves as the list-tap, pack-progress and dialog click and cancel listener, so
 * onClick has to tell the packing dialog apart from the first-time dialog.
 */
public class Main extends Activity implements AdapterView.OnItemClickListener,
		PackUnpack_Lis, DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	/**
	 * Built anew for each pack in showPackingDialog. onClick compares the clicked dialog against
	 * it, so it must hold the dialog currently showing.
	 */
	private ProgressDialog packingDialog;
	private FileLAdapter fileLAdapter;
	private ListView fileList;
	private TextView currentDirectory;
	private TextView parentDirectory;
	/**
	 * Taken in showPackingDialog. It is released on cancel, on completion, or in onDestroy,
	 * whichever comes first.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * True when another app started this screen with ACTION_GET_CONTENT. A single-part result is
	 * then returned to that app rather than exported.
	 */
	private boolean calledFromApp;
	private Packer_Act packer_Act;
	private Exporter_Act exporter_Act;
	/**
	 * Set when a pack gives more than ten parts. While it stays true, each onResume exports the
	 * next lot until hasMore reports none left.
	 */
	private boolean inMultimode;
	/**
	 * The "first" preferences file. It holds both the first-run flag and the "put" key, which
	 * marks the first-time dialog as already shown.
	 */
	SharedPreferences sharedpreferences;
	public int progress;
	private InterstitialAd interstitial;

	/**
	 * Called after every directory change so the two labels follow FileLAdapter's current
	 * position.
	 */
	private void loadDirectoryNames() {
		currentDirectory
				.setText(getString(R.string.current_directory) + ":" + fileLAdapter.getCurrentDirectory().getName());
		parentDirectory
				.setText(getString(R.string.parent_directory) + ":" + fileLAdapter.getParentDirectory());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("Main Activity", "Result is " + resultCode);
	}

	/**
	 * Registered only on the packing dialog. Back or an outside touch stops the packer and
	 * releases the lock.
	 */
	public void onCancel(DialogInterface dialog) {
		packer_Act.ditch();
		Toast.makeText(this, getString(R.string.user_cancel), Toast.LENGTH_LONG).show();
		wakeLock.release();
	}

	public void onClick(DialogInterface dialog, int which) {
		if (dialog.equals(packingDialog)) {
			packer_Act.ditch();
			packingDialog.dismiss();
			Toast.makeText(this, getString(R.string.user_cancel), Toast.LENGTH_LONG).show();
			wakeLock.release();
		} else {
			// A positive click comes only from the first-time dialog. It sends the link text as
			// plain text, limited by setPackage to one target app.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.setPackage("com.whatsapp");
				intent.putExtra(
						Intent.EXTRA_TEXT,
						"Download this app to receive your file.\nhttps://play.google.com/store/apps/details?id=com.lanlevio.file.share.whatsapp.whatssend");

				startActivity(intent);

			} else {
				// A negative click exports at once, with the same split as onPackingComplete: for
				// example, 8 parts go out together, while 25 parts start lot mode.
				File parts[] = packer_Act.getFileParts();
				exporter_Act = new Exporter_Act(parts, this);
				if (parts.length <= 10) {
					exporter_Act.ExportNormal();
				} else {
					inMultimode = true;
					exporter_Act.ExportNextLot();
				}
			}
			dialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Tools.giveContext(this);
		calledFromApp = Intent.ACTION_GET_CONTENT.equals(getIntent().getAction());
		sharedpreferences = getSharedPreferences("first", Context.MODE_PRIVATE);
		SharedPreferences shared = getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		boolean enabled;
		SharedPreferences pref = getSharedPreferences("first",
				Context.MODE_PRIVATE);
		// On first launch the locale follows the device's country when Tools.loacales lists it.
		// Otherwise the index saved under "locale" in "settings" is used, with 0 as the default.
		firstRun = pref.getBoolean("first", true);
		if (!firstRun) {
			Tools.updateLocale(getBaseContext(),
					Tools.loacales[shared.getInt("locale", 0)]);
		} else {
			String country = getResources().getConfiguration().locale
					.getCountry();
			int j;
			for (j = 0; j < Tools.loacales.length; j++) {
				if (country.equalsIgnoreCase(Tools.loacales[j])) {
					Tools.updateLocale(this, Tools.loacales[j]);
					break;
				}
			}
			// The loop leaves j below the length only through break, so j equal to the length
			// means no country matched.
			if (j == Tools.loacales.length) {
				Tools.updateLocale(getBaseContext(),
						Tools.loacales[shared.getInt("locale", 0)]);

			}
			// Stored at once, so later launches skip country detection even if this one ends
			// early.
			pref.edit().putBoolean("first", false).commit();
		}
		enabled = shared.getBoolean("enabled", true);

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// Created here but not acquired. showPackingDialog acquires it.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "dim");
		Intent intent = new Intent(this, Background.class);

		setContentView(R.layout.main);

		 ActionBar actionBar = getActionBar ();
		  actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2e4442")));
		  setTitle ("Choose a File to Send");
		AdView mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(DataHoler.getAdmob_banner());

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		linearLayout.addView(mAdView);

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(DataHoler.getAdmob_Intrestial());
		// Create ad request.
		AdRequest adRequest1 = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest1);
		// The interstitial is shown as soon as it finishes loading, over whatever is on screen at
		// that moment.
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {
					interstitial.show();
				} else {
					Log.d("errorrrrrrrrr", "Interstitial ad was not ready to be shown.");

				}

			}
		});

		// The Background service starts only when the "enabled" setting is true, which is the
		// default.
		if (enabled)
			startService(intent);
		currentDirectory = (TextView) findViewById(R.id.textView2);
		parentDirectory = (TextView) findViewById(R.id.textView3);
		fileList = (ListView) findViewById(R.id.listView1);
		// Browsing starts at the external storage root.
		fileLAdapter = new FileLAdapter(this, Environment.getExternalStorageDirectory());
		fileList.setAdapter(fileLAdapter);
		fileList.setOnItemClickListener(this);
		loadDirectoryNames();
	}

	@Override
	protected void onDestroy() {
		// packer_Act is null until the first file is picked.
		if (packer_Act != null)
			packer_Act.ditch();
		// Releasing a wake lock that is not held throws, so a lock already released by cancel or
		// completion is skipped here.
		if (wakeLock.isHeld())
			wakeLock.release();
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row 0 is the way up to the parent. Every other position is passed straight to getItem.
		if (position == 0) {
			fileLAdapter.gotoParent();
			loadDirectoryNames();
		} else {
			File file = fileLAdapter.getItem(position);
			if (file.isDirectory()) {
				fileLAdapter.loadList(file);
				loadDirectoryNames();
			} else {
				startPacking(file);
			}
		}
	}

	/**
	 * Back climbs one level until isLast, then closes the screen. Returning true for back stops
	 * the default handling, and other keys return false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			retVal = true;
			if (!fileLAdapter.isLast()) {
				fileLAdapter.gotoParent();
				loadDirectoryNames();
			} else {
				finish();
			}
		}
		return retVal;
	}

	public void onPackingComplete(boolean success) {
		packingDialog.dismiss();
		runOnUiThread(new Runnable() {
			public void run() {
				// The pack has ended: the wake lock taken in showPackingDialog goes, unless a
				// cancel has released it.
				if (wakeLock.isHeld())
					wakeLock.release();
				if (success) {
					Toast.makeText(Main.this, getString(R.string.pack_complete), Toast.LENGTH_LONG)
							.show();
					// A single part for a calling app is returned as the result. With two or more
					// parts, even a calling app gets the normal export.
					if (calledFromApp && packer_Act.getFileParts().length == 1) {
						setResultAndExit();
					} else {

						// "put" is missing only until showFirstTimeDialog has run once. After
						// that, exports start without asking.
						if (sharedpreferences.contains("put")) {
							File parts[] = packer_Act.getFileParts();
							exporter_Act = new Exporter_Act(parts, Main.this);
							if (parts.length <= 10) {
								exporter_Act.ExportNormal();
							} else {
								inMultimode = true;
								exporter_Act.ExportNextLot();
							}

						} else {

							showFirstTimeDialog();
						}

					}
				} else {
					Toast.makeText(Main.this, getString(R.string.pack_fail), Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		if (inMultimode) {
			if (exporter_Act.hasMore()) {
				exporter_Act.ExportNextLot();
			} else {
				inMultimode = false;
			}
		}
		super.onResume();
	}

	public void onUnpackingComplete(boolean result) {

	}

	/**
	 * percent is expected in 0–100, which matches setMax(100) in showPackingDialog.
	 */
	public void progressUpdate(int percent) {
		runOnUiThread(new Runnable() {
			public void run() {
				packingDialog.setProgress(percent);
			}
		});
	}

	/**
	 * Returns the first part as a file URI. If that throws, the screen still finishes without
	 * setting a result, so the caller receives RESULT_CANCELED.
	 */
	public void setResultAndExit() {
		Intent intent = new Intent();
		try {
			intent.setData(Uri.fromFile(packer_Act.getFileParts()[0]));
			setResult(RESULT_OK, intent);
		} catch (Exception e) {
			Log.d("MainActivity", "Exception in resultset");
		}
		finish();
	}

	public void showFirstTimeDialog() {
		// "put" is written before the dialog shows, so it appears only once, whichever way it is
		// closed.
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("put", "put");
		editor.commit();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Note");
		builder.setMessage("Receiver must have installed this app to view this file.\n"
				+ "Would you like to send application link?");
		builder.setPositiveButton(R.string.yes, this);
		builder.setNegativeButton(R.string.no, this);
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void showPackingDialog(File file) {
		packingDialog = new ProgressDialog(this);
		packingDialog.setTitle(getString(R.string.packing) + " " + file.getName());
		packingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), this);
		// The message includes the part count from Tools.calculateFileParts, worked out before any
		// packing starts.
		packingDialog.setMessage(getString(R.string.packing) + " " + file.getName() + " "
				+ Tools.calculateFileParts(file) + " " + getString(R.string.parts));
		packingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		packingDialog.setMax(100);
		packingDialog.setOnCancelListener(this);
		// Acquired just before show. Every path that ends the pack checks or releases this lock.
		wakeLock.acquire();
		packingDialog.show();
	}

	/**
	 * The dialog must exist before the packer starts, because the packer's callbacks dismiss it
	 * and update its progress.
	 */
	public void startPacking(File file) {
		showPackingDialog(file);
		packer_Act = new Packer_Act(file, this, false);
		packer_Act.start();
	}

	/**
	 * Written in onCreate from the "first" preferences file.
	 */
	boolean firstRun;
}
