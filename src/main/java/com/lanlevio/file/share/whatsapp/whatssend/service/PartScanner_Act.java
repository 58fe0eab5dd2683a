/*
 * Checks whether a file is a packed part on its own thread. It skips the file's container bytes
 * and reads a File_he header. If that works, it searches the files beside it for the other parts
 * with the same id mark and original name. The result, and whether every part is there, goes to
 * listener.onFileScanned. If the first file cannot be read as a part, the result has hasHeader
 * false.
 */
package com.lanlevio.file.share.whatsapp.whatssend.service;

import android.util.Log;

import com.lanlevio.file.share.whatsapp.whatssend.dat.FileScan_Re;
import com.lanlevio.file.share.whatsapp.whatssend.dat.File_he;
import com.lanlevio.file.share.whatsapp.whatssend.inter.File_ScanListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PartScanner_Act extends Thread {

	private File fileToScan;
	private long fileID;
	private File_he head;
	private File_ScanListener listener;
	private String fileName;
	private FileScan_Re result;
	private File[] fileParts;
	private int totalAvailableParts = 0;

	public PartScanner_Act(File fileToScan, File_ScanListener listener) {
		super("PartScanner");
		this.fileToScan = fileToScan;
		this.listener = listener;
		result = new FileScan_Re();
	}

	public FileScan_Re getResult() {
		return result;
	}

	public void setResult(FileScan_Re result) {
		this.result = result;
	}

	private File_he checkForHeader(File file) throws IOException,
			ClassNotFoundException {
		Log.d("Part Scanner", "Checking file " + file.getAbsolutePath());
		File_he header;
		FileInputStream fin = new FileInputStream(file);
		// A file that is no part throws here, and its stream is closed all the same.
		try {
			long skip = Tools.getSkipSize(fin);// Fast Skipping of containers' bytes
			Tools.skipStreamBytes(skip, fin);
			header = Tools.readHeader(fin);
		} finally {
			fin.close();
		}
		return header;
	}

	public FileScan_Re checkSiblings() {
		// Indexed by part number, so each part's slot shows whether it was found.
		boolean[] availableFileParts = new boolean[head.getTotalParts()];
		// A single-part file needs no directory search.
		if (availableFileParts.length != 1) {
			File[] siblings = fileToScan.getParentFile().listFiles();
			fileParts = new File[availableFileParts.length];
			// The scanned file is also in this listing, so it counts among its own parts.
			for (File sibling : siblings) {
				try {
					if (!sibling.isDirectory()) {
						File_he head = checkForHeader(sibling);
						if (head.getFileIDMark() == fileID
								&& fileName.equals(head.getFileName())) {
							availableFileParts[head.getPartNo()] = true;
							fileParts[head.getPartNo()] = sibling;
							totalAvailableParts++;
						}
					}
				} catch (Exception e) {
					Log.d("PartScanner", "error in file" + sibling);
					e.printStackTrace();
				}
			}
			result.availableParts = availableFileParts;
			if (totalAvailableParts == head.getTotalParts())
				result.extractable = true;
			result.fileParts = this.fileParts;
		} else {// only one part
			result.fileParts = new File[] { fileToScan };
			// result.header is the head that run set before calling this method, so run's order is
			// needed here.
			result.header.setTotalParts(head.getTotalParts());

			result.extractable = true;
			result.availableParts = new boolean[] { true };
		}

		return result;
	}

	public File[] getFileParts() {
		return fileParts;
	}

	@Override
	public void run() {
			try {

				head = checkForHeader(fileToScan);
				
				fileID = head.getFileIDMark();
				result.fileName = fileToScan.getName();// set the file name
				fileName = head.getFileName();
				result.hasHeader = true;

				result.header=head;
				// checkSiblings reads head, fileID and fileName, so they are set first.
				checkSiblings();
				listener.onFileScanned(result, this);
				setResult(result);
				if (result.header != null) {
					System.out
							.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~bc amato ave 6e ne yar..-------"+result.header.getTotalParts());
					System.out
							.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~head.getFileName..>>>>>>???"+result.header.getFileName());

				}

			} catch (Exception e) {
				result.extractable = false;
				result.hasHeader = false;
				e.printStackTrace();
				// The listener still hears of a failed scan; Background then makes no
				// notification.
				listener.onFileScanned(result, this);
				System.out
						.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~bc amato ave 6e ne yar..");
			}

	
	}
}
