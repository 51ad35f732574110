// Stand-in for Momark's wall screen (an ad service, not rebuilt).
package cn.momark.sdk.wall.control.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class MomarkAppWallActivity extends Activity {
	public static void showAppWall(Context context) {
		context.startActivity(new Intent(context, MomarkAppWallActivity.class));
	}
}
