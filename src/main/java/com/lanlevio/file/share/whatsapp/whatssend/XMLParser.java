package com.lanlevio.file.share.whatsapp.whatssend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import android.util.Log;

/**
 * Fetches an XML document over HTTP and reads it as a DOM.
 */
public class XMLParser
{
	/**
	 * The body of an HTTP GET of url, or null when it cannot be fetched.
	 */
	public String getXmlFromUrl(String url)
	{
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Log.e("XMLParser", "Cannot fetch " + url, e);
			return null;
		}
	}

	/**
	 * The DOM of xml, or null when it does not parse.
	 */
	public Document getDomElement(String xml)
	{
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e("XMLParser", "Cannot parse the document", e);
			return null;
		}
	}

	/**
	 * The text of e's first element of that tag, or "" when it has none.
	 */
	public String getValue(Element e, String tag)
	{
		NodeList nodes = e.getElementsByTagName(tag);
		if (nodes.getLength() == 0) {
			return "";
		}
		return nodes.item(0).getTextContent();
	}
}
