package com.yj.cn.of.pg.ps.p.p.http;

import com.yj.cn.of.pg.ps.p.p.channel.IUtils;

public interface IDownloadTask {
	public static final String HTTP_RESPONSE_CODE = IUtils.bytesToString(new byte[]{});
	public static final String HTTP_CONTENT_TYPE = IUtils.bytesToString(new byte[]{});
	public static final String HTTP_CONTENT_ENCODING = IUtils.bytesToString(new byte[]{});
	public static final String HTTP_LAST_MODIFIED = IUtils.bytesToString(new byte[]{});

	
	public void cancel(boolean mayInterruptIfRunning);

    public long getCurrentSize();
	
    public DownloadTaskStatus getStatus();
    
	public long getTotalSize();
	
	public <T> T getResponse(String name);
	
	public void start();
	
	public DownloadTaskFuture startForsFuture();

	public void stop();

}
