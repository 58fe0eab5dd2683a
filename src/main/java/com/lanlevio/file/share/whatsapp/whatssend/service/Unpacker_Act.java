/*
 * Rebuilds one file from its parts on a background thread. Each part holds a 4-byte big-endian
 * length, that many container bytes, then a serialized header, and then its data. The first part's
 * header gives the output name and total size. The data of every part is then appended in array
 * order, with percent progress sent to the listener and onUnpackingComplete called with the
 * result.
 */
package com.lanlevio.file.share.whatsapp.whatssend.service;

import android.content.Context;
import android.util.Log;

import com.lanlevio.file.share.whatsapp.whatssend.dat.File_he;
import com.lanlevio.file.share.whatsapp.whatssend.inter.PackUnpack_Lis;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Unpacker_Act extends Thread {
	private File finalFile;
	private File [] fileParts;
	private PackUnpack_Lis listener;
	private int bufferSize;
	private long bytesDone;
	/**
	 * When true, the copy loop closes the output, deletes the partial file and returns without
	 * calling the listener.
	 */
	private boolean ditched;
	private Context context;

	public File getFinalFile() {
		return finalFile;
	}

	public Unpacker_Act(PackUnpack_Lis lis, File [] fileParts,Context con) {
		listener = lis;
		this.fileParts = fileParts;
		context=con;
		bufferSize = Tools.getBufferSize();
	}

	@Override
	public void run() {
		File saveDirectory=new File(context.getSharedPreferences(Tools.SETTINGS_FILE_NAME, Context.MODE_PRIVATE).getString(Tools.SETTING_EXTRACT_PATH,Tools.defaultExtractionDirectory.getAbsolutePath()));
		// A configured path that is not a directory and cannot be created falls back to the
		// default extraction directory.
		if(!saveDirectory.isDirectory() && !saveDirectory.mkdirs())
		{
			saveDirectory=Tools.defaultExtractionDirectory;
		}
		saveDirectory.mkdirs();
		try {
			input = new FileInputStream(fileParts[0]);
			Log.d("Unpacker","Reading"+fileParts[0].getAbsolutePath());
			
			Tools.skipStreamBytes(Tools.getSkipSize(input), input);

			header = Tools.readHeader(input);
			input.close();
			// Only the last path component of the header name is kept. Names that are empty, "."
			// or "..", or whose canonical parent is not the save directory, are rejected before
			// anything is written.
			String outputName = new File(header.getFileName()).getName();
			finalFile = new File(saveDirectory, outputName);
			if (outputName.length() == 0 || outputName.equals(".") || outputName.equals("..")
					|| !saveDirectory.getCanonicalFile().equals(finalFile.getCanonicalFile().getParentFile())) {
				throw new java.io.IOException("Invalid file name in header: " + header.getFileName());
			}
			output = new FileOutputStream(finalFile);
			
			bytesDone = 0;
			Log.d("Unpacker", "writing "+finalFile);
		    // Each part's data follows the last one's, in the order of fileParts.
		    for(index=0; index<fileParts.length; index++)
		    {
		    	currentPart=fileParts[index];
		    	// Every part repeats the container and the header, so both are skipped before its
		    	// data is copied.
		    	partInput= new FileInputStream(currentPart);
		    	
		    	//skip the container
		    	Tools.skipStreamBytes(Tools.getSkipSize(partInput), partInput);
		    	
		    	//skip the header
		    	Tools.readHeader(partInput);
		    	
		    	buffer = new byte[bufferSize];
		    	
		    	while ((bytesRead = partInput.read(buffer)) != -1) {
					if(ditched){
						output.close();
						finalFile.delete();
						return;
			    	}
					output.write(buffer, 0, bytesRead);
					bytesDone += bytesRead;
					// Percent of the size in the header: 512 of 2048 bytes gives 25. A header size
					// of 0 throws ArithmeticException, which the catch below reports as a failure.
					listener.progressUpdate((int) (bytesDone * 100 / header
							.getFileSize()));
					System.out.
					println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~jojojojojojojojojop bhgai"
										+ "~~~~~~~~~~>>>>>>>>>>");
		    	}
		    	partInput.close();
		    }
			output.close();
			listener.onUnpackingComplete(true);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed unpack closes what it opened, removes the partial file and says so.
			for (Closeable stream : new Closeable[] { input, partInput, output }) {
				try {
					if (stream != null)
						stream.close();
				} catch (IOException ignored) {
				}
			}
			// A non-null output means finalFile was already created, so the partial file is
			// removed.
			if (output != null)
				finalFile.delete();
			listener.onUnpackingComplete(false);
		}
	}
	/**
	 * These are fields rather than locals so the catch block in run can close whichever streams
	 * were opened.
	 */
	byte buffer[];
	int bytesRead;
	FileInputStream input;
	FileInputStream partInput;
	FileOutputStream output;
	File currentPart;
	File_he header;
	int index;
	
}
