// Stand-in for Adwo's wall screen (an ad service, not rebuilt).
package com.adwo.appoffer;

import android.app.Activity;

public class AdActivity extends Activity {
}
