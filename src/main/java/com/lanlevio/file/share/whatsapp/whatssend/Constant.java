/*
 * Shared static state: a list of scan results and two remote XML addresses that other classes
 * read.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import com.lanlevio.file.share.whatsapp.whatssend.dat.FileScan_Re;

import java.util.List;

public class Constant 
{
	public static List<FileScan_Re> listResult;
	public static String url="https://config.example/s/app-config/WhatsSend.xml";
	public static String add="https://config.example/u/apps/More%20Apps.xml";
	
}
