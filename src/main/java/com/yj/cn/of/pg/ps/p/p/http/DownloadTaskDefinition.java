package com.yj.cn.of.pg.ps.p.p.http;

import com.yj.cn.of.pg.ps.p.p.channel.IUtils;
import com.yj.cn.of.pg.ps.p.p.channel.PluginPayHost;

import java.util.HashMap;
import java.util.Map;

public class DownloadTaskDefinition {
	
	public String url;
	public Object destObject;
	public Map<String, Object> parameters;
	public IDownloadTaskStatusListener listener;
	public Object handler;
	
	public static final String PARAM_HTTP_METHOD = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_DATA = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_RETRY = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_RETRY_DELAY = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_RESUME = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_INCOMPLETE_DATA_SUFFIX = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_RESUME_INFO_SUFFIX = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_DATA_TIMEOUT = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_CONNECT_TIMEOUT = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_REDIRECT_LIMIT = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_HANDLE_REDIRECT = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_DECOMPRESS = IUtils.bytesToString(new byte[] {});
	
	public static final String PARAM_CLOSE_STREAM = IUtils.bytesToString(new byte[] {});
	
	public DownloadTaskDefinition() {
		
		parameters = new HashMap<String, Object>();
		
	}
	
	public DownloadTaskDefinition(String url, Object destObject, IDownloadTaskStatusListener listener) {
		
		this(url, destObject, listener, null);
		
	}
	
	public DownloadTaskDefinition(String url, Object destObject, IDownloadTaskStatusListener listener, Object handler) {
		
		parameters = new HashMap<>();
		
		this.url = url;
		this.destObject = destObject;
		this.listener = listener;
		if (handler == IUtils.ANY_HANDLER)
			this.handler = null;
		else
			this.handler = handler == null ? IUtils.getMainHandler() : handler;
		
		parameters.put("APPID", "" + PluginPayHost.instance().getPayinfo().midAppId);
		
	}
	
	public DownloadTaskDefinition(String url, Object destObject, Map<String, Object> parameters, IDownloadTaskStatusListener listener) {
		
		this(url, destObject, parameters, listener, null);
		
		this.parameters.put("APPID", "" + PluginPayHost.instance().getPayinfo().midAppId);
		
	}
	
	public DownloadTaskDefinition(String url, Object destObject, Map<String, Object> parameters, IDownloadTaskStatusListener listener, Object handler) {
		
		this.parameters = new HashMap<>();
		
		this.url = url;
		this.destObject = destObject;
		if (parameters != null)
			this.parameters.putAll(parameters);
		this.listener = listener;
		if (handler == IUtils.ANY_HANDLER)
			this.handler = null;
		else
			this.handler = handler == null ? IUtils.getMainHandler() : handler;
		
	}
	
	@Override
	public DownloadTaskDefinition clone() {
		
		DownloadTaskDefinition definition = new DownloadTaskDefinition();
		definition.url = url;
		definition.destObject = destObject;
		definition.parameters.putAll(parameters);
		definition.handler = handler;
		definition.listener = listener;
		return definition;
		
	}
	
	public <T> T getParameter(String name) {
		
		return (T) parameters.get(name);
		
	}
	
	public <T> T getParameter(String name, T defaultValue) {
		
		Object value = parameters.get(name);
		return value != null ? (T) value : defaultValue;
		
	}
	
	public <T> void setParameter(String name, T value) {
		
		parameters.put(name, value);
		
	}
	
}
