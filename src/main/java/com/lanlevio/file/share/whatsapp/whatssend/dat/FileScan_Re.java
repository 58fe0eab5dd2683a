/*
 * Holds one file's scan result: its parts, header and flags for which parts are present;
 * getTotalAvailableParts counts the true flags and gives 0 when the array is null.
 */
package com.lanlevio.file.share.whatsapp.whatssend.dat;

import java.io.File;

//file scan result
public class FileScan_Re {
	public String fileName;
	public boolean extractable, hasHeader;	
	public boolean[] availableParts;
	public File[] fileParts;
	public File_he header;
		
	public int getTotalAvailableParts() {
		
		int returnValue=0;
		if(availableParts!=null)
		{
			for(boolean v:availableParts)
			{
				if(v)
				{
					returnValue++;
				}
			}
		}
		return returnValue;
	}
	
	
}
