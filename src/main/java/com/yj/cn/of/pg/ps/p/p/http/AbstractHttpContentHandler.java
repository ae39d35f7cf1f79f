package com.yj.cn.of.pg.ps.p.p.http;

import com.yj.cn.of.pg.ps.p.p.channel.IUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AbstractHttpContentHandler implements IHttpContentHandler {
	
	//http头
	public static final String CONTENT_RANGE = IUtils.bytesToString(new byte[] {});
	public static final String CONTENT_TYPE = IUtils.bytesToString(new byte[] {});
	public static final String CONTENT_LENGTH = IUtils.bytesToString(new byte[] {});
	public static final String CONTENT_ENCODING = IUtils.bytesToString(new byte[] {});
	public static final String RANGE = IUtils.bytesToString(new byte[] {});
	public static final String BYTES_ASSIGN = IUtils.bytesToString(new byte[] {});
	public static final String BYTES_SPACE = IUtils.bytesToString(new byte[] {});
	public static final String IF_RANGE = IUtils.bytesToString(new byte[] {});
	public static final String GZIP = IUtils.bytesToString(new byte[] {});
	public static final String ETAG = IUtils.bytesToString(new byte[] {});
	public static final String COMPRESS = IUtils.bytesToString(new byte[] {});
	public static final String DEFLATE = IUtils.bytesToString(new byte[] {});
	public static final String java_util_zip_DeflaterInputStream = IUtils.bytesToString(new byte[] {});
	public static final String LAST_MODIFIED = IUtils.bytesToString(new byte[] {});
	
	private long contentLength;
	
	@Override
	public long getTotalSize() {
		
		return contentLength;
		
	}
	
	@Override
	public long getCurrentSize() {
		
		return -1;
		
	}
	
	@Override
	public void prepareContent(HttpURLConnection conn, DownloadTaskDefinition taskDefinition, URL requestURL) throws Exception {
		
	}
	
	@Override
	public void handleContent(HttpURLConnection conn) throws Exception {
		
	}
	
}
