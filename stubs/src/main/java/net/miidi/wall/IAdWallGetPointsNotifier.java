// Stand-in for MiDi's offer wall SDK (an ad service, not rebuilt).
package net.miidi.wall;

public interface IAdWallGetPointsNotifier {
	void onReceivePoints(String currencyName, int point);

	void onFailReceivePoints();
}
