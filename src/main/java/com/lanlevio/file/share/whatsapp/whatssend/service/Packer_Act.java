/*
 * Splits one file into numbered .MP3 part files in Tools.tempWorkDirectory on its own thread. Each
 * part is a 4-byte big-endian container length, the container bytes, a serialized File_he header,
 * then up to Tools.getPartDataRoom() bytes of the file. All parts read on from one shared
 * FileInputStream, so they are made in order 0, 1, 2. Progress goes to the listener as a
 * percentage of bytesTotal. onPackingComplete follows unless ditch() was called from another
 * thread.
 */
package com.lanlevio.file.share.whatsapp.whatssend.service;

import android.util.Log;

import com.lanlevio.file.share.whatsapp.whatssend.dat.File_he;
import com.lanlevio.file.share.whatsapp.whatssend.inter.PackUnpack_Lis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

public class Packer_Act extends Thread {

	private File fileToPack;
	private int totalParts;
	private File[] files;
	private long byteProgress = 0, bytesTotal = 0,
			fileIDMark;
	private FileInputStream fileIn;
	private PackUnpack_Lis listener;
	private int bufferSize;
	private volatile boolean ditched;
	private boolean multiMode;

	public Packer_Act(File fileToPack, PackUnpack_Lis listener, boolean multiple) {
		super();
		this.multiMode = multiple;
		this.fileToPack = fileToPack;
		this.listener = listener;
		bufferSize = Tools.getBufferSize();
		// Each *= narrows the product back to a long. All parts of one pack share this mark, which
		// PartScanner_Act matches.
		fileIDMark = System.currentTimeMillis();
		for (int i = 0; i < 10; i++) {
			fileIDMark *= Math.random();
		}
	}

	private boolean makePart(int part) throws IOException {
		Log.d("PACKER", "now packing " + part);
		File_he header;
		// A single-part file gets the header form that carries no part numbers.
		if (totalParts > 1) {
			header = new File_he(fileToPack.getName(), fileToPack.length(),
					part, totalParts, fileIDMark,false);
		} else {
			header = new File_he(fileToPack.getName(), fileToPack.length(),
					fileIDMark,false);
		}
		// run counted only file and container bytes, so each part's header size is added here.
		bytesTotal += Tools.getObjectSize(header);
		String path;
		// In multi mode the source file's name prefixes the part name, so parts of several files
		// don't collide in the shared directory.
		if (!multiMode)
			 path = Tools.tempWorkDirectory
					+ "/Part_" + part + ".MP3";
		else
			path = Tools.tempWorkDirectory
			+ "/"+fileToPack.getName()+"Part_" + part + ".MP3";
		new File(path).deleteOnExit();
		FileOutputStream fout = new FileOutputStream(path);
		try {
			writeContainer(fout);
			// PartScanner_Act skips the container, then reads the header, so this order must stay.
			writeHeader(fout, header);
			writeFileData(fout);
		} finally {
			fout.close();
		}
		// A part is listed only after its stream has closed.
		files[part] = new File(path);
		return true;
	}

	private void writeContainer(FileOutputStream fout) throws IOException {
		if (ditched) {
			fout.close();
			return;
		}
		InputStream source = Tools.getContainerStream();
		// Counts the four length bytes that bytesTotal includes per part.
		byteProgress += 4;
		// Big-endian length prefix; a size of 0x00012345 is written as 00 01 23 45.
		fout.write(new byte[] {
				(byte) (Tools.getContainerSize() >> 24),
				(byte) (Tools.getContainerSize() >> 16),
				(byte) (Tools.getContainerSize() >> 8),
				(byte) (Tools.getContainerSize()) });
		byte[] buffer = new byte[bufferSize];
		int bytes;
		while ((bytes = source.read(buffer)) != -1) {
			byteProgress += bytes;
			listener.progressUpdate((int) (byteProgress * 100 / bytesTotal));
			fout.write(buffer, 0, bytes);
		}
		source.close();

	}

	private void writeFileData(FileOutputStream fout) throws IOException {
		if (ditched) {
			fout.close();
			return;
		}
		byte[] buffer = new byte[bufferSize];
		int bytes;
		// A part holds as much data as Tools.calculateFileParts counts on.
		long room = Tools.getPartDataRoom();
		while (room > 0) {
			// Reads stop at the part's room; on the last part the file ends first and the loop
			// breaks.
			if ((bytes = fileIn.read(buffer, 0, (int) Math.min(buffer.length, room))) == -1) {
				break;
			} else {
				room -= bytes;
				byteProgress += bytes;
				listener.progressUpdate((int) (byteProgress * 100 / bytesTotal));
				fout.write(buffer, 0, bytes);
			}
		}
	}

	public void ditch() {
		this.ditched = true;
	}

	public File[] getFileParts() {
		return files;
	}

	public int getProgress() {
		// Send_Act asks every packer, also one whose run has not yet set bytesTotal.
		return bytesTotal == 0 ? 0 : (int) (byteProgress * 100 / bytesTotal);
	}

	@Override
	public void run() {
		int i;
		try {
			// Example: a 1000-byte file in 2 parts with a 100-byte container gives 1000 + 2*104 =
			// 1208 before the headers are added.
			totalParts = Tools.calculateFileParts(fileToPack);
			bytesTotal = fileToPack.length()
					+ (totalParts * (4 + Tools.getContainerSize()));

			files = new File[totalParts];
			Tools.tempWorkDirectory.mkdirs();
			fileIn = new FileInputStream(fileToPack);
			for (i = 0; i < totalParts; i++) {
				makePart(i);
			}

			fileIn.close();
			// A ditched pack ends with no completion callback.
			if (ditched)
				return;
			listener.onPackingComplete(true);
		} catch (Exception e) {
			// A ditched pack stops on the part stream that writeContainer or writeFileData closed.
			if (ditched)
				return;
			e.printStackTrace();
			Log.d("pACKER", "Exception ");
			listener.onPackingComplete(false);
		} finally {
			// A pack that stops early still lets go of the file it read.
			try {
				if (fileIn != null)
					fileIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void writeHeader(FileOutputStream fout, File_he header)
			throws IOException {
		byteProgress += Tools.getObjectSize(header);

		// A fresh object stream per part writes its own stream header and is left open, so fout
		// stays usable for writeFileData.
		ObjectOutputStream objectOut = new ObjectOutputStream(fout);
		objectOut.writeObject(header);
		objectOut.flush();
	}
}
