/*
 * Picks storage folders for images under a fenlazo folder on external storage and moves image
 * bytes between bitmaps, streams, content URIs and files. getAppDir is the shared folder resolver:
 * getImgNetPath falls back to the app's internal cache when it yields null, while getImgFilePath
 * passes the null on to its caller. getAbsoluteImagePath first asks the media provider for a real
 * path, and otherwise copies the content into a cache file through getImgNetPath and readAll.
 * readAll is the common read loop, and it closes whatever stream it is given, so a caller cannot
 * reuse that stream afterwards.
 */
package com.fenlazo.unit;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件处理
 * 拍照/处理后的图片在外部存储的 fenlazo/images 下,网络图片缓存在 fenlazo/cache 下(设置里"清空缓存"删除 fenlazo/)
 */
public class FileUnit {

	/**
	 * 外部存储 fenlazo/ 下的目录,没有外部存储时返回null
	 */
	private static File getAppDir(String name) {
		// mkdirs returns false when the folder already exists, so the isDirectory test below is
		// what decides success: an existing or newly made folder is returned, and an unwritable
		// storage gives null.
		File dir = new File(Environment.getExternalStorageDirectory() + "/fenlazo/" + name);
		dir.mkdirs();
		return dir.isDirectory() ? dir : null;
	}

	/**
	 * 网络图片的缓存文件(外部存储 fenlazo/cache,没有时用内部缓存目录),不为null
	 */
	public static File getImgNetPath(Context context, String fileName) {
		File dir = getAppDir("cache");
		if (dir == null) {
			// Fallback under the internal cache dir, so this method never returns null even
			// without external storage.
			dir = new File(context.getCacheDir(), "images");
			dir.mkdirs();
		}
		return new File(dir, fileName);
	}

	/**
	 * 拍照、旋转等图片的保存文件,没有外部存储时返回null
	 */
	public static File getImgFilePath(Context context, String fileName) {
		File dir = getAppDir("images");
		if (dir == null) {
			return null;
		}
		return new File(dir, fileName);
	}

	/**
	 * 保存图片到文件
	 */
	public static File saveToLocal(Bitmap bitmap, File file) {
		// With a null bitmap or file nothing is written and the file argument is returned as is.
		if (bitmap == null || file == null) {
			return file;
		}
		OutputStream os = null;
		try {
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			os = new FileOutputStream(file);
			// The format follows the extension: "A.PNG" lowercases to ".png" and gives PNG;
			// ".jpg", any other extension or none gives JPEG. The quality 90 only affects JPEG,
			// since PNG is lossless.
			Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 90, os);
			os.flush();
		} catch (Exception e) {
			// A failed write is only logged, and the file is still returned, so the return value
			// does not show whether the image was saved.
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
				}
			}
		}
		return file;
	}

	/**
	 * Uri本身是文件时返回其路径,否则返回""
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri == null) {
			return "";
		}
		if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
			String path = uri.getPath();
			return path == null ? "" : path;
		}
		return "";
	}

	/**
	 * 相册Uri对应的图片路径;查不到路径时把内容复制到缓存文件
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Only the DATA column is requested. Some providers lack it or give a path that cannot
			// be read, hence the index check and the existence check below.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					String path = cursor.getString(index);
					// The path is returned only if a file really exists there; otherwise the
					// content is copied instead.
					if (!StringUnit.isEmpty(path) && new File(path).exists()) {
						return path;
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Fallback: stream the URI content into a fresh cache file and return that file's path.
		InputStream is = null;
		OutputStream os = null;
		try {
			is = context.getContentResolver().openInputStream(uri);
			if (is == null) {
				return null;
			}
			// getTempFileName makes a distinct name per call, so two selections never overwrite
			// each other, and the copy lives in the cache folder.
			File file = getImgNetPath(context, "select_" + StringUnit.getTempFileName());
			os = new FileOutputStream(file);
			os.write(readAll(is));
			return file.getPath();
		} catch (Exception e) {
			// Any failure in opening, creating or copying gives null rather than a partial path.
			return null;
		} finally {
			try {
				if (is != null)
					is.close();
				if (os != null)
					os.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取文件内容,失败返回null
	 */
	public static byte[] SetFileToByte(File file) {
		// A null or missing file gives null instead of an exception.
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			// readAll closes the FileInputStream it is handed.
			return readAll(new FileInputStream(file));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 读出流的全部内容并关闭它
	 */
	public static byte[] readAll(InputStream is) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// Reads in 8192-byte chunks until -1; a 20000-byte stream takes reads of 8192, 8192
			// and 3616 bytes.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} finally {
			// The stream is closed even when a read throws, and the exception still reaches the
			// caller.
			is.close();
		}
	}
}
