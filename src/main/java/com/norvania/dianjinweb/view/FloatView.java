/*
 * Process-wide singleton owning one overlay Button in a TYPE_APPLICATION_OVERLAY window anchored
 * top-left; a click starts DianjinWebAcitivity in a new task. init builds and adds the button
 * once. setEnable, show and hide act only while a button exists, and release removes it so a later
 * init makes a fresh one. The layout params outlive release, so a position set earlier is used by
 * the next init.
 */
package com.norvania.dianjinweb.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norvania.dianjinweb.web.DianjinWebAcitivity;

/**
 * 悬浮在应用上的按钮，点击打开积分墙
 */
public class FloatView {
	private static FloatView instance;
	private final Context context;
	private final WindowManager windowManager;
	private final WindowManager.LayoutParams params;
	private Button view;

	private FloatView(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
	}

	public static synchronized FloatView getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding an Activity; the contexts
			// passed in later calls are ignored.
			instance = new FloatView(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * 把按钮加到窗口上
	 */
	public void init() {
		if (view != null) {
			return;
		}
		view = new Button(context);
		view.setText("点金");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(Color.rgb(230, 120, 0));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context is the application context, so starting an activity needs
				// FLAG_ACTIVITY_NEW_TASK.
				context.startActivity(new Intent(context, DianjinWebAcitivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		// If adding fails, the field still holds the button, so later init calls return early and
		// setPosition skips the update because the view has no parent.
		try {
			windowManager.addView(view, params);
		} catch (RuntimeException e) {
			Log.w("DianJin", "悬浮窗添加失败：" + e.getMessage());
		}
	}

	public void setEnable(boolean enable) {
		if (view != null) {
			view.setEnabled(enable);
		}
	}

	public void show() {
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void hide() {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void setPosition(int x, int y) {
		params.x = x;
		params.y = y;
		// updateViewLayout needs an attached view; otherwise the coordinates stay in params until
		// init adds the button.
		if (view != null && view.getParent() != null) {
			windowManager.updateViewLayout(view, params);
		}
	}

	/**
	 * 从窗口移除按钮
	 */
	public void release() {
		if (view != null && view.getParent() != null) {
			windowManager.removeView(view);
		}
		view = null;
	}
}
