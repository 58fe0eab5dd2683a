/*
 * Backs a list of every entry in one folder, files and folders alike, with a back row at position
 * 0. loadList reads and sorts the folder, records the parent, then replaces any running
 * Preview_Loader with a new one over the same array. getView shows a folder icon, a file-type
 * icon, or a thumbnail once the loader has made one. The loader calls previewGenerated from its
 * own thread, which posts a redraw to the UI thread so the next getView picks up the new
 * thumbnail.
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

/**
 * File list adapter class. Loads and displays the list of files that are found at the
 * specified folder path
 */
public class FileLAdapter extends BaseAdapter implements PreviewGeneration_Lis {

    /**
     * Sorted contents of currentDirectory; the current Preview_Loader holds this same array.
     */
    private File[] fileList;
    private Activity context;
    private File currentDirectory;
    private File parentDirectory;
    private boolean last;
    private LayoutInflater inflater;
    /**
     * Loader for the current fileList; once scrubbed it is replaced, never reused.
     */
    private Preview_Loader preview_Loader;
    
    public FileLAdapter(Activity context, File currentDirectory) {
        this.context = context;
        
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadList(currentDirectory);
    }
    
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
    
    @Override
    public int getCount() {
        // The back row plus one per entry; an empty folder gives 1.
        return fileList.length + 1;
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }
    
    @Override
    public File getItem(int position) {
        // Position 0 is the back row and maps to the first entry, the same as position 1.
        if (position == 0)
            return fileList[0];
        
        return fileList[position - 1];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public File getParentDirectory() {
        // At a root, the current folder stands in for the missing parent.
        if (last == true) {
            return currentDirectory;
        } else {
            return parentDirectory;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        
        // Each inflated row stops the current loader and starts a new one over the whole folder,
        // and the new loader begins with an empty thumbnail map.
        if (convertView == null) {
            // Prepare for the images to be loaded
            if (preview_Loader != null) {
                preview_Loader.scrub();
            }

            preview_Loader = new Preview_Loader(fileList, this);
            preview_Loader.start();

            v = inflater.inflate(R.layout.list_view, parent, false);
        } else {
            v = convertView;
        }
        
        if (position == 0) {
            return fillView(v, R.drawable.back, context.getString(R.string.go_back_path_text), context.getString(R.string.back_to_parent));
        } else {
            File file = fileList[position - 1];
            
            String desc = Tools.getDetailsString(file);
            
            // Folders skip the preview lookup.
            if(file.isDirectory())
            	return fillView(v, R.drawable.folder, file.getName(), desc);
            else {
                // Null until the loader has finished this file, and always null for names without
                // an image or video extension, so the type icon is the fallback.
                Bitmap b = preview_Loader.getPreviewForFile(file);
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
     * At a root this reloads the current folder and restarts preview loading.
     */
    public void gotoParent() {
        if (last == true) {
            loadList(currentDirectory);
        } else {
            loadList(parentDirectory);
        }
    }

    public boolean isLast() {
        return last;
    }

    /**
     * An unreadable folder leaves every field and the running loader unchanged.
     */
    public void loadList(File dir) {
        File[] fList = dir.listFiles();
        if(fList == null) {
        	return;
        }
        
        // Assigned only after the null check, so a failed listing keeps the old array.
        fileList = fList;            

        // Sorted in place before the new loader gets the array, so previews are made in display
        // order.
        Arrays.sort(fileList);
        
        currentDirectory = dir;
        parentDirectory = currentDirectory.getParentFile();
        
        if(parentDirectory == null) {
            last = true;
        } else {
            last = false;
        }
        
        // Rows reused from the last folder make no loader, so each new list gets its own here.
        if (preview_Loader != null) {
            // Scrubbing stops the old thread before its next file and keeps it from storing or
            // announcing more thumbnails for the old folder.
            preview_Loader.scrub();
        }
        preview_Loader = new Preview_Loader(fileList, this);
        preview_Loader.start();
       // Comes after the new loader starts, so the redraw already finds it.
       notifyDataSetChanged();
    }

    @Override
    public void previewGenerated() {
        // Posted to the UI thread because Preview_Loader calls this from its own thread.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
