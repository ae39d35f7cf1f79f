package com.yj.cn.of.pg.ps.p.p.http;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sets up a connection before it connects, then reads the response content from it.
 * HttpDownloadTask also reads its current and total sizes for progress.
 */
public interface IHttpContentHandler {
	public void handleContent(HttpURLConnection connection) throws Exception;
	public long getCurrentSize();
	public long getTotalSize();
	public void prepareContent(HttpURLConnection connection, DownloadTaskDefinition definition, URL url) throws Exception;
}
