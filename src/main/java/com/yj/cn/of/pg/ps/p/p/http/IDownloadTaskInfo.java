/*
 * Progress of a download, given as a current size and a total size.
 */
package com.yj.cn.of.pg.ps.p.p.http;

public interface IDownloadTaskInfo {
	public long getCurrentSize();
	public long getTotalSize();
}
