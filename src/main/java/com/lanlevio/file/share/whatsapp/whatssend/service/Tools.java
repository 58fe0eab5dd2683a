package com.lanlevio.file.share.whatsapp.whatssend.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.lanlevio.file.share.whatsapp.whatssend.R;
import com.lanlevio.file.share.whatsapp.whatssend.Settings_Act;
import com.lanlevio.file.share.whatsapp.whatssend.dat.File_he;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.StreamCorruptedException;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the service. Methods that read preferences, resources or strings need
 * giveContext to have been called first.
 */
public class Tools {
	public static final File defaultExtractionDirectory = new File(Environment.getExternalStorageDirectory() + "/WhatsPacked/extracted");
	public static final File whatsAppDirectory = new File(Environment.getExternalStorageDirectory() + "/WhatsApp");
	private static final File errorDirectory = new File(whatsAppDirectory + "/WhatsPacked/logs");
	public static final File tempWorkDirectory = new File(whatsAppDirectory + "/WhatsPacked/.temp");

	public static final File whatsAppAudioDirectory = new File(whatsAppDirectory + "/Media/WhatsApp Audio");
	public static final File whatsAppSentDirectory = new File(whatsAppAudioDirectory + "/Sent");
	
	public static final String[] loacales = { "en", "cn", "ru", "de", "it", "fr" };
	public static PrintWriter logOut;
	/** Name of the settings file */
	public static final String SETTINGS_FILE_NAME = "settings";
	/** Key for the buffer size */
	public static final String SETTING_BUFFER_SIZE = "bufferSize";
	/** Key for the maximum size to split into */
	public static final String SETTING_MAX_SIZE = "maxSize";
	/** Key for the maximum number of sent records to keep track of */
	public static final String SETTING_MAX_RECORDS = "maxSent";
	/** Key for which language to use */
	public static final String SETTING_LOCALE = "locale";
	/** Whether the chosen language overrides the default one */
	public static final String SETTING_LANG_OVERRIDE = "langOverride";

	/** Service settings keys */
	public static final String SETTING_BOOT = "boot";
	public static final String SETTING_ENABLED = "enabled";

	/** Container audio setting */
	public static final String SETTING_AUDIO = "audio";

	/** Container path */
	public static final String SETTING_AUDIO_PATH = "audioPath";

	/** extraction path */
	public static final String SETTING_EXTRACT_PATH = "extractPath";

	/** if we want to extract by default */
	public static final String SETTING_EXTRACT = "extract";

	public static final String FILE_RECORD_FILE_NAME = "fileRecord";
	public static final String FILE_RECORD_COUNT = "count";
	public static final String FILE_RECORD_CURRENT = "current";
	public static final String FILE_RECORD_ENTRY = "entry_";

	/** Updates the locale for the context given */
	public static void updateLocale(Context context, String language) {
		Locale locale;
		Configuration config;

		// set the locale to the new value
		locale = new Locale(language);
		Locale.setDefault(locale);
		config = new Configuration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	private static Context context;
	/**
	 * Upper bound in bytes for one part, including the container. putMaxFileSize replaces it at
	 * runtime.
	 */
	public static long maxFilePartSize = 16462643L;

	/**
	 * Calculates the number of parts the file is split into, taking the
	 * container size into account
	 */

	public static int calculateFileParts(File file) {
		Log.d("Global", "max is" + maxFilePartSize);
		int chunks;
		long room = getPartDataRoom();
		// The file fits in a single part when its size plus the container stays below the limit.
		if (file.length() < room) {
			chunks = 1;
		} else {
			// Each part carries the container, so only the remainder holds data: a 40-byte file
			// with a 20-byte limit and a 5-byte container gives 40 / 15 = 2 here, plus one for the
			// 10 bytes left.
			chunks = (int) (file.length() / room);
			if (file.length() % room != 0)
				chunks++;
		}
		return chunks;
	}

	/**
	 * The data one part holds: the limit less the container. Packer_Act fills parts with it.
	 */
	public static long getPartDataRoom() {
		return maxFilePartSize - getContainerSize();
	}

	public static int getBufferSize() {
		return context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE).getInt(SETTING_BUFFER_SIZE, 1024);
	}

