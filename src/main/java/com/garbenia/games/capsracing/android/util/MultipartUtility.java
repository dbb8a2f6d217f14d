package com.garbenia.games.capsracing.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST over HttpURLConnection: header fields first, then form fields and
 * file parts in call order, then finish(), which fails unless the server answers 200 OK.
 */
public class MultipartUtility {

	private static final String CRLF = "\r\n";

	private final String boundary = "----CapsRacing" + System.currentTimeMillis();
	private final String charset;
	private final HttpURLConnection connection;
	private OutputStream body;

	public MultipartUtility(String requestURL, String charset) throws IOException {
		this.charset = charset;
		connection = (HttpURLConnection) new URL(requestURL).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	/**
	 * A request header; only before the first part, since the body opens the connection.
	 */
	public void addHeaderField(String name, String value) {
		connection.setRequestProperty(name, value);
	}

	public void addFormField(String name, String value) throws IOException {
		write("--" + boundary + CRLF
				+ "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
				+ "Content-Type: text/plain; charset=" + charset + CRLF + CRLF
				+ value + CRLF);
	}

	public void addFilePart(String fieldName, File uploadFile, String fileName, String contentType) throws IOException {
		write("--" + boundary + CRLF
				+ "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + CRLF
				+ "Content-Type: " + contentType + CRLF + CRLF);
		InputStream in = new FileInputStream(uploadFile);
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		write(CRLF);
	}

	/**
	 * Ends the body and reads the answer; throws an IOException unless the status is 200 OK.
	 */
	public void finish() throws IOException {
		write("--" + boundary + "--" + CRLF);
		body.close();
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("Server returned status " + status);
		}
		InputStream in = connection.getInputStream();
		try {
			// The answer is not used; it is read to the end so the exchange completes.
			byte[] buffer = new byte[1024];
			while (in.read(buffer) != -1) {
			}
		} finally {
			in.close();
		}
	}

	public void disconnect() {
		connection.disconnect();
	}

	private void write(String text) throws IOException {
		if (body == null) {
			body = connection.getOutputStream();
		}
		body.write(text.getBytes(charset));
	}
}
