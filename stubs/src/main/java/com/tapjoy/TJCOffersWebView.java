// Stand-in for Tapjoy's wall screen (an ad service, not rebuilt).
package com.tapjoy;

import android.app.Activity;

public class TJCOffersWebView extends Activity {
}
