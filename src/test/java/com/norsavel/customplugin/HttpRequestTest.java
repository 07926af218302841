/*
 * Calls HttpRequest's static send methods against the local echo server and a refused port, and
 * checks the codes and text they return.
 */
package com.norsavel.customplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norsavel.hxyche.Loopback;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

public class HttpRequestTest {
	private final HttpServer server;

	public HttpRequestTest() throws Exception {
		// JUnit builds a new instance for each test, so every test gets its own server, stopped
		// after it.
		server = Loopback.echo();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getAndPostReturnTheServersBody() {
		HttpPostRet get = HttpRequest.sendGet(Loopback.url(server), "a=1");
		assertEquals("1", get.getRetCode());
		// GET sends the parameters as the query string with no body, hence the trailing space.
		assertEquals("GET a=1 null ", get.getRetContent());
		HttpPostRet post = HttpRequest.sendPost(Loopback.url(server), "b=2");
		assertEquals("1", post.getRetCode());
		assertEquals("POST null null b=2", post.getRetContent());
	}

	@Test
	public void failedRequestsReturnCodeZeroAndTheError() {
		HttpPostRet get = HttpRequest.sendGet(Loopback.REFUSED, "");
		// A failure gives code "0" with the exception text in place of a body.
		assertEquals("0", get.getRetCode());
		assertTrue(get.getRetContent(), get.getRetContent().startsWith("java.net.ConnectException"));
		HttpPostRet post = HttpRequest.sendPost(Loopback.REFUSED, "");
		assertEquals("0", post.getRetCode());
		assertTrue(post.getRetContent(), post.getRetContent().startsWith("java.net.ConnectException"));
	}

	@Test
	public void sendFileUploadsAndReturnsTheReply() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		Files.write(file.toPath(), "file body".getBytes());
		// The echo shows the file name arriving in the "media" header and the file content as the
		// body. A failed upload returns null.
		assertEquals("POST null " + file.getName() + " file body",
				HttpRequest.sendFile(Loopback.url(server), file.getAbsolutePath()));
		assertNull(HttpRequest.sendFile(Loopback.REFUSED, file.getAbsolutePath()));
		file.delete();
	}
}
