// Stand-in for Dianle's SDK (an ad service, not rebuilt).
package com.dlnetwork;

public interface GetTotalMoneyListener {
	void getTotalMoneySuccessed(String name, long money);

	void getTotalMoneyFailed(String errMsg);
}
