/*
 * Creates download tasks by asking registered providers, in registration order, whether they
 * support a definition's URL. The first provider that says yes builds the task, which is started
 * at once when autoStart is true.
 */
package com.yj.cn.of.pg.ps.p.p.http;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class DownloadService {
	
	private List<IDownloadServiceProvider> providers;
	
	public DownloadService() {
		
		providers = new ArrayList<IDownloadServiceProvider>();
		
		// Registered in the constructor, so the HTTP provider is always asked before any provider
		// added later.
		registerServiceProvider(new HttpDownloadServiceProvider());
		
	}
	
	public IDownloadTask createTask(DownloadTaskDefinition taskDefinition, boolean autoStart) throws MalformedURLException, IOException {
		
		IDownloadTask task = null;
		// The first match wins and the loop stops there. If no provider supports the URL, the
		// method returns null, and autoStart has no effect.
		for (IDownloadServiceProvider provider : providers)
			if (provider.isSupported(taskDefinition.url)) {
				
				task = provider.createTask(taskDefinition);
				if (autoStart)
					task.start();
				return task;
				
			}
		return task;
		
	}
	
	public void registerServiceProvider(IDownloadServiceProvider provider) {
		
		providers.add(provider);
		
	}
	
}
