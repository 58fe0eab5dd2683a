/*
 * Folder picker that starts at the external storage root and lets the user walk the tree through a
 * Directory_Adapter; two labels show the adapter's parent and current directories. Row 0 or the
 * back key moves up one level, and any other row opens that entry. The button returns the current
 * folder as the result only if it is writable, and pressing back at the top cancels. On creation
 * it also loads an interstitial ad, shows it once loaded, and starts the Background service when
 * the "enabled" setting is on.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlevio.file.share.whatsapp.whatssend.mi.Directory_Adapter;
import com.lanlevio.file.share.whatsapp.whatssend.service.Background;
import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Directory_Act extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView dirList;
    private TextView currentDirectory, parentDirectory;
    private Directory_Adapter directory_Adapter;
    private Button chooseFolder;
    private InterstitialAd interstitial;

    /**
     * The first label names the parent folder; the second shows the current folder's absolute
     * path.
     */
    public void loadDirectoryNames() {
        parentDirectory.setText(getString(R.string.parent_directory) + ":" + directory_Adapter.getParentDirectory().getName());
        currentDirectory.setText(getString(R.string.current_directory) + ":" + directory_Adapter.getCurrentDirectory().getAbsolutePath());

    }

    @Override
    public void onClick(View v) {
        if (v.equals(chooseFolder)) {
            // Only a writable folder is accepted; otherwise the picker stays open and shows a
            // toast.
            if (directory_Adapter.getCurrentDirectory().canWrite()) {
                setResultAndExit(true);
            } else {
                Toast.makeText(this, getString(R.string.write_protected), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.giveContext(this);
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // The saved "locale" index, default 0, picks an entry of Tools.loacales, and it must lie
        // inside that array.
        Tools.updateLocale(getBaseContext(), Tools.loacales[settings.getInt("locale", 0)]);
        setContentView(R.layout.main);
        interstitial = new InterstitialAd( this);
        interstitial.setAdUnitId(DataHoler.getAdmob_Intrestial());

        // Create ad request and begin loading the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        // The ad appears over this screen as soon as it loads; a failed load is ignored and
        // browsing goes on.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial.isLoaded()) {
                    interstitial.show();
                } else {
                    Log.d("errorrrrrrrrr", "Interstitial ad was not ready to be shown.");
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        ActionBar bar = getActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2e4442")));
        // Monitoring starts here only while it is on, as on the other screens.
        if (settings.getBoolean("enabled", true))
            startService(new Intent(this, Background.class));
        currentDirectory = (TextView) findViewById(R.id.textView2);
        parentDirectory = (TextView) findViewById(R.id.textView3);
        // Browsing begins at the external storage root, and the labels are filled once before the
        // list is attached.
        directory_Adapter = new Directory_Adapter(this, Environment.getExternalStorageDirectory());
        loadDirectoryNames();
        dirList = (ListView) findViewById(R.id.listView1);
        setTitle("My new title");
        getActionBar().setTitle(getString(R.string.choose_folder));
        dirList.setAdapter(directory_Adapter);
        dirList.setOnItemClickListener(this);
        chooseFolder = (Button) findViewById(R.id.button1);
        chooseFolder.setVisibility(View.VISIBLE);
        chooseFolder.setText(R.string.select_current_folder);
        chooseFolder.setOnClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView a, View v, int position, long id) {
        // Position 0 is handled as the parent row, so only positions from 1 are passed back to the
        // adapter as entries to open.
        if (position == 0) {
            // move up one directory
            directory_Adapter.gotoParent();
        } else {
            // attempt to go where selected
            directory_Adapter.loadList(directory_Adapter.getItem(position));
        }
        // Every navigation path calls this again so the labels follow the adapter's new current
        // and parent directories.
        loadDirectoryNames();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Each back press goes up one level until isLast() is true, then the screen closes as
            // cancelled. Returning true consumes the key in both cases, while other keys return
            // false as unhandled.
            if (!directory_Adapter.isLast()){
                directory_Adapter.gotoParent();
                loadDirectoryNames();
            } else {
              setResultAndExit(false);
            }
            return true;

        }
        return false;
    }


    public void setResultAndExit(boolean isSet) {
        Intent result = new Intent();
        // The data URI is built every time, but only the RESULT_OK branch hands the intent back; a
        // cancel returns no data.
        result.setData(Uri.fromFile(directory_Adapter.getCurrentDirectory()));
        if (isSet) {
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

}
