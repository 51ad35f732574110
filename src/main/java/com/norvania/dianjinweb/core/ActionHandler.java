/*
 * Each handler gets the page's parsed ActionRequest and calls the callback once, with a parameter
 * string or null. Download also hands the work to DianJinService.
 */
package com.norvania.dianjinweb.core;

import android.content.Context;
import android.content.Intent;

import com.norvania.dianjinweb.service.DianJinService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 执行页面请求的动作，结果交给 Callback
 */
public interface ActionHandler {
	interface Callback {
		void onResult(ActionRequest request, String param);
	}

	void handle(Context context, ActionRequest request, Callback callback);

	/**
	 * 无需处理，直接回复页面
	 */
	class Reply implements ActionHandler {
		@Override
		public void handle(Context context, ActionRequest request, Callback callback) {
			callback.onResult(request, null);
		}
	}

	/**
	 * 回复列表中每个应用的安装状态：[{"id":…,"status":…}]
	 */
	class ShowList implements ActionHandler {
		@Override
		public void handle(Context context, ActionRequest request, Callback callback) {
			// A missing "apps" array yields the empty result "[]".
			JSONArray apps = request.args.optJSONArray("apps");
			JSONArray result = new JSONArray();
			// Example: [{"id":7,"pkg":"com.example.game","version":2}] with version 2 installed
			// gives [{"id":7,"status":1}].
			for (int i = 0; apps != null && i < apps.length(); i++) {
				AppDownloadInfo app = new AppDownloadInfo(apps.optJSONObject(i));
				JSONObject status = new JSONObject();
				// If a put fails, the partly filled status object is still appended.
				try {
					status.put("id", app.appId);
					status.put("status",
							AppStatusHelper.getStatus(context, app.packageName, app.serverAppVersion, app.isOpen));
				} catch (Exception e) {
					e.printStackTrace();
				}
				result.put(status);
			}
			callback.onResult(request, result.toString());
		}
	}

	/**
	 * 交给 DianJinService 下载应用
	 */
	class Download implements ActionHandler {
		@Override
		public void handle(Context context, ActionRequest request, Callback callback) {
			Intent intent = new Intent(context, DianJinService.class);
			intent.putExtra(DianJinService.EXTRA_APP, new AppDownloadInfo(request.args));
			context.startService(intent);
			// Answers right after asking for the service, before any download has run.
			callback.onResult(request, null);
		}
	}
}
