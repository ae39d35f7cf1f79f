/*
 * Callback that receives a task, its new status and extra information about that status.
 */
package com.yj.cn.of.pg.ps.p.p.http;

public interface IDownloadTaskStatusListener {
	public void onDownloadTaskStatusChanged(IDownloadTask task, DownloadTaskStatus status, Object status_info);
}
