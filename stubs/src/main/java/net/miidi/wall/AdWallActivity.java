// Stand-in for MiDi's wall screen (an ad service, not rebuilt).
package net.miidi.wall;

import android.app.Activity;

public class AdWallActivity extends Activity {
}
