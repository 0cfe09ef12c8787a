/*
 * Downloads the text at a URL over HTTPS on a background thread and passes it to onContentLoaded,
 * which subclasses override. doInBackground opens the stream through openStream, reads it fully
 * with readContent, and keeps the text in content for onPostExecute.
 */
package com.zallenor.asuswebstorage.task;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class UrlTextLoadTask extends ApiTask {
	public static final String TAG = UrlTextLoadTask.class.getSimpleName();
	private String url;
	private StringBuilder content;

	public UrlTextLoadTask(Context c, String url) {
		context = c;
		showProgress = false;
		this.url = url;
	}

	// Reads the whole content in chunks of at most 2000 characters.
	private StringBuilder readContent(String url) {
		StringBuilder sb = null;
		try {
			// openStream returns null on any failure. The reader constructor then throws a
			// NullPointerException, which escapes this method and is caught in doInBackground, so
			// content stays null.
			InputStream is = openStream(url);
			InputStreamReader reader = new InputStreamReader(is);
			sb = new StringBuilder();
			char[] buffer = new char[2000];
			int readed;

			// Characters are decoded with the platform default charset, and the loop stops when
			// read returns -1 at the end of the stream.
			while ((readed = reader.read(buffer)) > 0) {
				String part = String.copyValueOf(buffer, 0, readed);
				sb.append(part);
			}
			if (is != null) {
				is.close();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return sb;
	}

	private InputStream openStream(String url) {
		HttpsURLConnection conn = null;
		BufferedInputStream bis = null;

		try {
			// The cast requires an https URL. Any other scheme makes the cast throw, which the
			// last catch absorbs, and null is returned.
			conn = (HttpsURLConnection)(new URL(url)).openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.connect();
			bis = new BufferedInputStream(conn.getInputStream());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bis;
	}

	protected Void doInBackground(Void... args) {
		this.resultCode = 0;

		try {
			// A null url skips the download, so onContentLoaded receives null.
			if (url != null) {
				content = readContent(url);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void onContentLoaded(StringBuilder sb) {}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		this.onContentLoaded(this.content);
	}
}
