/*
 * Tests the PictureComm plugin through the host. The pick helper calls the plugin, checks the
 * "图片来源" dialog, clicks camera (0) or gallery (1), and takes the started request. For the camera,
 * the reply carries the path the plugin passed as EXTRA_OUTPUT, or an empty string on cancel or on
 * the negative button. For the gallery, GalleryActivity is built from the request, and handBack
 * returns the screen's result to the main activity as Android would.
 */
package com.norsavel.hxyche.customplugin.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.norsavel.hxyche.AppHost;
import com.norsavel.hxyche.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PictureCommTest {
	private AppHost host;
	/**
	 * The gallery tests create their picture files here.
	 */
	private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

	@Before
	public void start() throws Exception {
		host = new AppHost();
	}

	/** Calls PictureComm and picks 拍照 (0) or 相册 (1) in its dialog; answers what it started. */
	private ShadowActivity.IntentForResult pick(String action, String args, int item) {
		host.exec("PictureComm", action, args);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("图片来源", shadowOf(dialog).getTitle());
		shadowOf(dialog).clickOnItem(item);
		// The request is taken, not peeked, so each pick consumes its own request.
		return shadowOf(host.activity).getNextStartedActivityForResult();
	}

	/** Opens the gallery screen as Android would for the intent. */
	private GalleryActivity gallery(ShadowActivity.IntentForResult asked) {
		return Robolectric.buildActivity(GalleryActivity.class, new Intent(asked.intent)).setup().get();
	}

	private void handBack(ShadowActivity.IntentForResult asked, Activity screen) {
		assertTrue(screen.isFinishing());
		shadowOf(host.activity).receiveResult(asked.intent, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	@Test
	public void cameraAnswersThePhotosPathOrEmpty() throws Exception {
		ShadowActivity.IntentForResult asked = pick("danxuan", "[\"1\",\"\",\"\"]", 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		String photo = ((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		assertTrue(photo, photo.endsWith(".jpg") && new File(photo).getParentFile().isDirectory());
		shadowOf(host.activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
		// Callback ids count the calls (PictureComm1, PictureComm2, …), and the path's slashes are
		// escaped as JSON writes them.
		assertEquals("cordova.callbackFromNative('PictureComm1',true,1,[\"" + photo.replace("/", "\\/") + "\"],false);",
				host.reply(1));

		asked = pick("duoxuan", "[\"9\",\"9\",\"0\"]", 0);
		String second = ((Uri) asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		shadowOf(host.activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
		// In duoxuan mode the camera answer is the JSON text of a one-path array, quoted as a
		// single string argument.
		assertTrue(host.reply(2).contains(JSONObject.quote(new JSONArray().put(second).toString())));

		asked = pick("danxuan", "[\"1\",\"\",\"\"]", 0);
		shadowOf(host.activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
		assertTrue(host.reply(3).contains("'PictureComm3',true,1,[\"\"]"));
		// Dismissing the source dialog with its negative button also answers an empty path, here
		// as the fourth reply.
		host.exec("PictureComm", "danxuan", "[\"1\",\"\",\"\"]");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(host.reply(4).contains("'PictureComm4',true,1,[\"\"]"));
	}

	@Test
	public void gallerySingleAnswersTheTappedPicture() throws Exception {
		ShadowActivity.IntentForResult asked = pick("danxuan", "[\"1\",\"\",\"\"]", 1);
		assertEquals(Action.ACTION_PICK, asked.intent.getAction());
		// With no files yet, the screen shows its no-media view. The same request is reused after
		// the files are made.
		GalleryActivity empty = gallery(asked);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.imgNoMedia).getVisibility());
		empty.finish();

		pictures.mkdirs();
		new File(pictures, "a.jpg").createNewFile();
		new File(pictures, "b.jpg").createNewFile();
		GalleryActivity screen = gallery(asked);
		assertEquals("选择图片", screen.getTitle());
		assertEquals(View.GONE, screen.findViewById(R.id.llBottomContainer).getVisibility());
		GridView grid = (GridView) screen.findViewById(R.id.gridGallery);
		assertEquals(2, grid.getCount());
		// Position 1 of a.jpg and b.jpg is b.jpg, which the reply below confirms.
		grid.performItemClick(null, 1, 1);
		handBack(asked, screen);
		assertTrue(host.reply(1).contains("[\"" + new File(pictures, "b.jpg").getPath().replace("/", "\\/") + "\"]"));
	}

	@Test
	public void galleryMultipleAnswersTheSelectionUpToTheAllowedCount() throws Exception {
		pictures.mkdirs();
		String[] names = { "a.jpg", "b.jpg", "c.jpg" };
		for (String name : names) {
			new File(pictures, name).createNewFile();
		}
		// A limit of 3 with 1 already uploaded allows 2.
		ShadowActivity.IntentForResult asked = pick("duoxuan", "[\"9\",\"3\",\"1\"]", 1);
		assertEquals(Action.ACTION_MULTIPLE_PICK, asked.intent.getAction());
		GalleryActivity screen = gallery(asked);
		GridView grid = (GridView) screen.findViewById(R.id.gridGallery);
		// With room for 2 pictures: tapping a and b selects them, and c stays unselected at the
		// limit. Tapping b again deselects it, and tapping c then selects it, leaving a and c.
		for (int i = 0; i < 3; i++) {
			grid.performItemClick(null, i, i);
		}
		grid.performItemClick(null, 1, 1);
		grid.performItemClick(null, 2, 2);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.imgQueueMultiSelected).getVisibility());
		// In multiple mode the bottom bar with the OK button shows; in single mode it was GONE.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llBottomContainer).getVisibility());
		screen.findViewById(R.id.btnGalleryOk).performClick();
		handBack(asked, screen);
		String expected = new JSONArray().put(new File(pictures, "a.jpg").getPath())
				.put(new File(pictures, "c.jpg").getPath()).toString();
		// The selected paths arrive as one JSON string argument holding the array, in grid order.
		assertEquals("cordova.callbackFromNative('PictureComm1',true,1,[" + JSONObject.quote(expected) + "],false);",
				host.reply(1));
	}
}
