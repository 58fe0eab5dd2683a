/*
 * Serializable header for a shared file: name, size, part number, total parts, an ID mark and a
 * compressed flag. Its two constructors describe either one part of a split file or a whole file.
 * Setters allow later changes.
 */
package com.lanlevio.file.share.whatsapp.whatssend.dat;

import java.io.Serializable;

public class File_he implements Serializable{ 
	/**
	 * Fixed version so serialized headers keep matching this class.
	 */
	private static final long serialVersionUID = 1L;
	private String fileName;
	private long fileSize;
	private int totalParts, partNo;
	private boolean compressed;
	private long fileIDMark;
	
	/**
	 * Note the argument order: partNo comes before totalParts.
	 */
	public File_he(String fileName, long fileSize, int partNo, int totalParts,long fileIDMark, boolean compressed) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.totalParts = totalParts;
		this.partNo = partNo;
		this.fileIDMark = fileIDMark;
		this.compressed=compressed;
	}
	
	/**
	 * Whole-file form: totalParts is 1 and partNo is -1, which sets it apart from a numbered part.
	 */
	public File_he(String fileName, long fileSize,long fileIDMark, boolean compressed) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.compressed=compressed;
		this.totalParts=1;
		this.partNo=-1;
		this.fileIDMark=fileIDMark;
	}
	
	
	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}
	
	public void setFileIDMark(long fileIDMark) {
		this.fileIDMark = fileIDMark;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setPartNo(int partNo) {
		this.partNo = partNo;
	}

	public void setTotalParts(int totalParts) {
		this.totalParts = totalParts;
	}
	
	public long getFileIDMark() {
		return fileIDMark;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public int getPartNo() {
		return partNo;
	}

	public int getTotalParts() {
		return totalParts;
	}
	
	public boolean isCompressed() {
		return compressed;
	}
}
