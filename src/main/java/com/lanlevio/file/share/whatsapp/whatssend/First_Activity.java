package com.lanlevio.file.share.whatsapp.whatssend;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two-page pager under a rotating promo image; tapping the image opens the "link" of the slide
 * entry shown.
 */
public class First_Activity extends FragmentActivity {

    int i = 0, shown = 0;
    ArrayList<HashMap<String, String>> imageArray;
    private ViewPager mViewPager;
    PageIndicator mIndicator;
    private ImageView add;
    Context con;
    // Turns the slides; onDestroy drops what is still posted.
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        // The saved "locale" index, default 0, is applied before the layout, as on the other screens.
        Tools.updateLocale(getBaseContext(), Tools.loacales[settings.getInt("locale", 0)]);
        setContentView(R.layout.first_page);
        con = getApplicationContext();
        mViewPager = (ViewPager) findViewById(R.id.pager_live);
        add = (ImageView) findViewById(R.id.img_add);
        mViewPager.setAdapter(new SectionsPagerAdapter());
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        // If the slide list was never set, size() throws, the image stays static and imageArray
        // stays null, which the click handler checks for. An empty list leaves it static too.
        try {
            // throws when the slide list has not been loaded
            DataHoler.getSlide().size();
            imageArray = DataHoler.getSlide();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Shows entry i, then advances with wraparound every 3000 ms; with 3 slides, i
                    // runs 0, 1, 2, 0.
                    Picasso.with(con).load(imageArray.get(i).get("image")).into(add);
                    shown = i;
                    i++;
                    if (i > imageArray.size() - 1) {
                        i = 0;
                    }
                    handler.postDelayed(this, 3000);
                }
            };
            if (!imageArray.isEmpty()) {
                handler.postDelayed(runnable, 0);
            }
        } catch (Exception e) {
        }
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imageArray == null || imageArray.isEmpty()) {
                    return;
                }
                Intent go_to_market = new Intent(Intent.ACTION_VIEW, Uri.parse(imageArray.get(shown).get("link")));
                startActivity(go_to_market);
            }
        });
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 map to HomeFragment and AddFragment with page numbers 1 and 2.
            // getCount keeps position in that range.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = HomeFragment.create(position + 1);
                    break;
                case 1:
                    fragment = AddFragment.create(position + 1);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
