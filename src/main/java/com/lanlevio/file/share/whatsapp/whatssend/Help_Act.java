/*
 * Help screen with four views, tracked in currentContent: 0 is a menu of three image buttons, and
 * 1 to 3 are topic pages. loadContent swaps in the whole layout, sets the action bar colour and
 * title, and adds a new banner ad, using the stored Admob_banner unit, to that layout's
 * linearLayout. A menu button opens its topic page. The back key, and clicks on any view other
 * than the three buttons, go from a page back to the menu and from the menu close the activity.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Help_Act extends Activity implements View.OnClickListener
{
	private ImageView help1, help2, help3;
	private int currentContent;


	@SuppressLint("CutPasteId")
	public void loadContent(int content)
	{
		// Recorded before the layout changes so that onClick and onKeyUp know which level is
		// showing. A value other than 0 to 3 only sets this and the bar colour, and keeps the old
		// layout.
		currentContent = content;
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2e4442")));
		switch(content)
		{
			case 0:
				setContentView(R.layout.help_act);
				AdView adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(DataHoler.getAdmob_banner());
				LinearLayout layout =(LinearLayout) findViewById(R.id.linearLayout);
				layout.addView(adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				getActionBar().setTitle(getString(R.string.help_faq));
				// Only the menu layout wires listeners. On a topic page these fields still refer
				// to the detached menu views, and they are looked up again when case 0 runs.
				help1 = (ImageView)findViewById(R.id.button1);
				help2 = (ImageView)findViewById(R.id.button2);
				help3 = (ImageView)findViewById(R.id.button3);
				help1.setOnClickListener(this);
				help2.setOnClickListener(this);
				help3.setOnClickListener(this);
				break;
				
			case 1:
				setContentView(R.layout.help_send);
				getActionBar().setTitle(getString(R.string.help_1_a));
				AdView adView1 = new AdView(this);
				adView1.setAdSize(AdSize.BANNER);
				adView1.setAdUnitId(DataHoler.getAdmob_banner());
				LinearLayout layout1 =(LinearLayout) findViewById(R.id.linearLayout);
				layout1.addView(adView1);
				AdRequest adRequest1 = new AdRequest.Builder().build();
				adView1.loadAd(adRequest1);
				break;
			case 2:
				setContentView(R.layout.receive);
				getActionBar().setTitle(getString(R.string.help_receive));
				AdView adView2 = new AdView(this);
				adView2.setAdSize(AdSize.BANNER);
				adView2.setAdUnitId(DataHoler.getAdmob_banner());
				LinearLayout layout2 =(LinearLayout) findViewById(R.id.linearLayout);
				layout2.addView(adView2);
				AdRequest adRequest2 = new AdRequest.Builder().build();
				adView2.loadAd(adRequest2);
				break;
			case 3:
				setContentView(R.layout.help_wh);
				getActionBar().setTitle(getString(R.string.help_what));
				AdView adView3 = new AdView(this);
				adView3.setAdSize(AdSize.BANNER);
				adView3.setAdUnitId(DataHoler.getAdmob_banner());
				LinearLayout layout3 =(LinearLayout) findViewById(R.id.linearLayout);
				layout3.addView(adView3);
				AdRequest adRequest3 = new AdRequest.Builder().build();
				adView3.loadAd(adRequest3);
				break;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.equals(help1))
		{
			loadContent(1);
		}
		else if(v.equals(help2))
		{
			loadContent(2);
		}
		else if(v.equals(help3))
		{
			loadContent(3);
		}
		else
		{
			// Clicks on views other than the three buttons act like back: they go up one level.
			if(currentContent==0)
			{
				finish();
			}
			else
			{
				loadContent(0);
			}
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Tools.giveContext(this);
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		Tools.updateLocale(getBaseContext(), Tools.loacales[settings.getInt("locale", 0)]);
		// The locale must be applied before the first layout is inflated, so that layout uses the
		// chosen language.
		loadContent(0);
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Handled on key release. Returning true stops the default back action, so a topic page
		// returns to the menu instead of closing the activity.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			if(currentContent==0)
			{
				finish();
			}
			else
			{
				loadContent(0);
			}
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

}
