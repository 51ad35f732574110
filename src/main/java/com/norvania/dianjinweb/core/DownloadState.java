/*
 * The states an AppDownloadInfo holds, starting at WAITTING.
 */
package com.norvania.dianjinweb.core;

/**
 * 应用下载状态；FINISHED、FAILED、INSTALLED 为结束状态
 */
public enum DownloadState {
	WAITTING, PAUSE, DOWNLOADING, FINISHED, FAILED, INSTALLED
}
