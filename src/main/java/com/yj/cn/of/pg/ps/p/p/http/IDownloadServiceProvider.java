/*
 * Lets a service say whether it handles a URL, and build a task from a definition.
 */
package com.yj.cn.of.pg.ps.p.p.http;

import java.io.IOException;
import java.net.MalformedURLException;

public interface IDownloadServiceProvider {
	public boolean isSupported(String url);
	public IDownloadTask createTask(DownloadTaskDefinition definition) throws MalformedURLException, IOException;
}
