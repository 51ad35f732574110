/*
 * Base activity that lays a centred loading spinner and a centred retry button over the content.
 * Each is created on its first show and then only toggled by visibility. Subclasses override
 * onReload, calling super to hide the button, to start loading again.
 */
package com.norvania.dianjinweb.web;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 积分墙页面基类：加载中提示与可重新加载的错误提示
 */
public class BaseActivity extends Activity {
	private ProgressBar loadingView;
	private Button errorView;

	private FrameLayout.LayoutParams centered() {
		return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	}

	public void showLoading() {
		if (loadingView == null) {
			loadingView = new ProgressBar(this);
			// addContentView stacks the spinner above the existing content rather than replacing
			// it.
			addContentView(loadingView, centered());
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	public void showError() {
		if (errorView == null) {
			errorView = new Button(this);
			errorView.setText("加载失败，点击重新加载");
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onReload();
				}
			});
			addContentView(errorView, centered());
		}
		errorView.setVisibility(View.VISIBLE);
	}

	/**
	 * 点击错误提示时调用，子类在此重新加载
	 */
	public void onReload() {
		errorView.setVisibility(View.GONE);
	}
}
