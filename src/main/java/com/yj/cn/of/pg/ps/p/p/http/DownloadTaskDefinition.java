/*
 * Holds everything needed to create one download task: the source URL, a destination object, a
 * listener, and the handler the listener is invoked through. It also holds a map of named options
 * that callers read and write through typed accessors. Constructors that take no parameter map add
 * an APPID entry from PluginPayHost's pay info. The handler is normalised so that a null handler
 * becomes IUtils.getMainHandler() and IUtils.ANY_HANDLER becomes null.
 */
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
	
	/**
	 * The option keys are built from byte arrays when the class loads. Callers should reference
	 * these constants rather than writing the key text themselves.
	 */
	public static final String PARAM_HTTP_METHOD = IUtils.bytesToString(new byte[] {0x40, 0x6D, 0x65, 0x74, 0x68, 0x6F, 0x64});
	
	public static final String PARAM_DATA = IUtils.bytesToString(new byte[] {0x40, 0x64, 0x61, 0x74, 0x61});
	
	public static final String PARAM_RETRY = IUtils.bytesToString(new byte[] {0x40, 0x72, 0x65, 0x74, 0x72, 0x79});
	
	public static final String PARAM_RETRY_DELAY = IUtils.bytesToString(new byte[] {0x40, 0x72, 0x65, 0x74, 0x72, 0x79, 0x2D, 0x64, 0x65, 0x6C, 0x61, 0x79});
	
	public static final String PARAM_RESUME = IUtils.bytesToString(new byte[] {0x40, 0x72, 0x65, 0x73, 0x75, 0x6D, 0x65});
	
	public static final String PARAM_INCOMPLETE_DATA_SUFFIX = IUtils.bytesToString(new byte[] {0x40, 0x69, 0x6E, 0x63, 0x6F, 0x6D, 0x70, 0x6C, 0x65, 0x74, 0x65, 0x2D, 0x73, 0x75, 0x66, 0x66, 0x69, 0x78});
	
	public static final String PARAM_RESUME_INFO_SUFFIX = IUtils.bytesToString(new byte[] {0x40, 0x72, 0x65, 0x73, 0x75, 0x6D, 0x65, 0x2D, 0x69, 0x6E, 0x66, 0x6F, 0x2D, 0x73, 0x75, 0x66, 0x66, 0x69, 0x78});
	
	public static final String PARAM_DATA_TIMEOUT = IUtils.bytesToString(new byte[] {0x40, 0x64, 0x61, 0x74, 0x61, 0x2D, 0x74, 0x69, 0x6D, 0x65, 0x6F, 0x75, 0x74});
	
	public static final String PARAM_CONNECT_TIMEOUT = IUtils.bytesToString(new byte[] {0x40, 0x63, 0x6F, 0x6E, 0x6E, 0x65, 0x63, 0x74, 0x2D, 0x74, 0x69, 0x6D, 0x65, 0x6F, 0x75, 0x74});
	
	public static final String PARAM_REDIRECT_LIMIT = IUtils.bytesToString(new byte[] {0x40, 0x72, 0x65, 0x64, 0x69, 0x72, 0x65, 0x63, 0x74, 0x2D, 0x6C, 0x69, 0x6D, 0x69, 0x74});
	
	public static final String PARAM_HANDLE_REDIRECT = IUtils.bytesToString(new byte[] {0x40, 0x68, 0x61, 0x6E, 0x64, 0x6C, 0x65, 0x2D, 0x72, 0x65, 0x64, 0x69, 0x72, 0x65, 0x63, 0x74});
	
	public static final String PARAM_DECOMPRESS = IUtils.bytesToString(new byte[] {0x40, 0x64, 0x65, 0x63, 0x6F, 0x6D, 0x70, 0x72, 0x65, 0x73, 0x73});
	
	public static final String PARAM_CLOSE_STREAM = IUtils.bytesToString(new byte[] {0x40, 0x63, 0x6C, 0x6F, 0x73, 0x65, 0x2D, 0x73, 0x74, 0x72, 0x65, 0x61, 0x6D});
	
	/**
	 * Leaves handler and listener null and adds no APPID. clone relies on this so that it copies
	 * fields exactly, without re-normalising them.
	 */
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
		// A null handler makes DownloadTaskStatusListenerInvoker call the listener directly on the
		// notifying thread. Passing no handler at all instead defaults to the main handler.
		if (handler == IUtils.ANY_HANDLER)
			this.handler = null;
		else
			this.handler = handler == null ? IUtils.getMainHandler() : handler;
		
		// The app id is stored as a String through concatenation. For example, a midAppId of 42 is
		// stored as "42".
		parameters.put("APPID", "" + PluginPayHost.instance().getPayinfo().midAppId);
		
	}
	
	/**
	 * APPID is put after the caller's map has been copied, so it overrides any APPID the caller
	 * supplied. The five-argument constructor alone adds no APPID.
	 */
	public DownloadTaskDefinition(String url, Object destObject, Map<String, Object> parameters, IDownloadTaskStatusListener listener) {
		
		this(url, destObject, parameters, listener, null);
		
		this.parameters.put("APPID", "" + PluginPayHost.instance().getPayinfo().midAppId);
		
	}
	
	public DownloadTaskDefinition(String url, Object destObject, Map<String, Object> parameters, IDownloadTaskStatusListener listener, Object handler) {
		
		// The caller's map is copied into a fresh HashMap, so later changes to either map do not
		// affect the other. The values themselves are shared.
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
		
		// Gives the copy its own map but shares the destination, listener, handler and parameter
		// values. A null handler stays null instead of becoming the main handler.
		DownloadTaskDefinition definition = new DownloadTaskDefinition();
		definition.url = url;
		definition.destObject = destObject;
		definition.parameters.putAll(parameters);
		definition.handler = handler;
		definition.listener = listener;
		return definition;
		
	}
	
	/**
	 * The cast is unchecked, so a wrong type argument surfaces as a ClassCastException where the
	 * caller uses the result, not here.
	 */
	public <T> T getParameter(String name) {
		
		return (T) parameters.get(name);
		
	}
	
	public <T> T getParameter(String name, T defaultValue) {
		
		// A key mapped to null is treated like a missing key. For example, after
		// setParameter(PARAM_RETRY, null), getParameter(PARAM_RETRY, 3) returns 3.
		Object value = parameters.get(name);
		return value != null ? (T) value : defaultValue;
		
	}
	
	public <T> void setParameter(String name, T value) {
		
		parameters.put(name, value);
		
	}
	
}
