/*
 * Delivers status changes to a listener, either posted through an Android Handler or called
 * directly when the handler object is not a Handler.
 */
package com.yj.cn.of.pg.ps.p.p.http;

import android.os.Handler;

public class DownloadTaskStatusListenerInvoker {
	
	private IDownloadTaskStatusListener listener;
	private Object handler;
	
	public DownloadTaskStatusListenerInvoker(IDownloadTaskStatusListener listener, Object handlerObject) {
		
		this.listener = listener;
		handler = handlerObject;
		
	}
	
	public void invoke(final IDownloadTask task, final DownloadTaskStatus status, final Object value) {
		
		if (listener != null) {
			
			// A posted call runs later on the handler's thread, and any Throwable it throws is
			// discarded. A direct call runs synchronously on the caller's thread, so its
			// exceptions propagate to the caller.
			if (handler != null && handler instanceof Handler)
				
				((Handler) handler).post(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							listener.onDownloadTaskStatusChanged(task, status, value);
						} catch (Throwable e) {
							
						}
						
					}
					
				});
			
			else
				
				listener.onDownloadTaskStatusChanged(task, status, value);
			
		}
		
	}
	
}
