// Stand-in for Dianle's wall screen (an ad service, not rebuilt).
package com.dlnetwork;

import android.app.Activity;

public class DianleOfferActivity extends Activity {
}
