/* Stand-in for Tencent's X5 web engine SDK: progress of an engine download, which never happens here. */
package com.tencent.smtt.sdk;

public interface TbsListener {
	void onDownloadFinish(int code);

	void onInstallFinish(int code);

	void onDownloadProgress(int percent);
}
