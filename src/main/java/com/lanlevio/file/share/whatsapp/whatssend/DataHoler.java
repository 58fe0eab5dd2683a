/*
 * Process-wide static holder for four ad and app identifiers and three lists of string maps, which
 * any screen can fill or read. Each setter replaces the stored reference and each getter returns
 * it as is, so every value is null until something sets it.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import java.util.ArrayList;
import java.util.HashMap;

public class DataHoler
{
	public static String getAdmob_banner() {
		return Admob_banner;
	}

	public static void setAdmob_banner(String admob_banner) {
		Admob_banner = admob_banner;
	}

	public static String getAdmob_Intrestial() {
		return Admob_Intrestial;
	}

	public static void setAdmob_Intrestial(String admob_Intrestial) {
		Admob_Intrestial = admob_Intrestial;
	}

	public static String getStartApp_DevID() {
		return StartApp_DevID;
	}

	public static void setStartApp_DevID(String startApp_DevID) {
		StartApp_DevID = startApp_DevID;
	}

	public static String getStartApp_AppID() {
		return StartApp_AppID;
	}

	public static void setStartApp_AppID(String startApp_AppID) {
		StartApp_AppID = startApp_AppID;
	}

	private static String StartApp_DevID;
	private static String StartApp_AppID;
	private static String Admob_banner;
	private static String Admob_Intrestial;
	public static ArrayList<HashMap<String,String>> getRound() {
		return round;
	}

	public static void setRound(ArrayList<HashMap<String,String>> round) {
		DataHoler.round = round;
	}

	public static ArrayList<HashMap<String,String>> getSlide() {
		return slide;
	}

	public static void setSlide(ArrayList<HashMap<String,String>> slide) {
		DataHoler.slide = slide;
	}

	public static ArrayList<HashMap<String,String>> getFull() {
		return full;
	}

	public static void setFull(ArrayList<HashMap<String,String>> full) {
		DataHoler.full = full;
	}

	/**
	 * The lists are shared by reference, so a change one caller makes to a list is seen by all.
	 * First_Activity reads the "image" and "link" keys of the slide entries.
	 */
	private static ArrayList<HashMap<String,String>> round, slide, full;
	
	}
