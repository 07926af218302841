/*
 * Drives the ImageCache plugin through AppHost. It caches data-URI images under file names, reads
 * back their paths, measures and empties the cache folder, and empties a public folder. Results
 * are checked on disk, in the folder the plugin keeps in a static field.
 */
package com.norsavel.customplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;

import com.norsavel.hxyche.AppHost;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {
	private AppHost host;
	private File folder;

	@Before
	public void start() throws Exception {
		host = new AppHost();
		// The cache folder is fixed when the class loads, in an earlier test's storage, maybe.
		folder = new File(ReflectionHelpers.<String>getStaticField(ImageCache.class, "img_cache_folder_path"));
		// Only the parent is created, so a test can see the plugin make the cache folder itself.
		folder.getParentFile().mkdirs();
	}

	private String cache(String name, String text, String replace) throws Exception {
		JSONArray list = new JSONArray().put(new JSONObject().put("name", name)
				.put("elephant", "data:image/png;base64," + Base64.encodeToString(text.getBytes(), Base64.DEFAULT)));
		// Taking the reply index before exec keeps this helper right however many calls the test
		// made before.
		int n = host.replies.size() + 1;
		host.exec("ImageCache", "cache", new JSONArray().put(list.toString()).put(replace).put("c").toString());
		return host.reply(n);
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void cacheKeepsAnExistingFileUnlessYesAndRejectsNamesOutsideTheFolder() throws Exception {
		assertTrue(cache("a.jpg", "first", "no").contains(",true,1,"));
		assertEquals("first", read(new File(folder, "a.jpg")));
		// The overwrite flag is case-sensitive: "YES" keeps the old bytes and only "yes" replaces
		// them.
		cache("a.jpg", "second", "YES");
		assertEquals("first", read(new File(folder, "a.jpg")));
		cache("a.jpg", "third", "yes");
		assertEquals("third", read(new File(folder, "a.jpg")));
		// A name that climbs out of the folder is refused with status 9, and nothing is written
		// beside the folder.
		assertTrue(cache("../x.jpg", "bad", "yes").contains(",false,9,[\"err:invalid file name"));
		assertFalse(new File(folder.getParentFile(), "x.jpg").exists());
	}

	@Test
	public void readAnswersThePathOrEmptyAndCleanFileDeletesOne() throws Exception {
		cache("b.jpg", "b", "no");
		host.exec("ImageCache", "read", "[\"b.jpg\",\"r\"]");
		// JSON encoding escapes each slash, so the expected path is escaped the same way.
		assertTrue(host.reply(2).contains("[\"" + new File(folder, "b.jpg").getPath().replace("/", "\\/") + "\"]"));
		host.exec("ImageCache", "clean_file", "[\"b.jpg\",\"f\"]");
		assertTrue(host.reply(3).contains(",true,1,"));
		assertFalse(new File(folder, "b.jpg").exists());
		host.exec("ImageCache", "read", "[\"b.jpg\",\"r\"]");
		// A missing file is answered with an empty string, not an error.
		assertTrue(host.reply(4).contains(",true,1,[\"\"]"));
	}

	@Test
	public void getsizeMeasuresTheFolderAndCleanEmptiesIt() throws Exception {
		host.exec("ImageCache", "clean", "[\"k\"]");
		host.reply(1);
		// Deleting the emptied folder lets the test see getsize recreate it and report "0B".
		folder.delete();
		host.exec("ImageCache", "getsize", "[\"s\"]");
		assertTrue(host.reply(2).contains("[\"0B\"]"));
		assertTrue(folder.isDirectory());
		cache("c.jpg", "12345", "no");
		host.exec("ImageCache", "getsize", "[\"s\"]");
		assertTrue(host.reply(4).contains("[\"5B\"]"));
		host.exec("ImageCache", "clean", "[\"k\"]");
		host.reply(5);
		// clean removes the contents but leaves the folder in place.
		assertEquals(0, folder.list().length);
	}

	@Test
	public void cleanPubEmptiesThePublishFolderAndUnknownActionsAreInvalid() throws Exception {
		File pub = new File(Environment.getExternalStorageDirectory(), "hyxche");
		pub.mkdirs();
		new File(pub, "p.jpg").createNewFile();
		host.exec("ImageCache", "clean_pub", "[\"p\"]");
		host.reply(1);
		assertTrue(pub.isDirectory());
		assertEquals(0, pub.list().length);
		host.exec("ImageCache", "nope", "[]");
		// Unknown actions get status 7, Cordova's invalid-action code, rather than an error.
		assertTrue(host.reply(2).contains(",false,7,"));
	}
}
