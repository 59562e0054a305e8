/*
 * Finds image folders on external storage and decodes image files at a reduced size.
 * LocalImgFileList walks the storage tree through traverse, which adds a FileTraversal for each
 * folder holding at least one image, then sorts the folders by name. getPathBitmap decodes in two
 * passes, bounds first and then pixels, and imgExcute runs it on a background task for 100 by 100
 * thumbnails, handing the result to a callback on the main thread.
 */
package com.action.hzzq.choiseimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地图片工具：查找手机存储里有图片的文件夹，按尺寸读取图片。
 */
public class Util {

	private Context context;

	public Util(Context context) {
		this.context = context;
	}

	/**
	 * Matches by extension only and ignores case, so "A.JPG" counts; the file's contents are not
	 * checked.
	 */
	private static boolean isImage(String name) {
		String n = name.toLowerCase();
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".bmp")
				|| n.endsWith(".gif") || n.endsWith(".webp");
	}

	/**
	 * 手机存储中含有图片的文件夹（按文件夹名排序，图片按文件名排序）；没有存储卡或没有图片时为 null。
	 */
	public List<FileTraversal> LocalImgFileList() {
		// Returns null, not an empty list, both for unmounted storage and for storage without
		// images, so callers must check for null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		List<FileTraversal> list = new ArrayList<FileTraversal>();
		traverse(Environment.getExternalStorageDirectory(), list, 0);
		if (list.isEmpty()) {
			return null;
		}
		// Folders are sorted by their short name only; two folders with the same name in different
		// places both stay in the list.
		Collections.sort(list, new Comparator<FileTraversal>() {
			@Override
			public int compare(FileTraversal a, FileTraversal b) {
				return a.filename.compareTo(b.filename);
			}
		});
		return list;
	}

	private void traverse(File dir, List<FileTraversal> list, int depth) {
		File[] files = dir.listFiles();
		// The root is depth 0, so the walk covers the root plus six levels of subfolders; a folder
		// whose listing is null is skipped.
		if (files == null || depth > 6) {
			return;
		}
		FileTraversal ft = new FileTraversal();
		ft.filename = dir.getName();
		List<File> dirs = new ArrayList<File>();
		for (File f : files) {
			// Names starting with a dot are skipped for files and folders alike, so hidden folders
			// are never entered.
			if (f.getName().startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				dirs.add(f);
			} else if (isImage(f.getName()) && f.length() > 0) {
				ft.filecontent.add(f.getAbsolutePath());
			}
		}
		// A folder with no images is not listed, but its subfolders are still visited.
		if (!ft.filecontent.isEmpty()) {
			Collections.sort(ft.filecontent);
			list.add(ft);
		}
		for (File d : dirs) {
			traverse(d, list, depth + 1);
		}
	}

	/**
	 * 按不超过 width x height 的尺寸读取图片（按 2 的幂缩小）。
	 */
	public Bitmap getPathBitmap(Uri imageFilePath, int width, int height) throws FileNotFoundException {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		InputStream in = context.getContentResolver().openInputStream(imageFilePath);
		BitmapFactory.decodeStream(in, null, op);
		close(in);
		int sample = 1;
		// The sample doubles while both sides would still reach the target: a 1000x800 image asked
		// for at 100x100 gets sample 8 and decodes at about 125x100.
		while (op.outWidth / (sample * 2) >= width && op.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		op.inJustDecodeBounds = false;
		op.inSampleSize = sample;
		in = context.getContentResolver().openInputStream(imageFilePath);
		Bitmap bmp = BitmapFactory.decodeStream(in, null, op);
		close(in);
		return bmp;
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在后台读取缩略图，读完交给 callback 显示到 imageView。
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack callback, final String path) {
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				try {
					// Thumbnail target size. Any exception, including a missing file, yields null,
					// and onPostExecute then leaves the view as it was.
					return getPathBitmap(Uri.fromFile(new File(params[0])), 100, 100);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null) {
					callback.resultImgCall(imageView, result);
				}
			}
		}.execute(path);
	}
}
