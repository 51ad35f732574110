/*
 * Singleton whose setCacheDir creates the named folder, with parents, under the app cache
 * directory, leaving an existing folder as it is.
 */
package com.norvania.dianjinweb.core;

import android.content.Context;

import java.io.File;

/**
 * 图片缓存目录
 */
public class ImageCacheManager {
	private static ImageCacheManager instance;

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public void setCacheDir(Context context, String path) {
		new File(context.getCacheDir(), path).mkdirs();
	}
}
