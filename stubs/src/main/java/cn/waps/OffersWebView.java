// Stand-in for Wanpu's wall screen (an ad service, not rebuilt).
package cn.waps;

import android.app.Activity;

public class OffersWebView extends Activity {
}
