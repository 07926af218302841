/*
 * Boots the app host under Robolectric and runs it as an interactive session: each non-blank line
 * of standard input becomes one command, and the state that follows is printed. The run method
 * reads the lines. It sends each one to command, which handles a few built-in words and passes any
 * other word to the host as a plugin call. After each command, command idles the main looper,
 * hands a finished own screen's result back to the main activity, and opens any new own-app screen
 * that was asked for. The fields screen and screenIntent hold the one open own screen between
 * commands, and show reads them.
 */
package com.norsavel.hxyche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;

import com.baidu.android.pushservice.PushManager;
import com.norsavel.hxyche.customplugin.camera.CustomGallery;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: boots MainActivity under Robolectric and does the page's part, one line of
 * standard input at a time (see README). Not a test: start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private AppHost host;
	private Activity screen;
	private Intent screenIntent;

	@Test
	public void run() throws Exception {
		// Three 8×8 JPEGs named photo1.jpg to photo3.jpg go into DCIM, so the gallery screen has
		// pictures to list.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		pictures.mkdirs();
		for (int i = 1; i <= 3; i++) {
			FileOutputStream out = new FileOutputStream(new File(pictures, "photo" + i + ".jpg"));
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		host = new AppHost();
		host.out = System.out;
		host.waitMillis = 1000;
		System.out.println("up: " + host.launchUrl);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		// The session ends at end of input; blank lines are skipped without a round.
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			// A failing command is printed and the loop goes on, so one bad line does not end the
			// session.
			try {
				command(line);
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			// This asks for the reply numbered one past those the host already holds, whether or
			// not the command produced one.
			host.reply(host.replies.size() + 1);
			show();
		}
	}

	private void command(String line) throws Exception {
		// A limit of 3 keeps arguments with spaces whole: "PictureComm danxuan [\"1\", \"\"]"
		// gives service, action and all of the JSON args. rest is everything after the first
		// space, so "press Take photo" gives "Take photo".
		String[] words = line.split(" ", 3);
		String rest = line.indexOf(' ') < 0 ? "" : line.substring(line.indexOf(' ') + 1);
		if (words[0].equals("press")) {
			press(rest);
		} else if (words[0].equals("menu")) {
			host.activity.openOptionsMenu();
			// The menu is idled open first, so the exit item can be found in it.
			AppHost.idle();
			host.activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL,
					shadowOf(host.activity).getOptionsMenu().findItem(R.id.action_exit_id));
		} else if (words[0].equals("ok")) {
			Intent data = new Intent();
			// An empty rest becomes "{}", so the activity gets an OK result with no extras.
			JSONObject extras = new JSONObject(rest.isEmpty() ? "{}" : rest);
			for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
				String key = keys.next();
				data.putExtra(key, extras.getString(key));
			}
			// The newest pending request is only peeked, not taken. With none, asked is null and
			// the next line fails, which run prints as an error.
			ShadowActivity.IntentForResult asked = shadowOf(host.activity).peekNextStartedActivityForResult();
			shadowOf(host.activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
		} else if (words[0].equals("tap")) {
			AdapterView<?> grid = (AdapterView<?>) screen.findViewById(
					R.id.gridGallery);
			// Taps are 1-based, as in show's listing, so "tap 2" clicks position 1.
			int position = Integer.parseInt(rest) - 1;
			grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		} else if (words[0].equals("push")) {
			PushManager.sendMessage(host.activity, rest);
		} else if (words[0].equals("location")) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(words[1]));
			location.setLongitude(Double.parseDouble(words[2]));
			LocationManager lm = (LocationManager) host.activity.getSystemService(Activity.LOCATION_SERVICE);
			// The same coordinates go to every enabled provider. Each one gets a fresh copy, so
			// every simulated fix keeps its own provider name.
			for (String provider : lm.getProviders(true)) {
				location.setProvider(provider);
				shadowOf(lm).simulateLocation(new Location(location));
			}
		} else {
			// A missing action defaults to "" and missing args to "[]".
			host.exec(words[0], words.length > 1 ? words[1] : "", words.length > 2 ? words[2] : "[]");
		}
		AppHost.idle();
		// Once the own screen has finished, its result code and intent go to the main activity
		// against the intent that opened it, and the screen is dropped.
		if (screen != null && screen.isFinishing()) {
			shadowOf(host.activity).receiveResult(screenIntent, shadowOf(screen).getResultCode(),
					shadowOf(screen).getResultIntent());
			screen = null;
		}
		openOwnScreen();
	}

	/** Opens the app's own activity that the page call asked for, as Android would. */
	private void openOwnScreen() throws Exception {
		// The request is peeked, not taken. The identity check with screenIntent stops the request
		// behind the open screen from opening it a second time.
		ShadowActivity.IntentForResult asked = shadowOf(host.activity).peekNextStartedActivityForResult();
		if (asked == null || asked.intent == screenIntent) {
			return;
		}
		ResolveInfo info = host.activity.getPackageManager().resolveActivity(asked.intent, 0);
		// Only activities of the app's own package are built here. Other requests, such as the
		// camera, wait for an "ok" command.
		if (info == null || !info.activityInfo.packageName.equals(host.activity.getPackageName())) {
			return;
		}
		screenIntent = asked.intent;
		screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), new Intent(asked.intent))
				.setup().get();
	}

	/**
	 * The open screen's buttons are searched first, in view-tree order, and the first button whose
	 * text matches is clicked. If none matches, the latest dialog's positive and negative buttons
	 * are tried, then its list items. With no dialog ever shown, dialog is null and the lookup
	 * fails as an error.
	 */
	private void press(String text) {
		if (screen != null) {
			List<View> views = new ArrayList<View>();
			views(screen.getWindow().getDecorView(), views);
			for (View view : views) {
				if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
					view.performClick();
					return;
				}
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			Button button = dialog.getButton(which);
			if (button != null && button.getText().toString().equals(text)) {
				button.performClick();
				return;
			}
		}
		CharSequence[] items = dialog.getListView() == null ? null : shadowOf(dialog).getItems();
		for (int i = 0; items != null && i < items.length; i++) {
			if (items[i].toString().equals(text)) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		System.out.println("no such button: " + text);
	}

	/**
	 * Collects the root and all its descendants, depth-first, parents before children.
	 */
	private static void views(View view, List<View> all) {
		all.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	/**
	 * Prints the latest dialog if it is still showing, in the form "title | message |", then its
	 * visible buttons in brackets and its list items in parentheses. It then prints the latest
	 * toast text, the next started activity (peeked), the last URL the web view loaded, and the
	 * open screen's numbered pictures with their selection marks.
	 */
	private void show() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			StringBuilder sb = new StringBuilder("dialog: " + shadowOf(dialog).getTitle() + " | "
					+ shadowOf(dialog).getMessage() + " |");
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
				Button button = dialog.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					sb.append(" [").append(button.getText()).append("]");
				}
			}
			CharSequence[] items = dialog.getListView() == null ? null : shadowOf(dialog).getItems();
			for (int i = 0; items != null && i < items.length; i++) {
				sb.append(" (").append(items[i]).append(")");
			}
			System.out.println(sb);
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(host.activity.getApplication()).peekNextStartedActivity();
		if (started != null) {
			System.out.println("started: " + started.getAction() + " " + started.getData() + " "
					+ started.getType() + " " + (started.getExtras() == null ? "" : started.getExtras()));
		}
		System.out.println("webview: " + shadowOf(host.webView).getLastLoadedUrl());
		if (screen != null) {
			StringBuilder sb = new StringBuilder("screen: " + screen.getTitle());
			AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.gridGallery);
			for (int i = 0; i < grid.getCount(); i++) {
				CustomGallery item = (CustomGallery) grid.getItemAtPosition(i);
				sb.append("\n  ").append(i + 1).append(". ").append(item.sdcardPath)
						.append(item.isSeleted ? " (selected)" : "");
			}
			View ok = screen.findViewById(R.id.llBottomContainer);
			// The OK button is listed only while its bottom bar is visible.
			if (ok.getVisibility() == View.VISIBLE) {
				sb.append("\n  [").append(((Button) screen.findViewById(R.id.btnGalleryOk))
						.getText()).append("]");
			}
			System.out.println(sb);
		}
	}
}