	/**
	 * Setting 2 uses the custom audio file, or the bundled audio if that file is gone. Setting 1
	 * uses the bundled audio, and any other value uses the plain container. This must choose the
	 * same source as getContainerStream, or the skip size will not match the bytes written.
	 */
	public static long getContainerSize() {
		long len;

		SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

		if (prefs.getInt(Tools.SETTING_AUDIO, Settings_Act.AUDIO_DEFAULT) == Settings_Act.AUDIO_CUSTOM) { // custom
			File custom = new File(prefs.getString(Tools.SETTING_AUDIO_PATH, ""));
			if (custom.exists()) {
				len = custom.length();
			} else { // can't find the audio, use default audio
				len = getRawLength(R.raw.bl);
			}
		} else if (prefs.getInt(Tools.SETTING_AUDIO, Settings_Act.AUDIO_DEFAULT) == Settings_Act.AUDIO_BLANK) { // regular
			len = getRawLength(R.raw.bl);
		} else { // disabled
			len = getRawLength(R.raw.conasdftainer);
		}
		return len;
	}

	/**
	 * The length of a raw resource; the descriptor opened to read it is closed again.
	 */
	private static long getRawLength(int id) {
		AssetFileDescriptor fd = context.getResources().openRawResourceFd(id);
		long len = fd.getLength();
		try {
			fd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * The caller owns and must close the returned stream.
	 */
	public static InputStream getContainerStream() throws FileNotFoundException {
		InputStream is;

		SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);

		if (prefs.getInt(Tools.SETTING_AUDIO, Settings_Act.AUDIO_DEFAULT) == Settings_Act.AUDIO_CUSTOM) { // custom
			File custom = new File(prefs.getString(Tools.SETTING_AUDIO_PATH, ""));
			if (custom.exists()) {
				is = new FileInputStream(custom);
			} else { // can't find the audio, use default audio
				is = context.getResources().openRawResource(R.raw.bl);
			}
		} else if (prefs.getInt(Tools.SETTING_AUDIO, Settings_Act.AUDIO_DEFAULT) == Settings_Act.AUDIO_BLANK) { // regular
			is = context.getResources().openRawResource(R.raw.bl);
		} else { // disabled
			is = context.getResources().openRawResource(R.raw.conasdftainer);
		}
		return is;
	}

	/**
	 * Returns the File details which consists of the size of the file and the
	 * time
	 * 
	 * @param f
	 *            The file the get details info of
	 * @return The string of details
	 */
	public static String getDetailsString(File f) {
		String details;
		if (f.isFile()) {
			long length = f.length();
			String unit;

			// Integer division truncates, so 1536 bytes shows as "1 Kilo Bytes".
			if (length < 1024) {
				unit = " Bytes";
			} else if (length >= 1024 && length < 1048576) {
				length /= 1024;
				unit = " Kilo Bytes";
			} else {
				length = length / 1024 / 1024;
				unit = " Mega Bytes";
			}

			details = getString(R.string.size) + ": " + length + unit + "\n " + getString(R.string.last_modified) + ":" + new Date(f.lastModified());
		} else {
			// list() returns null when the path cannot be read as a directory.
			if (f.list() == null) {
				details = getString(R.string.access_denied);
			} else {
				details = getString(R.string.contains) + " " + f.list().length + " " + getString(R.string.items);
			}
		}

		return details;
	}

	/**
	 * Returns the file extenstion
	 * 
	 * @param fileName
	 *            The file name to get the extension
	 * @return The string extension
	 */
	public static String getExtension(String fileName) {
		String ext;
		// Only the text after the last dot counts: "a.tar.gz" gives "gz", and "file." gives an
		// empty extension.
		int i = fileName.lastIndexOf("."); //$NON-NLS-1$
		if (i == -1) {
			ext = ""; //$NON-NLS-1$
		} else {
			ext = fileName.substring(i + 1);
		}
		return ext;
	}

	/**
	 * Returns the File icon
	 * 
	 * @param fileName
	 *            The file name to get the extension
	 * @return The resource Id for the File icon
	 */
	public static int getFileIcon(String fileName) {
		String ext = getExtension(fileName);

		if (ext.equalsIgnoreCase("apk")) {
			return R.drawable.apk;
		}

		else if (ext.equalsIgnoreCase("pdf")) {
			return R.drawable.pdf;
		}

		else if (ext.equalsIgnoreCase("xls")) {
			return R.drawable.xls;
		}

		else if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("aac") || ext.equalsIgnoreCase("3ga") || ext.equalsIgnoreCase("ogg") || ext.equalsIgnoreCase("m4a") || ext.equalsIgnoreCase("wav") || ext.equalsIgnoreCase("amr")) {
			return R.drawable.audio;
		}

		else if (ext.equalsIgnoreCase("doc") || ext.equalsIgnoreCase("docx")) {
			return R.drawable.docx;
		}

		else if (ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("3gp")) {
			return R.drawable.video;
		}

		else if (ext.equalsIgnoreCase("zip")) {
			return R.drawable.common_signin_btn_text_pressed_dark;
		}

		else if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("bmp") || ext.equalsIgnoreCase("jpeg") || ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("gif")) {
			return R.drawable.image;
		}

