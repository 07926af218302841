/*
 * Answers image queries from the files actually present in external storage's DCIM and Pictures
 * folders, and answers call() with a file URI. AppHost registers it under the "media" authority.
 * Projection, selection and sort order are ignored, and every write method does nothing.
 */
package com.norsavel.hxyche;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the device's media provider: lists the image files in external storage's DCIM and
 * Pictures folders, and scans a file by handing back its URI.
 */
public class MediaProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		for (String folder : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES }) {
			File[] files = Environment.getExternalStoragePublicDirectory(folder).listFiles();
			if (files != null) {
				// Sorting gives a fixed row order, since listFiles promises none.
				Arrays.sort(files);
				for (File file : files) {
					// Every entry is listed, including subfolders and files that are not images.
					cursor.addRow(new Object[] { file.getAbsolutePath() });
				}
			}
		}
		return cursor;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		// The method name and extras are ignored; arg is taken as a file path.
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
