/*
 * Keeps the balance in memory in one synchronized singleton. readBalance returns 0 until load has
 * read the stored value, and saveBalance updates memory and commits to preferences synchronously.
 */
package com.norvania.dianjinweb.core;

import android.content.Context;

/**
 * 点金币余额，保存在本地配置中
 */
public class BalanceStore {
	private static BalanceStore instance;
	private long balance;

	public static synchronized BalanceStore getInstance() {
		if (instance == null) {
			instance = new BalanceStore();
		}
		return instance;
	}

	public synchronized void load(Context context) {
		balance = PrefsStore.prefs(context).getLong("dianjin_balance", 0);
	}

	public synchronized long readBalance(Context context) {
		return balance;
	}

	public synchronized void saveBalance(Context context, long newBalance) {
		balance = newBalance;
		PrefsStore.prefs(context).edit().putLong("dianjin_balance", newBalance).commit();
	}
}