		else if (ext.equalsIgnoreCase("ppt")) {
			return R.drawable.ppt;
		}

		return R.drawable.file;
	}

	/**
	 * Returns the size of the serialized object
	 * 
	 * @param object
	 *            The object to serialize
	 * @return integer size
	 * 
	 */

	public static int getObjectSize(Object object) throws IOException {
		// The count includes the stream header that ObjectOutputStream writes before the object.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		objectOutputStream.writeObject(object);
		return byteArrayOutputStream.toByteArray().length;
	}

	/**
	 * Reads a 4-byte big-endian length: bytes 00 00 01 00 give 256.
	 */
	public static int getSkipSize(InputStream in) throws IOException {
		return (in.read() << 24) | (in.read() << 16) | (in.read() << 8) | (in.read());
	}

	/**
	 * Gets a string from the resources
	 * 
	 * @param id
	 *            The string id
	 * @return The resulting string
	 */
	public static String getString(int id) {
		return context.getString(id);
	}

	/**
	 * Returns a string the holds the sizes of the cache files
	 * 
	 * @param sent
	 *            true for the sent folder, false for the temporary parts folder
	 * @return The resulting string
	 */
	public static String getTempCacheSize(boolean sent) {
		File[] f;
		if (!sent) {
			f = tempWorkDirectory.listFiles();
		} else {
			f = whatsAppSentDirectory.listFiles();
		}
		if (f != null) {
			long size = 0;
			for (File file : f) {
				size += file.length();
			}

			String unit;

			if (size < 1024) {
				unit = " Bytes";
			} else if (size >= 1024 && size < 1048576) {
				size /= 1024;
				unit = " Kilo Bytes";
			} else {
				size = (size / 1024) / 1024;
				unit = " Mega Bytes";
			}

			return size + unit;
		} else {
			return "0 bytes";
		}
	}

	/**
	 * Creates the working directories. Results of mkdirs are ignored, so existing directories are
	 * fine.
	 */
	public static void giveContext(Context c) {
		context = c;

		// create dirs
		errorDirectory.mkdirs();
		tempWorkDirectory.mkdirs();
		whatsAppAudioDirectory.mkdirs();
		whatsAppSentDirectory.mkdirs();

	}

	/**
	 * Logs exceptions thrown by the program for debugging purposes
	 * 
	 * @param e
	 *            The exception to log
	 */
	public static synchronized void logError(Exception e) {
		String error = "\nError at " + System.currentTimeMillis() + "\n";
		try {
			logOut = new PrintWriter(errorDirectory + "/" + System.currentTimeMillis() + ".txt");
			logOut.print(error);
			e.printStackTrace(logOut);
			logOut.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void putMaxFileSize(long size) {
		maxFilePartSize = size;
	}

	/**
	 * Deserialization is limited to File_he, top-level java.lang classes and one-dimensional
	 * primitive arrays. Any other class fails with InvalidClassException before it is loaded. The
	 * stream is left open, positioned after the header.
	 */
	public static File_he readHeader(FileInputStream in) throws StreamCorruptedException, IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!isHeaderClass(name)) {
					throw new InvalidClassException(name, "Unexpected class in file header");
				}
				return super.resolveClass(desc);
			}
		};
		return (File_he) ois.readObject();
	}

	private static boolean isHeaderClass(String name) {
		if (name.equals(File_he.class.getName())) {
			return true;
		}
		// "java.lang.String" passes, while "java.lang.reflect.Method" is refused because of its
		// extra dot.
		if (name.startsWith("java.lang.") && name.indexOf('.', "java.lang.".length()) < 0) {
			return true;
		}
		// Matches primitive array names such as "[B". Object arrays like "[Ljava.lang.String;" are
		// longer and are refused.
		return name.length() == 2 && name.charAt(0) == '[';
	}

	/**
	 * InputStream.skip may skip fewer bytes than requested, so it is repeated until the full count
	 * is reached.
	 */
	public static void skipStreamBytes(long skip, InputStream in) throws IOException {
		long totalSkipped = 0;

		do {
			totalSkipped += in.skip(skip - totalSkipped);
		} while (totalSkipped < skip);
	}

	/**
	 * Wipe the temporary files
	 * 
	 * @return true when the folder and its parts are gone
	 */
	public static boolean wipeCache() {
		// The folder deletes only once the parts in it are gone.
		File[] parts = tempWorkDirectory.listFiles();
		if (parts != null)
			for (File part : parts)
				part.delete();
		return tempWorkDirectory.delete();
	}
}
