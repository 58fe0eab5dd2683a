/*
 * Shows and stores the app's preferences in the private settings SharedPreferences file. These
 * cover background monitoring and start on boot, the audio choice and custom audio path, what
 * happens after extraction, the extraction directory and the UI language. onCreate applies the
 * saved locale and calls load, which builds the layout, ads and collapsible panels; loadSettings
 * then copies stored values into the widgets before any listener is attached. Changes stay in the
 * widgets until saveSettings writes them all back, which happens on back press, on destroy and
 * before a language restart. Toggling monitoring starts or stops the Background service at once.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanlevio.file.share.whatsapp.whatssend.service.Background;
import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class Settings_Act extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

	/**
	 * Values stored under the audio key; each one corresponds to one of the three audio radio
	 * buttons.
	 */
	public static final int AUDIO_DEFAULT = 0;
	public static final int AUDIO_BLANK = 1;
	public static final int AUDIO_CUSTOM = 2;
	private ImageView loadDefaultButton;
	private ImageView clearCache;
	private CheckBox enableMonitoringCheckBox;
	private CheckBox startOnBootCheckBox;
	private RadioButton audioDefault;
	private RadioButton audioBlank;
	private RadioButton audioCustom;
	private EditText customAudioPath;
	private Button chooseFile;
	private EditText extractPath;
	private Button choosePath;
	private RadioButton extractDelete;
	private RadioButton extractRunDelete;
	private RadioButton extractRun;
	private RadioButton extractAskUser;
	/**
	 * Set in load so that the first spinner selection callback after setup is ignored and does not
	 * restart the app.
	 */
	private boolean firstTime;
	private Spinner languageSpinner;
	private ArrayAdapter languages;
	AdView adView;
	private InterstitialAd interstitial;
	/**
	 * Each flag says whether the next tap on its header shows its panel; only showingfifth starts
	 * true, the other four start false.
	 */
	boolean showingFirst, showingsecond, showingthird, showingfourth,
			showingfifth = true;
	LinearLayout ll_moni, ll_carier, ll_path, ll_action;
	ImageView img_moni, img_carier, img_path, img_action, img_language;




	/**
	 * Reads MediaStore's data column from the first row of the Uri's query to get a filesystem
	 * path for the picked audio file.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Order matters here: views are looked up and loadSettings fills them before the listeners are
	 * attached. Because of this, restoring the saved checkbox state does not run onCheckedChanged,
	 * and so does not start or stop the Background service.
	 */
	public void load() {

		firstTime = true;
		languages = ArrayAdapter.createFromResource(this, R.array.languages,
				android.R.layout.simple_spinner_item);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.setings_act);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#2e4442")));

		// A banner ad is built and added to the linearLayout container, and requested at once.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(DataHoler.getAdmob_banner());
		LinearLayout layout = (LinearLayout) this
				.findViewById(R.id.linearLayout);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		interstitial = new InterstitialAd(Settings_Act.this);
		interstitial.setAdUnitId(DataHoler.getAdmob_Intrestial());
		AdRequest adRequest1 = new AdRequest.Builder().build();

		interstitial.loadAd(adRequest1);
		// The interstitial is shown as soon as it finishes loading; a failed load is ignored.
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				if (interstitial.isLoaded()) {

					interstitial.show();
				} else {
					Log.d("errorrrrrrrrr",
							"Interstitial ad was not ready to be shown.");
				}
			}

			public void onAdFailedToLoad(int errorCode) {

			}
		});

		enableMonitoringCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		img_moni = (ImageView) findViewById(R.id.img_monitoring);
		ll_moni = (LinearLayout) findViewById(R.id.ll_monitoring);
		// Each header image flips its flag and switches its panel between visible and gone on
		// every tap.
		img_moni.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (showingFirst) {
					ll_moni.setVisibility(View.VISIBLE);
					showingFirst = false;
				} else {
					ll_moni.setVisibility(View.GONE);
					showingFirst = true;
				}
			}
		});

		img_carier = (ImageView) findViewById(R.id.img_carier);
		ll_carier = (LinearLayout) findViewById(R.id.ll_carier);
		img_carier.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (showingsecond) {
					ll_carier.setVisibility(View.VISIBLE);
					showingsecond = false;
				} else {
					ll_carier.setVisibility(View.GONE);
					showingsecond = true;
				}
			}
		});

		img_path = (ImageView) findViewById(R.id.img_path);
		ll_path = (LinearLayout) findViewById(R.id.ll_path);
		img_path.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (showingthird) {
					ll_path.setVisibility(View.VISIBLE);
					showingthird = false;
				} else {
					ll_path.setVisibility(View.GONE);
					showingthird = true;
				}
			}
		});
		img_action = (ImageView) findViewById(R.id.img_action);
		ll_action = (LinearLayout) findViewById(R.id.ll_action);
		img_action.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (showingfourth) {
					ll_action.setVisibility(View.VISIBLE);
					showingfourth = false;
				} else {
					ll_action.setVisibility(View.GONE);
					showingfourth = true;
				}
			}
		});

		img_language = (ImageView) findViewById(R.id.img_language);
		img_language.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (showingfifth) {
					languageSpinner.setVisibility(View.VISIBLE);
					showingfifth = false;
				} else {
					languageSpinner.setVisibility(View.GONE);
					showingfifth = true;
				}
			}
		});
		startOnBootCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		audioDefault = (RadioButton) findViewById(R.id.radio0);
		audioBlank = (RadioButton) findViewById(R.id.radio1);
		audioCustom = (RadioButton) findViewById(R.id.radio2);
		extractDelete = (RadioButton) findViewById(R.id.RadioButton03);
		extractRunDelete = (RadioButton) findViewById(R.id.RadioButton01);
		extractRun = (RadioButton) findViewById(R.id.RadioButton02);
		extractAskUser = (RadioButton) findViewById(R.id.RadioButton04);
		chooseFile = (Button) findViewById(R.id.button1);
		choosePath = (Button) findViewById(R.id.Button01);
		extractPath = (EditText) findViewById(R.id.EditText01);
		customAudioPath = (EditText) findViewById(R.id.editText1);
		loadDefaultButton = (ImageView) findViewById(R.id.button4);
		clearCache = (ImageView) findViewById(R.id.button2);
		languageSpinner = (Spinner) findViewById(R.id.spinner1);
		languageSpinner.setAdapter(languages);
		loadSettings();
		enableMonitoringCheckBox.setOnCheckedChangeListener(this);
		audioDefault.setOnCheckedChangeListener(this);
		audioBlank.setOnCheckedChangeListener(this);
		audioCustom.setOnCheckedChangeListener(this);
		extractRun.setOnCheckedChangeListener(this);
		extractDelete.setOnCheckedChangeListener(this);
		extractRunDelete.setOnCheckedChangeListener(this);
		extractAskUser.setOnCheckedChangeListener(this);
		choosePath.setOnClickListener(this);
		chooseFile.setOnClickListener(this);
		loadDefaultButton.setOnClickListener(this);
		clearCache.setOnClickListener(this);
		languageSpinner.setOnItemSelectedListener(this);
	}

	/**
	 * Clearing the file makes every key fall back to the defaults written in loadSettings, which
	 * then refreshes the widgets; commit writes synchronously before the reload reads.
	 */
	public void loadDefaults() {
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
		loadSettings();
	}

	/**
	 * When a key is absent, monitoring and boot are on, audio is the default, extraction asks the
	 * user, the custom path is empty, the path is the Tools default extraction directory and the
	 * locale is the first one. Each radio is checked by comparing the stored int with its own
	 * constant, so an unknown stored value leaves its whole group unchecked.
	 */
	public void loadSettings() {
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		enableMonitoringCheckBox.setChecked(settings.getBoolean("enabled", true));
		startOnBootCheckBox.setChecked(settings.getBoolean("boot", true));
		audioDefault.setChecked(settings.getInt("audio", AUDIO_DEFAULT) == AUDIO_DEFAULT);
		audioBlank.setChecked(settings.getInt("audio", AUDIO_DEFAULT) == AUDIO_BLANK);
		audioCustom.setChecked(settings.getInt("audio", AUDIO_DEFAULT) == AUDIO_CUSTOM);

		extractRun.setChecked(settings.getInt("extract", Received_Act.EXTRACT_USER) == Received_Act.EXTRACT_RUN);
		extractRunDelete.setChecked(settings.getInt("extract", Received_Act.EXTRACT_USER) == Received_Act.EXTRACT_RUN_DELETE);
		extractDelete.setChecked(settings.getInt("extract", Received_Act.EXTRACT_USER) == Received_Act.EXTRACT_DELETE);
		extractAskUser.setChecked(settings.getInt("extract", Received_Act.EXTRACT_USER) == Received_Act.EXTRACT_USER);

		customAudioPath.setText(settings.getString("audioPath", ""));
		customAudioPath.setHint(getString(R.string.audio_custom));
		extractPath.setText(settings.getString("extractPath",
				Tools.defaultExtractionDirectory.getAbsolutePath()));
		// The extraction path cannot be typed; it changes only through the directory chooser
		// result.
		extractPath.setEnabled(false);
		// The custom audio field, its chooser button and the boot checkbox are enabled only while
		// their controlling option is checked.
		customAudioPath.setEnabled(audioCustom.isChecked());
		startOnBootCheckBox.setEnabled(enableMonitoringCheckBox.isChecked());
		chooseFile.setEnabled(audioCustom.isChecked());
		languageSpinner.setSelection(settings.getInt("locale", 0));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode != 1) {
				extractPath.setText(data.getData().getPath());
			} else {
				// The picked file's size is checked before its path is accepted; a file over the
				// limit only shows an error and leaves the previous path in place.
				File file = new File(getRealPathFromURI(data.getData()));
				if (file.length() <= 0x800000) { // at most 8 MB
					customAudioPath.setText(getRealPathFromURI(data.getData()));
				} else {
					Toast.makeText(this, getString(R.string.error_large_audio),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Monitoring takes effect at once by starting or stopping Background, while the stored
		// flag is written only later, by saveSettings.
		if (buttonView.equals(enableMonitoringCheckBox)) {
			startOnBootCheckBox.setEnabled(enableMonitoringCheckBox
					.isChecked());
			if (enableMonitoringCheckBox.isChecked()) {
				Toast.makeText(this, "Monitoring Enabled", Toast.LENGTH_LONG)
						.show();
				startService(new Intent(this, Background.class));
			} else {
				Toast.makeText(this, "Monitoring Disabled", Toast.LENGTH_LONG)
						.show();
				stopService(new Intent(this, Background.class));
			}

		}
		if (buttonView.equals(audioCustom)) {
			customAudioPath.setEnabled(audioCustom.isChecked());
			chooseFile.setEnabled(audioCustom.isChecked());
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(loadDefaultButton)) {
			loadDefaults();
			Toast.makeText(getApplicationContext(), "Default Settings Applied",
					Toast.LENGTH_SHORT).show();
		}

		// Deletes the entries directly inside the temp work directory, then shows the cache size
		// that remains. A null listing returns early without any message.
		if (v.equals(clearCache)) {
			File[] delete = Tools.tempWorkDirectory.listFiles();
			if (delete == null)
				return;

			for (File file : delete) {
				file.delete();
			}
			Toast.makeText(
					this,
					getString(R.string.clear_cache) + "\n"
							+ Tools.getTempCacheSize(false), Toast.LENGTH_LONG)
					.show();

		}

		// Request code 0 sends the chosen directory to onActivityResult, and 1 sends the audio
		// pick there.
		if (v.equals(choosePath)) {
			startActivityForResult(
					new Intent(this, Directory_Act.class), 0);
		}

		if (v.equals(chooseFile)) {
			startActivityForResult(
					new Intent(Intent.ACTION_PICK,
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
					1);
		}
	}

	@Override
	public void onBackPressed() {
		// Settings are saved before finishing; onDestroy saves them again with the same widget
		// state.
		saveSettings();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(getString(R.string.settings));
		SharedPreferences baseSettings = getSharedPreferences("settings", MODE_PRIVATE);
		Tools.updateLocale(getBaseContext(),
				Tools.loacales[baseSettings.getInt("locale", 0)]);
		load();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		saveSettings();
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The first call after load is skipped. Later picks apply the locale, save every setting,
		// and restart the app's launch activity with FLAG_ACTIVITY_CLEAR_TOP.
		if (firstTime) {
			firstTime = false;
		} else {
			Tools.updateLocale(getBaseContext(), Tools.loacales[position]);
			saveSettings();
			Intent mStartActivity = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mStartActivity);
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Writes the state of every widget in one commit. The radios are tested in a fixed order, and
	 * the last branch is the fallback when none is checked. The custom audio path is stored only
	 * while custom audio is selected, so choosing another option keeps the old stored path.
	 */
	public void saveSettings() {
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("enabled", enableMonitoringCheckBox.isChecked());
		editor.putBoolean("boot", startOnBootCheckBox.isChecked());

		if (audioCustom.isChecked()) {
			editor.putInt("audio", AUDIO_CUSTOM);
			editor.putString("audioPath", customAudioPath.getEditableText()
					.toString());
		} else if (audioBlank.isChecked()) {
			editor.putInt("audio", AUDIO_BLANK);
		} else {
			editor.putInt("audio", AUDIO_DEFAULT);
		}

		if (extractRun.isChecked()) {
			editor.putInt("extract", Received_Act.EXTRACT_RUN);
		} else if (extractRunDelete.isChecked()) {
			editor.putInt("extract", Received_Act.EXTRACT_RUN_DELETE);
		} else if (extractDelete.isChecked()) {
			editor.putInt("extract", Received_Act.EXTRACT_DELETE);
		} else {
			editor.putInt("extract", Received_Act.EXTRACT_USER);
		}

		// The locale is stored as the spinner position, which later indexes Tools.loacales when
		// the locale is applied.
		editor.putInt("locale", languageSpinner.getSelectedItemPosition());
		editor.putString("extractPath", extractPath.getEditableText()
				.toString());
		editor.commit();
	}
}
