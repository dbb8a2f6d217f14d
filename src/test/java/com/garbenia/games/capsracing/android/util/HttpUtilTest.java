/*
 * Runs HttpUtil.uploadFile against a local JDK HTTP server that records the request's Content-Type
 * and body and answers with whatever status the test set beforehand. One test checks the multipart
 * layout of the ticket and file parts along with the success result; the other checks that a 500
 * reply gives a null result and the message resource as the error code.
 */
package com.garbenia.games.capsracing.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garbenia.capsracing.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The replay upload behind sharing: HttpUtil.uploadFile posts the file as multipart/form-data, and a
 * server that does not answer 200 OK turns into an error code for the toast.
 */
public class HttpUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	/**
	 * These fields are written on the server's handler thread and read on the test thread, hence
	 * volatile; status must be set before upload() is called.
	 */
	private volatile int status;
	private volatile String contentType;
	private volatile String body;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which upload() reads back through getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/uploadreplayfile", exchange -> {
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			ByteArrayOutputStream received = new ByteArrayOutputStream();
			try (InputStream in = exchange.getRequestBody()) {
				in.transferTo(received);
			}
			body = received.toString(StandardCharsets.UTF_8);
			// A response length of -1 sends the status with no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private HttpResultVO upload() throws Exception {
		File replay = tmp.newFile("replay_1.capsracingz");
		Files.write(replay.toPath(), "replay bytes".getBytes(StandardCharsets.UTF_8));
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/uploadreplayfile";
		return HttpUtil.uploadFile(url, "ticket-7", replay, "42", null);
	}

	@Test
	public void uploadSendsTicketAndFileAsMultipart() throws Exception {
		status = 200;
		HttpResultVO ret = upload();

		assertEquals("sucess", ret.getResult());
		assertEquals(-1, ret.getErrorCode());
		// The boundary is read from the header so the body checks do not depend on how HttpUtil
		// generates it: the ticket part must be followed by another --boundary, and the file part
		// must end with --boundary-- and CRLF.
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		assertTrue(contentType.startsWith("multipart/form-data"));
		assertTrue(body.contains("name=\"ticket\"\r\n"));
		assertTrue(body.contains("\r\n\r\nticket-7\r\n--" + boundary));
		// The filename sent is built from the id "42" passed to uploadFile, not from the local
		// file name.
		assertTrue(body.contains("name=\"fileUpload\"; filename=\"replay_42.petogolz\""));
		assertTrue(body.contains("\r\n\r\nreplay bytes\r\n--" + boundary + "--\r\n"));
	}

	@Test
	public void serverErrorGivesNoResultAndTheErrorMessage() throws Exception {
		status = 500;
		HttpResultVO ret = upload();

		assertNull(ret.getResult());
		assertEquals(R.string.msg_0000008, ret.getErrorCode());
	}
}
