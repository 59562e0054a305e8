/*
 * Downloads an APK from a URL and opens the installer. checkUpdateInfo shows a progress dialog and
 * starts downApkRunnable on a new thread, which streams the body to sporter_update.apk under
 * Constant.SDPATH and posts DOWN_UPDATE, DOWN_OVER or DOWN_ERROR to mHandler. The handler runs on
 * the thread that built this object, where it moves the progress bar, dismisses the dialog and
 * then installs the file or shows an error toast. The dialog's cancel button sets interceptFlag,
 * which ends the read loop without DOWN_OVER.
 */
package com.action.hzzq.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.action.hzzq.common.Constant;
import com.action.hzzq.sporter.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，显示下载进度，下载完成后打开安装
 */
public class UpdateManager {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_ERROR = 3;

	private Activity mContext;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private int progress;
	/**
	 * Set by the cancel button and read by the download thread between chunks.
	 */
	private boolean interceptFlag = false;
	private String apkUrl;
	private File apkFile;

	public UpdateManager(Activity context) {
		this.mContext = context;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				installApk();
				break;
			case DOWN_ERROR:
				downloadDialog.dismiss();
				ErrorTipToast errorTipToast = new ErrorTipToast(mContext, R.string.tip_need_to_update);
				errorTipToast.show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 开始下载安装包
	 */
	public void checkUpdateInfo(String url) {
		apkUrl = url;
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.CheckUpdateActivity_textview_checkupdate_OK)
				.setView(v).setNegativeButton(R.string.pop_window_textview_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						interceptFlag = true;
					}
				}).create();
		downloadDialog.show();
		new Thread(downApkRunnable).start();
	}

	private Runnable downApkRunnable = new Runnable() {
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				int length = conn.getContentLength();
				is = conn.getInputStream();
				File dir = new File(Constant.SDPATH);
				dir.mkdirs();
				apkFile = new File(dir, "sporter_update.apk");
				fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[4096];
				int numread;
				while (!interceptFlag && (numread = is.read(buf)) > 0) {
					count += numread;
					// Percent from Content-Length, e.g. 2,500,000 of 5,000,000 bytes gives 50; an
					// unknown length of -1 keeps it at 0.
					progress = length > 0 ? (int) (((float) count / length) * 100) : 0;
					fos.write(buf, 0, numread);
					mHandler.sendEmptyMessage(DOWN_UPDATE);
				}
				// Closed before DOWN_OVER so the file is complete when the installer opens it;
				// closing again in the finally has no effect.
				fos.close();
				is.close();
				if (!interceptFlag) {
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWN_ERROR);
			} finally {
				closeQuietly(fos);
				closeQuietly(is);
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	};

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打开安装
	 */
	private void installApk() {
		// Nothing opens if the file was never created.
		if (apkFile == null || !apkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
