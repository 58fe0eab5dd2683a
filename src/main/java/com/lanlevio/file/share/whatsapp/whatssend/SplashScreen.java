/*
 * Shows an animated splash while loading ad IDs and an app feed, then opens First_Activity. A
 * Timer posts a growing frame index to a Handler every 250 ms, and the Handler draws asset
 * "splash<n>.png" for that frame. At the same time FeedLoader reads the ad IDs, either from the
 * "ad" preferences or from the network, and parses the feed into three lists for DataHoler.
 * Whichever of frame 10 and the feed load comes last starts First_Activity: the Handler checks
 * asyncdone and onPostExecute checks timerdone. Offline, the Handler moves on at frame 10 without
 * waiting for the feed.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SplashScreen extends Activity {
	/**
	 * Next frame index the timer posts; it starts at 0 and grows by one each tick.
	 */
	private int _index;
	private Timer _timer;
	private MyHandler handler;	
	ImageView splash;
	/**
	 * Handoff flags: each side sets its own flag when it finishes first, so the side that finishes
	 * second does the handoff. Both are read and written only on the main thread.
	 */
	public boolean asyncdone,timerdone;
	SharedPreferences ad;
	ConnectionDetect connection;
	
	/**
	 * App entries from the feed, sorted by the element name of each app's parent; they are filled
	 * in doInBackground and passed to DataHoler in onPostExecute.
	 */
	ArrayList<HashMap<String, String>> slide;
	ArrayList<HashMap<String, String>> round;
	ArrayList<HashMap<String, String>> full;

	// XML node keys
	public static final String KEY_app = "app";
	public static final String KEY_appname = "appname";
	public static final String KEY_image = "image";
	public static final String KEY_link = "link";
	public static final String KEY_slide = "slide";
	public static final String KEY_round = "round";
	public static final String KEY_full = "full";
	private HandleXML adConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.splashscreen);

		splash=(ImageView)findViewById(R.id.img_splash);	
		// "full" is committed together with the other three ad IDs, so its presence means a saved
		// config exists.
		ad=getSharedPreferences("ad",MODE_PRIVATE);
		connection = new ConnectionDetect(getApplicationContext());		
		if(!ad.contains("full")){
			// With no saved config and no connection, the dialog returns before the timer starts,
			// so the splash never advances; both buttons finish the activity.
			if(!connection.isConnectingToInternet())	
			{

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("This App Requires Internet Connection. Please Connect to Working Internet Connection!");
				builder.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
						dialog.dismiss();
						startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);

						finish();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {

						finish();
					}
				});
				final AlertDialog alertdialog = builder.create();
				alertdialog.show();
				return;

			}
			else{
				new FeedLoader().execute(Constant.add);
			}
		}
		else{

			// Saved IDs are used at once; the feed is refreshed only when online, and offline the
			// frame-10 check below leaves the screen.
			DataHoler.setStartApp_AppID(ad.getString("app",""));
			DataHoler.setStartApp_DevID(ad.getString("dev",""));
			DataHoler.setAdmob_banner(ad.getString("banner", ""));
			DataHoler.setAdmob_Intrestial(ad.getString("full", ""));
			if(connection.isConnectingToInternet())	
			{
				new FeedLoader().execute(Constant.add);	
			}}

		// The handler is created after FeedLoader starts, but onPostExecute only runs on the main
		// thread after onCreate returns, so it finds the handler set.
		handler = new MyHandler();		
		_index = 0;		

		_timer = new Timer();
		// First tick at once, then every 250 ms, so frame 10 arrives about 2.5 s after start.
		_timer.schedule(new TickClass(), 0, 250);
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The frame shown is the index the tick sent, however late the message is handled.
			int frame = msg.what;
			try {

				// Offline, nothing sets asyncdone, so leave at frame 10 instead of waiting.
				if(!connection.isConnectingToInternet()){
					if(frame==10){
						handler.removeCallbacksAndMessages(null);
						_timer.cancel();
						Intent i = new Intent(SplashScreen.this, First_Activity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);      
						startActivity(i);
						finish();		
					}

				}

				AssetManager assetManager = getAssets(); 
				// If no asset exists for this frame, open throws IOException, which is caught
				// below and logged, and the image stays as it was.
				InputStream splashs = assetManager.open("splash" + frame + ".png");
				Bitmap bmp = BitmapFactory.decodeStream(splashs);
				splashs.close();
				// set image on screen
				splash.setImageBitmap(bmp);
				// The feed is already done, so leave now; clearing the flag and the queue keeps a
				// later message from starting the activity again.
				if((frame >= 10) && (asyncdone) ){
					asyncdone=false;
					handler.removeCallbacksAndMessages(null);
					_timer.cancel();
					Intent i = new Intent(SplashScreen.this, First_Activity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);      
					startActivity(i);
					finish();
				}
				else if(frame >= 10)
					timerdone=true;
			} catch (IOException e) {
				Log.v("Exception in Handler ",e.getMessage());
			}
		}
	};

	private class TickClass extends TimerTask {		
		public void run() {
			// Runs on the timer thread; posting the index as the message's what moves all view
			// work to the main thread.
			handler.sendEmptyMessage(_index);
			_index++;			
		}
	}


	class FeedLoader extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... url) {

			// With a saved config the stored IDs are reused; otherwise they are fetched, trimmed,
			// given to DataHoler and saved, so later launches skip the fetch.
			if(ad.contains("full")){
				DataHoler.setStartApp_AppID(ad.getString("app",""));
				DataHoler.setStartApp_DevID(ad.getString("dev",""));
				DataHoler.setAdmob_banner(ad.getString("banner", ""));
				DataHoler.setAdmob_Intrestial(ad.getString("full", ""));
			}
			else{
				adConfig=new HandleXML(Constant.url);
				adConfig.fetchXML();

				// Wait till done ...
				while(adConfig.parsingComplete);

				DataHoler.setStartApp_DevID(adConfig.getStartApp_DevID().trim());
				DataHoler.setStartApp_AppID(adConfig.getStartApp_AppID().trim());	
				DataHoler.setAdmob_banner(adConfig.getAdmob_banner().trim());	
				DataHoler.setAdmob_Intrestial(adConfig.getAdmob_Intrestial().trim());

				Editor ed=ad.edit();
				ed.putString("app", adConfig.getStartApp_AppID().trim());
				ed.putString("dev", adConfig.getStartApp_DevID().trim());
				ed.putString("banner", adConfig.getAdmob_banner().trim());	
				ed.putString("full", adConfig.getAdmob_Intrestial().trim());
				ed.commit();
			}

			slide = new ArrayList<HashMap<String, String>>();
			round = new ArrayList<HashMap<String, String>>();
			full = new ArrayList<HashMap<String, String>>();
			XMLParser parser = new XMLParser();

			// url[0] is Constant.add, passed by both execute calls.
			String xml = parser.getXmlFromUrl(url[0]);
			Document doc = parser.getDomElement(xml);
			// A feed that can't be fetched or read leaves the three lists empty.
			if (doc == null)
				return round;

			// Apps whose parent is not slide, round or full are read but dropped.
			NodeList nl = doc.getElementsByTagName(KEY_app);
			for (int i = 0; i < nl.getLength(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				Element e = (Element) nl.item(i);
				map.put(KEY_appname, parser.getValue(e, KEY_appname));
				map.put(KEY_image, parser.getValue(e, KEY_image));
				map.put(KEY_link, parser.getValue(e, KEY_link));
				if(e.getParentNode().getNodeName().equals(KEY_slide)){
					slide.add(map);
				}
				else if(e.getParentNode().getNodeName().equals(KEY_round))
				{
					round.add(map);
				}
				else if(e.getParentNode().getNodeName().equals(KEY_full))
				{
					full.add(map);
				}

			}

			// Only round is returned, but onPostExecute reads all three lists from the fields.
			return round;

		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			asyncdone=true;

			DataHoler.setSlide(slide);
			DataHoler.setRound(round);
			DataHoler.setFull(full);

			// The timer already reached frame 10, so this callback does the handoff.
			if(timerdone){
				timerdone=false;
				handler.removeCallbacksAndMessages(null);
				_timer.cancel();
				Intent i = new Intent(SplashScreen.this, First_Activity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);      
				startActivity(i);
				finish();	
			}


		}
	}

}
