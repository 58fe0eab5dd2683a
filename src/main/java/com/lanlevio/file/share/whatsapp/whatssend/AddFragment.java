/*
 * Builds the second pager page as a list of the promo apps from DataHoler.getRound(), each row
 * showing the app's name and a Picasso-loaded image. A tap opens that app's link with an
 * ACTION_VIEW intent. The adapter and the click listener index the same list captured when the
 * view is created, so a row position always names the same map in both. A null list becomes an
 * empty one, so the page shows no rows.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Second pager page: the "round" promo apps, each with its name and image; a tap opens its link.
 * With no list loaded the page is empty.
 */
public class AddFragment extends Fragment {

    /**
     * Key under which create stores the page number; onCreateView never reads it back.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Passes the page number through the arguments Bundle, which the framework keeps when it
     * recreates the fragment.
     */
    public static AddFragment create(int pageNumber) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        AddFragment fragment = new AddFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.add_page, container, false);
        // getRound is asked twice. A null result is replaced by an empty list, so neither the
        // adapter nor the listener indexes null.
        final ArrayList<HashMap<String, String>> apps = DataHoler.getRound() == null
                ? new ArrayList<HashMap<String, String>>() : DataHoler.getRound();
        list.setAdapter(new ArrayAdapter<HashMap<String, String>>(getActivity(), R.layout.list_view, apps) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row is reused and is inflated from list_view only when ListView
                // offers none.
                if (view == null) {
                    view = getActivity().getLayoutInflater().inflate(R.layout.list_view, parent, false);
                }
                HashMap<String, String> app = apps.get(position);
                ((TextView) view.findViewById(R.id.textView1)).setText(app.get(SplashScreen.KEY_appname));
                // The image URL is loaded asynchronously into the row's ImageView, so the text
                // shows before the picture.
                Picasso.with(getActivity()).load(app.get(SplashScreen.KEY_image))
                        .into((ImageView) view.findViewById(R.id.imageView1));
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's link is parsed as a URI for any activity that handles
                // ACTION_VIEW, e.g. a browser for an http link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).get(SplashScreen.KEY_link))));
            }
        });
        return list;
    }
}
