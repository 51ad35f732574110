/*
 * Turns the installed package's versionCode, compared with the server's version, into one of three
 * status codes.
 */
package com.norvania.dianjinweb.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用在本机的安装状态
 */
public class AppStatusHelper {
	public static final int STATUS_NOT_INSTALLED = 0;
	public static final int STATUS_INSTALLED = 1;
	public static final int STATUS_OLD_VERSION = 2;

	/**
	 * @param isOpen
	 *            打开类广告不比较版本
	 */
	public static int getStatus(Context context, String packageName, int serverAppVersion, boolean isOpen) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// Example: versionCode 1 against server version 2 gives STATUS_OLD_VERSION unless
			// isOpen; versionCode 2 or higher, or isOpen, gives STATUS_INSTALLED.
			if (!isOpen && info.versionCode < serverAppVersion) {
				return STATUS_OLD_VERSION;
			}
			return STATUS_INSTALLED;
		} catch (PackageManager.NameNotFoundException e) {
			return STATUS_NOT_INSTALLED;
		}
	}
}
