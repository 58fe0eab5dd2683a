/*
 * Adapts the shared scan results in Constant.listResult to list rows. Row 0 is always a refresh
 * entry, and row n shows result n-1 with its file name, an icon picked from that name, and either
 * an extractable label or its count of available parts. getCount, getItem and getView all read
 * Constant.listResult at call time. After that list changes, notifyDataSetChanged (which is all
 * putListData does) must be called for the view to follow.
 */
package com.lanlevio.file.share.whatsapp.whatssend.mi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.file.share.whatsapp.whatssend.Constant;
import com.lanlevio.file.share.whatsapp.whatssend.R;
import com.lanlevio.file.share.whatsapp.whatssend.dat.FileScan_Re;
import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from Constant.listResult rather than the list passed to the constructor. Row 0 is a
 * refresh/rescan entry.
 */
public class ScanResultAdapter extends BaseAdapter {

    private Context context;
    private List<FileScan_Re> listData = new ArrayList<FileScan_Re>();
    private LayoutInflater inflater;
    /**
     * Incremented on each processView call and used only in the printed output.
     */
    private int ii=0;
    public ScanResultAdapter(Context c, List<FileScan_Re> listData) {
        this.context = c;
        putListData(listData);
        
        this.listData = listData;
        
        // Fetched once here; getView uses it to inflate new rows.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    }
    
    /**
     * Writes header and contents into the row's two text views and the icon resource into its
     * image view, then returns the same view. Both row kinds pass through here, so the layout must
     * hold textView1, textView2 and imageView1.
     */
    public View fillView(View view, String header, String contents, int icon) {
        TextView fileNameLabel;
        TextView fileDescLabel;
        ImageView img;
        
        fileNameLabel = (TextView) view.findViewById(R.id.textView1);
        fileDescLabel = (TextView) view.findViewById(R.id.textView2);
        
        img = (ImageView)view.findViewById(R.id.imageView1);	   
        
        fileDescLabel.setText(contents);
        fileNameLabel.setText(header);
        img.setImageResource(icon);
        
        return view;
    }
    
    @Override
    public int getCount() {
        System.out.println("list size~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~>>>"+Constant.listResult.size());
        // One extra row for the refresh entry at position 0.
        return Constant.listResult.size() + 1;
    }
    
    @Override
    public FileScan_Re getItem(int position) {
        System.out.println("var~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~>>>"+position );
        // Position 0 maps to index -1 and throws, so this must only be asked for rows 1 and up.
        return Constant.listResult.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so listeners must tell rows apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        System.out.println("~~~~~~~~~~~~~bhai ato gnavu pade   var1var2sajgh~~~~~~~~>>>>>"+position);

        // A recycled row of either kind can be reused, because both kinds share the list_view
        // layout and fillView overwrites every field.
        if (v == null) {
            v = inflater.inflate(R.layout.list_view, parent, false);
        } 
        
        // Positions shift by one, e.g. position 3 shows Constant.listResult.get(2).
        if (position == 0) {
            v = fillView(v, context.getString(R.string.refresh), context.getString(R.string.rescan), R.drawable.refresh);
        } else
            v = processView(v, Constant.listResult.get(position - 1));
        
        return v;
    }
    
    public View processView(View view, FileScan_Re m) {
        System.out.println("~~~~~~~~~~~~~bhai ato gnavu pade~~~~~~~~>>>>>"+m.getTotalAvailableParts());
        System.out.println("~~~~~~~~~~~~~bhai ato gnavu pade~~~~~~~~>>>>>"+m.header);
        System.out.println("~~~~~~~~~~~~~bhai ato gnavu pade   iiiiiiiiiiiiiiiiiiiiiiii~~~~~~~~>>>>>"+ii);
       ii++;
        String data;
        
        // Extractable results say so. Others show available parts over the file's parts, e.g.
        // "2/5".
        if (m == null || m.extractable == true) {
            data = context.getString(R.string.extractable);
        } else
            data = context.getString(R.string.available_parts) + " " + m.getTotalAvailableParts() + "/" + m.header.getTotalParts();

        // The icon comes from Tools.getFileIcon, which is given only the file name.
        return fillView(view, m.header.getFileName(), data,
        		Tools.getFileIcon(m.header.getFileName()));
    }
    
    /**
     * Only signals a refresh; newList is not stored here.
     */
    public void putListData(List<FileScan_Re> newList) {
        notifyDataSetChanged();
    }

}
