/*
 * First page of the First_Activity pager. It inflates a menu of four tiles that open Main,
 * Received_Act, Settings_Act and Help_Act. Each time its view is created, it loads an interstitial
 * ad with the stored unit id and shows it once loaded. It also starts the Background service when
 * both the "boot" and "enabled" settings are true. The page number given to create is kept in the
 * arguments and read back into mPage.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlevio.file.share.whatsapp.whatssend.service.Background;
import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class HomeFragment extends Fragment {

    LinearLayout ll2, ll1, choose_file, help, received, setting;
    SharedPreferences ad;
    Context con;
    AdView adView;
    public static final String ARG_PAGE = "ARG_PAGE";
    private int mPage;
    TextView add1_tv, add2_tv;
    ImageView add1, add2;
    private InterstitialAd interstitial;


    /**
     * The page number goes into the arguments bundle rather than a field, so the framework
     * restores it when it recreates the fragment.
     */
    public static HomeFragment create(int pageNumber) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only for fragments made through create(), which is how
        // SectionsPagerAdapter builds this page.
        mPage = getArguments().getInt(ARG_PAGE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view to its container itself.
        View view = inflater.inflate(R.layout.first, container, false);
        con = getActivity().getApplicationContext();

        // The interstitial is tied to the activity, while the preferences and the service use the
        // application context.
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(DataHoler.getAdmob_Intrestial());
        // Create ad request and begin loading the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);

        // The ad shows as soon as it loads, each time this view is rebuilt; a failed load is
        // ignored.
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


        // This is the same "settings" file that the other screens read for the locale and the
        // enabled flag.
        SharedPreferences prefs = con.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean boot = prefs.getBoolean("boot", true);
        boolean enabled = prefs.getBoolean("enabled", true);
        Tools.giveContext(con);
        // Both keys default to true, so with no saved settings the service starts. Turning either
        // one off skips the start here.
        if (boot && enabled) {
            con.startService(new Intent(getActivity(), Background.class));
        }
        choose_file = (LinearLayout) view.findViewById(R.id.img_choosefile);
        received = (LinearLayout) view.findViewById(R.id.img_received);
        setting = (LinearLayout) view.findViewById(R.id.img_setting);
        help = (LinearLayout) view.findViewById(R.id.img_help);

        choose_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tile starts a new instance of its activity on every tap.
                startActivity(new Intent(getActivity(), Main.class));
            }
        });
        received.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Received_Act.class));
            }
        });
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Settings_Act.class));
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), Help_Act.class));
            }
        });
        return view;
    }
}
