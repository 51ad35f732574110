/*
 * Started service that downloads an app the offer wall asks for and hands it to the system
 * installer; binding is not supported. A start carrying an AppDownloadInfo under EXTRA_APP runs
 * download, which records WAITTING, DOWNLOADING and then FINISHED or FAILED in
 * DownloadStateManager while updating one shared notification. A finished APK goes to install,
 * which streams it into a PackageInstaller session whose commit reply starts this same service
 * again. onStartCommand then opens the confirmation screen if the reply carries one.
 */
package com.norvania.dianjinweb.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.IBinder;

import com.norvania.dianjinweb.core.AppDownloadInfo;
import com.norvania.dianjinweb.core.BackgroundTask;
import com.norvania.dianjinweb.core.DownloadState;
import com.norvania.dianjinweb.core.DownloadStateManager;
import com.norvania.dianjinweb.core.SdkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载积分墙页面要求的应用，在通知栏显示进度，下载完成后交给系统安装
 */
public class DianJinService extends Service {
	public static final String EXTRA_APP = "app";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A download request and an installer reply arrive as separate starts, so both extras are
		// checked independently and either may be absent.
		AppDownloadInfo info = intent == null ? null : (AppDownloadInfo) intent.getSerializableExtra(EXTRA_APP);
		if (info != null) {
			download(info);
		}
		// 安装程序的回复：需要用户确认时打开确认界面
		Intent confirm = intent == null ? null : (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (confirm != null) {
			// The service has no activity task of its own, so the confirmation screen needs a new
			// task.
			confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(confirm);
		}
		// START_NOT_STICKY: if the process is killed, the service is not restarted with a null
		// intent, so an interrupted download is not resumed.
		return START_NOT_STICKY;
	}

	private void download(final AppDownloadInfo info) {
		final DownloadStateManager states = DownloadStateManager.getInstance();
		states.setState(info, DownloadState.WAITTING);
		// Each package maps to one fixed file under files/dianjin, so downloading the same package
		// again overwrites the earlier APK.
		final File apk = new File(new File(getFilesDir(), "dianjin"), info.packageName + ".apk");
		new BackgroundTask() {
			@Override
			public Object probeStatus(Object... params) {
				states.setState(info, DownloadState.DOWNLOADING);
				showNotification(info.name + " 下载中");
				// mkdirs creates the directory on first use; its return value is ignored because
				// an existing directory also yields false.
				apk.getParentFile().mkdirs();
				try {
					OutputStream out = new FileOutputStream(apk);
					SdkManager.Api.copy(new URL(info.url).openStream(), out);
					out.close();
					return DownloadState.FINISHED;
				} catch (Exception e) {
					return DownloadState.FAILED;
				}
			}

			@Override
			public void onComplete(Object result, String param) {
				// result is the DownloadState that probeStatus returned: FINISHED on a complete
				// copy, FAILED on any exception.
				states.setState(info, (DownloadState) result);
				showNotification(info.name + (result == DownloadState.FINISHED ? " 下载完成" : " 下载失败"));
				if (result == DownloadState.FINISHED) {
					install(info, apk);
				}
			}
		}.execute(null);
	}

	/**
	 * 把下载的 APK 写入安装会话并提交，安装程序的回复发回本服务
	 */
	private void install(AppDownloadInfo info, File apk) {
		try {
			PackageInstaller installer = getPackageManager().getPackageInstaller();
			PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
					PackageInstaller.SessionParams.MODE_FULL_INSTALL);
			params.setAppPackageName(info.packageName);
			int id = installer.createSession(params);
			PackageInstaller.Session session = installer.openSession(id);
			// The session entry is named after the package and is sized to the whole file, written
			// from offset 0.
			OutputStream out = session.openWrite(info.packageName, 0, apk.length());
			SdkManager.Api.copy(new FileInputStream(apk), out);
			// fsync flushes the written bytes into the session before the stream is closed and the
			// session committed.
			session.fsync(out);
			out.close();
			// The session id doubles as request code, so each session gets its own PendingIntent.
			// FLAG_MUTABLE lets the installer add its status extras, including the confirmation
			// intent that onStartCommand looks for.
			session.commit(PendingIntent.getService(this, id, new Intent(this, DianJinService.class),
					PendingIntent.FLAG_MUTABLE).getIntentSender());
			session.close();
		} catch (Exception e) {
			showNotification(info.name + " 安装失败");
		}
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
		// Every call uses the same id, so each new text replaces the previous notification instead
		// of stacking a new one.
		nm.notify(getPackageName().hashCode(), notification);
	}
}
