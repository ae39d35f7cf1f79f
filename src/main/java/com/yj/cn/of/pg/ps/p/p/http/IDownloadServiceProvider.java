package com.yj.cn.of.pg.ps.p.p.http;

import java.io.IOException;
import java.net.MalformedURLException;

public abstract interface IDownloadServiceProvider {
	public boolean isSupported(String type);
	public IDownloadTask createTask(DownloadTaskDefinition definition) throws MalformedURLException, IOException;
}
