package com.norvania.dianjinweb.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.norvania.dianjinweb.core.AppDownloadInfo;
import com.norvania.dianjinweb.core.BackgroundTask;
import com.norvania.dianjinweb.core.DownloadState;
import com.norvania.dianjinweb.core.DownloadStateManager;
import com.norvania.dianjinweb.core.SdkManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载积分墙页面要求的应用，在通知栏显示进度
 */
public class DianJinService extends Service {
	public static final String EXTRA_APP = "app";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppDownloadInfo info = intent == null ? null : (AppDownloadInfo) intent.getSerializableExtra(EXTRA_APP);
		if (info != null) {
			download(info);
		}
		return START_NOT_STICKY;
	}

	private void download(final AppDownloadInfo info) {
		final DownloadStateManager states = DownloadStateManager.getInstance();
		states.setState(info, DownloadState.WAITTING);
		new BackgroundTask() {
			@Override
			public Object probeStatus(Object... params) {
				states.setState(info, DownloadState.DOWNLOADING);
				showNotification(info.name + " 下载中");
				File dir = new File(getFilesDir(), "dianjin");
				dir.mkdirs();
				try {
					OutputStream out = new FileOutputStream(new File(dir, info.packageName + ".apk"));
					SdkManager.Api.copy(new URL(info.url).openStream(), out);
					out.close();
					return DownloadState.FINISHED;
				} catch (Exception e) {
					return DownloadState.FAILED;
				}
			}

			@Override
			public void onComplete(Object result, String param) {
				states.setState(info, (DownloadState) result);
				showNotification(info.name + (result == DownloadState.FINISHED ? " 下载完成" : " 下载失败"));
			}
		}.execute(null);
	}

	/**
	 * 通知的ID为包名的 hashCode，DianJinPlatform.destory 取消它
	 */
	private void showNotification(String text) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.createNotificationChannel(new NotificationChannel("dianjin", "点金下载",
				NotificationManager.IMPORTANCE_LOW));
		Notification notification = new Notification.Builder(this, "dianjin")
				.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle("点金积分墙")
				.setContentText(text).build();
		nm.notify(getPackageName().hashCode(), notification);
	}
}
