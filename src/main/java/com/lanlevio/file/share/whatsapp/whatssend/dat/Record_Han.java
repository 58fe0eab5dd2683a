/*
 * Keeps the last few record strings as a ring in "fileRecord" preferences, under keys "entry_<i>",
 * with "current" as the newest slot and "count" as the number filled. The capacity comes from
 * "maxSent" in "settings" (default 5) and is read once at construction.
 */
package com.lanlevio.file.share.whatsapp.whatssend.dat;

import android.content.Context;
import android.content.SharedPreferences;

public class Record_Han 
{
	private SharedPreferences fileRecord;
	private int max;
	private Context context;

	public Record_Han(Context context)
	{
		this.context=context;
		this.fileRecord=context.getSharedPreferences("fileRecord",Context.MODE_PRIVATE);
		max=getMax();
	}

	public void ClearRecords()
	{
		SharedPreferences.Editor editor=fileRecord.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Example with max 5: current 4 becomes 5 and wraps to 0, so entry_0 is overwritten and count
	 * stays at 5. On fresh preferences current is 0, so the first record lands in entry_1.
	 */
	public int addRecord(String record)
	{
		int currentPos=getCurrentRecordIndex();
		SharedPreferences.Editor editor=fileRecord.edit();	

		currentPos++;
		int count=getCount();

		if(currentPos>=max)
		{
			currentPos=0;
		}
		
		if(count<max)
		{
			count++;
			setCount(count);
		}
		
		editor.putString("entry_"+currentPos, record);
		editor.putInt("current", currentPos);
		editor.commit();
		return currentPos;
	}

	public int getCount()
	{
		return fileRecord.getInt("count", 0);
	}

	public int getCurrentRecordIndex()
	{
		return fileRecord.getInt("current", 0);
	}

	public int getMax()
	{
		return context.getSharedPreferences("settings",Context.MODE_PRIVATE).getInt("maxSent", 5);		
	}

	public String getRecord(int index)
	{
		// An unwritten slot gives "blank".
		return fileRecord.getString("entry_"+index, "blank");
	}

	public int getTotalRecordsCount()
	{
		return fileRecord.getInt("count", 0);		
	}

	public void setCount(int count)
	{
		SharedPreferences.Editor editor=fileRecord.edit();	
		editor.putInt("count", count);
		editor.commit();
	}

	public void setCurrentIndex(int index)
	{
		SharedPreferences.Editor editor=fileRecord.edit();	
		editor.putInt("current", index);
		editor.commit();
	}
	
	/**
	 * Acts only when the new value is above the capacity read at construction and the ring is
	 * full; it then moves current to the old capacity.
	 */
	public void setMax(int max)
	{
		if(max>this.max)
		{
			if(getCount()==this.max)
			{
				setCurrentIndex(this.max);
			}
		}
	}
}
