// Stand-in for MiDi's offer wall SDK (an ad service, not rebuilt): remembers the app that opened it.
package net.miidi.wall;

import android.content.Context;

public class AdWallManager {
	static Context context;

	public static void init(Context ctx, String productId, String passwordId, boolean testMode) {
		context = ctx;
	}
}
