/*
 * Runs the ApiRequest plugin's post action through AppHost, first against the local echo server
 * and then against a port that refuses connections.
 */
package com.norsavel.customplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsavel.hxyche.AppHost;
import com.norsavel.hxyche.Loopback;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
	@Test
	public void postRepliesTheServersBodyOrTheError() throws Exception {
		AppHost host = new AppHost();
		HttpServer server = Loopback.echo();
		host.exec("ApiRequest", "post", new JSONArray().put(Loopback.url(server)).put("id=7").put("o1").toString());
		// The callback id is the service name plus the host's counter. Status 1 is success, and
		// the echo shows no query, no media header and the body id=7.
		assertEquals("cordova.callbackFromNative('ApiRequest1',true,1,[\"POST null null id=7\"],false);",
				host.reply(1));
		server.stop(0);

		host.exec("ApiRequest", "post", new JSONArray().put(Loopback.REFUSED).put("").put("o2").toString());
		assertTrue(host.reply(2), host.reply(2).contains("',false,9,[\"java.net.ConnectException"));
	}
}
