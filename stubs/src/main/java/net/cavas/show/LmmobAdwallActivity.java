// Stand-in for Lmmob's wall screen (an ad service, not rebuilt): shows the ad unit it was opened for.
package net.cavas.show;

import android.app.Activity;
import android.os.Bundle;

public class LmmobAdwallActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("adUnitID"));
	}
}
