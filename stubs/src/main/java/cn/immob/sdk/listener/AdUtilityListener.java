// Stand-in for Lmmob's SDK (an ad service, not rebuilt).
package cn.immob.sdk.listener;

public interface AdUtilityListener {
	void onReceiveScore(int scoreType, int score);

	void onReceiveScoreFailed(int scoreType, int errCode);
}
