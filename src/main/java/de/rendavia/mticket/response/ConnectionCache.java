/*
 * Stores JSON strings as numbered files in the platform cache directory and reads them back by
 * index. writeEntry with index -1 appends at the running count and returns the slot it used.
 * deleteFrom removes files from an index upward and resets that count. The count is held only in
 * this object and is not derived from the files on disk.
 */
package de.rendavia.mticket.response;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class ConnectionCache {
	private static ConnectionCache instance;
	private int cacheCount;
	private TalnolorContext context;

	private ConnectionCache(TalnolorContext context) {
		this.context = context;
	}

	/**
	 * The context from the first call is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static ConnectionCache getInstance(TalnolorContext context) {
		if (instance == null) {
			instance = new ConnectionCache(context);
		}
		return instance;
	}

	public void deleteFrom(int index) {
		File baseDir = getCacheDirectory();
		for (int i = index; i < cacheCount; i++) {
			File f = new File(baseDir, "qixxitconnjson" + i);
			// Deletion stops at the first index whose file is missing, so files after a gap are
			// left in place.
			if (f.exists() && f.getTotalSpace() > 0) {
				f.delete();
			} else {
				break;
			}
		}
		// The count drops to zero whatever index was given, so the next append writes slot 0.
		cacheCount = 0;
	}

	public synchronized int writeEntry(String json, int index) {
		if (json != null) {
			String fileName = "qixxitconnjson" + (index == -1 ? cacheCount : index);
			File cacheFile = new File(getCacheDirectory(), fileName);
			FileWriter writer = null;
			try {
				writer = new FileWriter(cacheFile);
				writer.write(json);
				// The count advances only after a successful write, e.g. count 3 writes file 3,
				// returns 3 and leaves count 4; on IOException an append returns -1.
				if (index == -1) {
					index = cacheCount++;
				}
			} catch (IOException e) {
				// ignore
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (Exception e) {
						// ignore
					}
				}
			}
		}
		return index;
	}

	private File getCacheDirectory() {
		File dir = context.getContext().getCacheDir();
		dir.mkdirs();
		return dir;
	}

	public String readEntry(int index) {
		String fileName = "qixxitconnjson" + index;
		File cacheFile = new File(getCacheDirectory(), fileName);
		char[] buffer = new char[1024];
		StringBuilder sb = new StringBuilder();
		FileReader reader = null;
		// Any read failure, including a missing file, yields an empty string rather than null.
		String result = "";
		try {
			reader = new FileReader(cacheFile);
			int bytesRead;
			while ((bytesRead = reader.read(buffer, 0, buffer.length)) >= 0) {
				sb.append(buffer, 0, bytesRead);
			}
			result = sb.toString();
		} catch (Exception e) {
			// ignore
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		return result;
	}
}
