/*
 * Backs a list of the subfolders of one folder, with an extra first row that stands for going up
 * to the parent. loadList reads the folder, sorts it, keeps only directories and records the
 * parent. getView then draws row 0 as the back entry and row n as directoryList element n-1,
 * showing how many subfolders each one holds. gotoParent reloads with the parent, or reloads the
 * same folder when it has none. previewGenerated posts a refresh to the UI thread, so it may be
 * called from a worker thread.
 */
package com.lanlevio.file.share.whatsapp.whatssend.mi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlevio.file.share.whatsapp.whatssend.R;
import com.lanlevio.file.share.whatsapp.whatssend.inter.PreviewGeneration_Lis;
import com.lanlevio.file.share.whatsapp.whatssend.service.Tools;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

public class Directory_Adapter extends BaseAdapter implements PreviewGeneration_Lis {

    /**
     * Sorted subdirectories of currentDirectory only; each successful loadList replaces the whole
     * vector.
     */
    private Vector<File> directoryList;
    private Activity context;
    private File currentDirectory;
    private File parentDirectory;
    /**
     * True when currentDirectory has no parent, as at a root; the parent getters then fall back to
     * currentDirectory.
     */
    private boolean last;
    private LayoutInflater inflater;
    private Preview_Loader preview_Loader;
    
    public Directory_Adapter(Activity context, File currentDirectory) {
        this.context = context;
        
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadList(currentDirectory);
    }
    
    /**
     * Writes the icon, name and description into a row inflated from list_view, which must contain
     * textView1, textView2 and imageView1.
     */
    private View fillView(View v, int icon, String name, String desc) {
        TextView fileNameLabel;
        TextView fileDescLabel;
        
        ImageView img;
        
        fileNameLabel = (TextView) v.findViewById(R.id.textView1);
        fileDescLabel = (TextView) v.findViewById(R.id.textView2);
        
        img = (ImageView) v.findViewById(R.id.imageView1);	   
        img.setImageResource(icon);
        
        fileNameLabel.setText(name);
        fileDescLabel.setText(desc);
        return v;
    }
    /**
     * Keeps directories in input order, so a sorted array gives a sorted result; an empty array
     * gives an empty vector.
     */
    private Vector<File> filterDirectories(File[] files) {
        Vector<File> dirList = new Vector<File>();
        for (File file : files) {
            if (file.isDirectory())
                dirList.add(file);
        }
        return dirList;
    }
    @Override
    public int getCount() {
        // One row more than the folder count, for the back row at position 0; an empty folder
        // still shows 1 row.
        return directoryList.size() + 1;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }
    
    @Override
    public File getItem(int position) {
        // Position 0 is the back row and has no file of its own, so it maps to the first
        // subfolder: with [a, b], both getItem(0) and getItem(1) return a.
        if (position == 0)
            return directoryList.elementAt(0);
        
        return directoryList.elementAt(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public File getParentDirectory() {
        // At a root there is no parent, so the current folder is returned in place of null.
        if (last == true)
            return currentDirectory;
        else
            return parentDirectory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        
        // A fresh row is inflated only when the list has none to recycle.
        if (convertView == null) {
            // Prepare for the images to be loaded
            if (preview_Loader != null)
                preview_Loader.scrub();

            v = inflater.inflate(R.layout.list_view, parent, false);
        } else
            v = convertView;
        
        if (position == 0)
            return fillView(v, R.drawable.back, context.getString(R.string.go_back_path_text), context.getString(R.string.back_to_parent));
        else {
            File file = directoryList.elementAt(position - 1);
            
            String desc = "";
            // listFiles returns null for a folder that cannot be read, and that folder is shown as
            // holding 0 folders.
            if(file.listFiles() == null) {
            	desc = context.getString(R.string.contains) + " 0 " + context.getString(R.string.folders);
            } else {
            	// Counts subfolders only: a folder with 2 subfolders and 5 files shows 2.
            	desc = context.getString(R.string.contains) + " " + filterDirectories(file.listFiles()).size() + " " + context.getString(R.string.folders);
            }
            
            if(file.isDirectory()) {
            	return fillView(v, R.drawable.folder, file.getName(), desc);
            	}
            else {
                // A folder that turned into a file since the listing; no loader makes previews here.
                Bitmap b = preview_Loader == null ? null : preview_Loader.getPreviewForFile(file);
                // When a preview exists, it replaces the type icon that fillView just set.
                if (b != null) {
                	View v2 = fillView(v, Tools.getFileIcon(file.getName()), file.getName(), desc);
                	ImageView imgView = (ImageView)v2.findViewById(R.id.imageView1);
                    imgView.setImageBitmap(b);
                    return v2;
                } else
                    return fillView(v, Tools.getFileIcon(file.getName()), file.getName(), desc);
            }
            
        }
    }

    /**
     * At a root this reloads the same folder, which reads it again from disk and refreshes the
     * list.
     */
    public void gotoParent() {
        if (last == true)
            loadList(currentDirectory);
        else
            loadList(parentDirectory);
    }

    public boolean isLast() {
        return last;
    }

    /**
     * If listFiles returns null, the method returns before touching any field, so the adapter
     * keeps showing the previous folder.
     */
    public void loadList(File dir) {
        File[] fileList = dir.listFiles();
        
        if (fileList == null)
            return;
        
        // Sorting before filtering gives the subfolders in File's pathname order.
        Arrays.sort(fileList);
        
        directoryList = filterDirectories(fileList);
        currentDirectory = dir;
        
        // getParentFile is null only when the path has no parent part, as for a root.
        parentDirectory = currentDirectory.getParentFile();
        
        if (parentDirectory == null)
            last = true;
        else 
            last = false;        
        
       // Makes the attached list ask again for the count and rows of the new folder.
       notifyDataSetChanged();
    }

    @Override
    public void previewGenerated() {
        // The preview thread calls this, so the refresh is posted to the UI thread, where adapter
        // changes must be reported.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
