/*
 * Measures files or whole folder trees for display, and deletes folder contents, walking
 * directories recursively.
 */
package com.norsavel.hxyche.util;

import java.io.File;
import java.text.DecimalFormat;

public class FileSizeUtil {
	/**
	 * 获取文件或文件夹的大小，自动换算单位，如 "0B"、"1.5KB"、"2.3MB"
	 */
	public static String getAutoFileOrFilesSize(String filePath) {
		return formatFileSize(getSize(new File(filePath)));
	}

	private static long getSize(File file) {
		// A plain file, or a path that does not exist, counts by File.length, which gives 0 for a
		// missing path.
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles returns null for a folder it cannot read, so such a folder adds nothing.
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	private static String formatFileSize(long size) {
		// Shows at most one decimal and drops a trailing zero: 1536 bytes gives "1.5KB" and 2048
		// gives "2KB".
		DecimalFormat df = new DecimalFormat("0.#");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1073741824) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}

	/**
	 * 删除文件夹里的内容，deleteThisPath为true时连文件夹本身一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are deleted first so each folder is already empty when its own turn
					// comes. Delete results are ignored.
					deleteFolderFile(child.getAbsolutePath(), true);
				}
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}

	public static boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// Directories and missing paths return false and nothing is deleted.
		return file.isFile() && file.delete();
	}
}
