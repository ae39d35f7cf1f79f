/*
 * Factory for download tasks: isSupported accepts a URL by its prefix, and createTask wraps a task
 * definition in an HttpDownloadTask.
 */
package com.yj.cn.of.pg.ps.p.p.http;

import com.yj.cn.of.pg.ps.p.p.channel.IUtils;

import java.io.IOException;
import java.net.MalformedURLException;

/***
 * 处理下载 HTTP 内容。
 */
public class HttpDownloadServiceProvider implements
		IDownloadServiceProvider {
	public static final String HTTP_PROTOCOL = IUtils.bytesToString(new byte[] {0x68, 0x74, 0x74, 0x70, 0x3A, 0x2F, 0x2F});
	public static final String HTTPS_PROTOCOL = IUtils.bytesToString(new byte[] {0x68, 0x74, 0x74, 0x70, 0x73, 0x3A, 0x2F, 0x2F});

	@Override
	public IDownloadTask createTask(DownloadTaskDefinition def)
			throws MalformedURLException, IOException {
		return new HttpDownloadTask(def);
	}

	@Override
	public boolean isSupported(String url) {
		// Case-sensitive prefix test against the two constants; a null url throws a
		// NullPointerException.
		return url.startsWith(HTTP_PROTOCOL)
				|| url.startsWith(HTTPS_PROTOCOL);
	}
}
