/*
 * Lifecycle states of a download task. Stopped, Canceled, Error and Finished count as terminal for
 * DownloadTaskFuture.
 */
package com.yj.cn.of.pg.ps.p.p.http;

public enum DownloadTaskStatus {
	Canceled, Started, Stopped, Finished, Error, Pending;
}
