/*
 * Lets a thread block until a download task reaches Stopped, Canceled, Error or Finished. The
 * future is registered as the task's status listener, and a terminal callback stores the status
 * and wakes all waiters under a shared lock.
 */
package com.yj.cn.of.pg.ps.p.p.http;

public class DownloadTaskFuture implements IDownloadTaskStatusListener, IFuture<DownloadTaskStatus> {
	
	private Object lock = new Object();
	
	private DownloadTaskStatus status;
	
	public DownloadTaskFuture(DownloadTaskStatus initialStatus) {
		
		// Any other initial status leaves status null, so waitForComplete blocks until a terminal
		// callback arrives.
		if (initialStatus == DownloadTaskStatus.Stopped || initialStatus == DownloadTaskStatus.Canceled || initialStatus == DownloadTaskStatus.Error
				|| initialStatus == DownloadTaskStatus.Finished)
			
			status = initialStatus;
		
	}
	
	@Override
	public void onDownloadTaskStatusChanged(IDownloadTask task, DownloadTaskStatus currentStatus, Object value) {
		
		synchronized (lock) {
			
			if (currentStatus == DownloadTaskStatus.Stopped || currentStatus == DownloadTaskStatus.Canceled || currentStatus == DownloadTaskStatus.Error
					|| currentStatus == DownloadTaskStatus.Finished) {
				
				status = currentStatus;
				lock.notifyAll();
				
			}
			
		}
		
	}
	
	@Override
	public DownloadTaskStatus waitForComplete() {
		
		synchronized (lock) {
			
			if (status != null)
				
				return status;
			
			try {
				
				// Looping guards against spurious wakeups. If the thread is interrupted, the
				// interrupt flag is restored and the method returns, possibly with null.
				while (status == null)
					lock.wait();
				
			} catch (InterruptedException e) {
				
				Thread.currentThread().interrupt();
				
			}
			
		}
		
		return status;
		
	}
	
}
