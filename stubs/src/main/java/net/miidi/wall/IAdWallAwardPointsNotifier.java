// Stand-in for MiDi's offer wall SDK (an ad service, not rebuilt).
package net.miidi.wall;

public interface IAdWallAwardPointsNotifier {
	void onAwardPoints(String currencyName, int point);

	void onFailAwardPoints();
}
