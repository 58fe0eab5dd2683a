/*
 * Fetches an XML document by HTTP GET on a worker thread and picks out the text of the
 * StartApp_DevID, StartApp_AppID, Admob_banner and Admob_Intrestial elements, exposing each
 * through a getter. parseXMLAndStoreIt remembers the latest text node and assigns it when one of
 * those end tags closes. parsingComplete starts true and turns false only after the whole document
 * is read without error, so a caller starts fetchXML and then polls that flag. After a failure the
 * flag stays true and the fields keep their initial values.
 */
package com.lanlevio.file.share.whatsapp.whatssend;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HandleXML
{
	/**
	 * The initial values equal the element names, so a getter returns the tag name itself until
	 * parsing replaces it.
	 */
	private String 	StartApp_DevID = "StartApp_DevID",	StartApp_AppID = "StartApp_AppID",	Admob_banner = "Admob_banner",	Admob_Intrestial = "Admob_Intrestial";
	private String urlString = null;
	private XmlPullParserFactory xmlFactoryObject;
	/**
	 * Volatile because the worker thread writes it while another thread polls it.
	 */
	public volatile boolean parsingComplete = true;
	
	
	public HandleXML(String url)
    {
        this.urlString = url;
    }

    public void parseXMLAndStoreIt(XmlPullParser myParser) 
    {
    	int event;
        // Holds the most recent TEXT event. For example, in an element holding "abc", the TEXT
        // event "abc" comes before its END_TAG and is stored.
        String text=null;
        try {
        	event = myParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
            	String name=myParser.getName();
            	switch (event){
            		case XmlPullParser.START_TAG:
	            		break;

	            	case XmlPullParser.TEXT:
	            		text = myParser.getText();
	            		break;

	                case XmlPullParser.END_TAG:
	                	if(name.equals("StartApp_DevID"))
	                	{
	                		this.StartApp_DevID = text;
	                	}
	                	else if(name.equals("StartApp_AppID"))
	                	{
	                		this.StartApp_AppID = text;
	                	}
	                	else if(name.equals("Admob_banner"))
	                	{
	                		this.Admob_banner = text;
	                	}
	                	else if(name.equals("Admob_Intrestial"))
	                	{
	                		this.Admob_Intrestial = text;
	                	}
	                	break;
            	}
                event = myParser.next(); 
            }
            // Reached only when the loop ends at END_DOCUMENT; an exception skips it and leaves
            // the flag true.
            this.parsingComplete = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
   
    public void fetchXML()
    {
    	Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    // Starts the query
                    conn.connect();
                    InputStream stream = conn.getInputStream();

                    xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser myparser = xmlFactoryObject.newPullParser();

                    myparser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    // A null encoding lets the parser detect the encoding from the stream itself.
                    myparser.setInput(stream, null);

                    parseXMLAndStoreIt(myparser);
                    stream.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Returns at once; the results are ready only after parsingComplete turns false.
        thread.start();
    }


	public String getStartApp_DevID()
	{
		return StartApp_DevID;
	}
	
	public String getStartApp_AppID()
	{
		return StartApp_AppID;
	}

	public String getAdmob_banner()
	{
		return Admob_banner;
	}

	public String getAdmob_Intrestial()
	{
		return Admob_Intrestial;
	}
}
