/*
 * Runs one HTTP request on its own thread and sends the response body to a destination chosen from
 * the task definition, retrying failed attempts and following 301 and 302 redirects. start()
 * changes the status from Stopped to Started and starts a thread that runs doTask(). Each pass of
 * that loop opens a connection, sets timeouts, method, content-handler setup, user headers and
 * body length, then connects, writes the body and branches on the response code. The worker and
 * callers share the status through statusRWLock, so stop() or cancel() on another thread ends the
 * loop by changing the status and disconnecting. doTask() ends by reporting the final status
 * through the listener invoker.
 */
package com.yj.cn.of.pg.ps.p.p.http;

import com.yj.cn.of.pg.ps.p.p.channel.IUtils;
import com.yj.cn.of.pg.ps.p.p.util.ByteBufferOutputStream;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriter;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriterOutputStream;
import com.yj.cn.of.pg.ps.p.p.util.StreamHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.nio.ByteBuffer;

public class HttpDownloadTask implements IDownloadTask {
	/**
	 * The header names and APN values are built with IUtils.bytesToString. CONTENT_LENGTH is set
	 * as a request property from the body size, and LOCATION is read from the response on a
	 * redirect.
	 */
	private static final String CONTENT_LENGTH = IUtils.bytesToString(new byte[]{0x43, 0x6F, 0x6E, 0x74, 0x65, 0x6E, 0x74, 0x2D, 0x4C, 0x65, 0x6E, 0x67, 0x74, 0x68});

	private static final String LOCATION = IUtils.bytesToString(new byte[]{0x4C, 0x6F, 0x63, 0x61, 0x74, 0x69, 0x6F, 0x6E});
	/**
	 * detectProxy() uses CMWAP_PROXY as the host, on port 80, when the current APN equals CMWAP or
	 * UNIWAP.
	 */
	private static final String CMWAP_PROXY = IUtils.bytesToString(new byte[]{0x31, 0x30, 0x2E, 0x30, 0x2E, 0x30, 0x2E, 0x31, 0x37, 0x32});
	private static final String CMWAP = IUtils.bytesToString(new byte[]{0x63, 0x6D, 0x77, 0x61, 0x70});
	private static final String UNIWAP = IUtils.bytesToString(new byte[]{0x75, 0x6E, 0x69, 0x77, 0x61, 0x70});

	/**
	 * Starts as Stopped, and only start() changes it to Started. The doTask loop runs only while
	 * the status is neither Canceled nor Stopped.
	 */
	private DownloadTaskStatus status = DownloadTaskStatus.Stopped;
	private Object statusRWLock = new Object();
	/**
	 * The loop runs while retryCount <= retryLimit, so a limit of 3 allows up to four attempts
	 * (retryCount 0 to 3). A limit of -1 removes the bound.
	 */
	private int retryLimit = 3, retryCount;
	private int retryDelay = 1000;

	/**
	 * redirectCount is never reset, so it counts redirects across the whole task, not per attempt.
	 */
	private int redirectLimit = 30, redirectCount;
	private boolean handleRedirect = true;
	
	public DownloadTaskDefinition definition;
	private URL currentURL;
	
	private HttpURLConnection connection;
	/**
	 * This is a boxed Integer so it stays null until the first response code is read, and
	 * getResponse returns that null before then.
	 */
	private Integer responseCode;
	
	private IHttpContentHandler contentHandler;

	private Thread downloadThread;
	private DownloadTaskStatusListenerInvoker invoker;

	/**
	 * The URL is parsed first, so a malformed definition.url throws before any other setup. If the
	 * retry-delay parameter is absent, the delay becomes 100 ms instead of the field's initial
	 * 1000.
	 */
	public HttpDownloadTask(DownloadTaskDefinition definition) throws MalformedURLException, IOException {
		this.definition = definition;
		
		currentURL = new URL(definition.url);
		
		contentHandler = createContentHandler(this.definition);
		
		retryLimit = definition.getParameter(DownloadTaskDefinition.PARAM_RETRY, 3);
		retryDelay = definition.getParameter(DownloadTaskDefinition.PARAM_RETRY_DELAY, 100);
		redirectLimit = definition.getParameter(DownloadTaskDefinition.PARAM_REDIRECT_LIMIT, 30);
		handleRedirect = definition.getParameter(DownloadTaskDefinition.PARAM_HANDLE_REDIRECT, true);
		
		invoker = new DownloadTaskStatusListenerInvoker(definition.listener, definition.handler);
	}
	
	/**
	 * Errors are ignored here because this runs from doTask's finally block and from stop() or
	 * cancel() on other threads. A failure here must not replace an attempt's outcome.
	 */
	private void cleanUp() {
		if (connection != null) {
			try {
				connection.disconnect();
			} catch(Exception e) {
			} catch(Error he) {
			}
		}
	}

	private <T> T getPostData(DownloadTaskDefinition definition) {
		return definition.getParameter(DownloadTaskDefinition.PARAM_DATA);
	}

	/**
	 * An explicit PARAM_HTTP_METHOD wins. Otherwise the method is POST when PARAM_DATA is set and
	 * GET when it is not.
	 */
	private String getRequestMethod() {
		String method = definition.getParameter(DownloadTaskDefinition.PARAM_HTTP_METHOD);
		if (method == null) { method = hasPostData() ? "POST" : "GET";}
		return method;
	}

	private boolean hasPostData() {
		return getPostData(definition) != null;
	}

	/**
	 * Runs after connect(). A File is copied in 4096-byte blocks. A ByteBuffer writes its
	 * remaining bytes from its backing array without moving its position, so it must be
	 * array-backed. Other types write nothing, but the stream is still closed.
	 */
	private void preparePostData(HttpURLConnection connection, DownloadTaskDefinition definition) throws IOException {
		Object postData = getPostData(definition);
		if (postData != null) {
			OutputStream os = connection.getOutputStream();
			if (postData instanceof byte[]) {
				os.write((byte[]) postData);
			} else if (postData instanceof File) {
				FileInputStream fis = new FileInputStream((File) postData);
				try {
					StreamHelper.dumpStreamToStream(fis, -1, os, 4096, null);
				} finally {
					fis.close();
				}
			} else if (postData instanceof ByteBuffer) {
				ByteBuffer buffer = (ByteBuffer) postData;
				os.write(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
			} else if (postData instanceof PacketWriter) {
				((PacketWriter)postData).writeTo(os);
			} else if (postData instanceof IStreamDataProvider) {
				((IStreamDataProvider)postData).provideDataToStream(os);
			}
			os.close();
		}
	}

	/**
	 * Must run before connect(), because setDoOutput and request properties can no longer be
	 * changed once the connection is open. A negative length from IStreamDataProvider means the
	 * length is unknown, and no length property is added.
	 */
	private void preparePostDataContentLength(HttpURLConnection connection, DownloadTaskDefinition definition) throws IOException {
		Object postData = getPostData(definition);
		if (postData != null) {
			connection.setDoOutput(true);
			if (postData instanceof byte[]) {
				connection.addRequestProperty(CONTENT_LENGTH, Integer.toString(((byte[])postData).length));
			} else if (postData instanceof File) {
				File file = (File) postData;
				connection.addRequestProperty(CONTENT_LENGTH, Long.toString(file.length()));
			} else if (postData instanceof ByteBuffer) {
				ByteBuffer buffer = (ByteBuffer) postData;
				connection.addRequestProperty(CONTENT_LENGTH, Integer.toString(buffer.remaining()));
			} else if (postData instanceof PacketWriter) {
				PacketWriter writer = (PacketWriter) postData;
				connection.addRequestProperty(CONTENT_LENGTH, Integer.toString(writer.getLength()));
			} else if (postData instanceof IStreamDataProvider) {
				long length = ((IStreamDataProvider)postData).provideDataLengthToStream();
				if (length >= 0) {
					connection.addRequestProperty(CONTENT_LENGTH, Long.toString(length));
				}
			}
		}
	}

	/**
	 * Every parameter key that does not start with "@" is sent as a header. Its value is cast to
	 * String, so such a key must map to a String, or the attempt throws and counts as a retry.
	 */
	private void prepareUserHeaders(HttpURLConnection connection, DownloadTaskDefinition definition) {
		for (String key : definition.parameters.keySet()) {
			if (!key.startsWith("@")) {
				String value = (String) definition.parameters.get(key);
				if (value != null) {
					connection.setRequestProperty(key, value);
				}
			}
		}
	}

	private void setStatus(DownloadTaskStatus status) {
		synchronized(statusRWLock) {
			this.status = status;
		}
	}

	@Override
	public void cancel(boolean mayInterruptIfRunning) {
		// The connection is disconnected only when the task was running. The worker thread then
		// sees Canceled, leaves its loop and reports the status again from doTask.
		DownloadTaskStatus oldStatus = getStatus();
		if (oldStatus != DownloadTaskStatus.Canceled) {
			boolean isStarted = (oldStatus == DownloadTaskStatus.Started);
			setStatus(DownloadTaskStatus.Canceled);
			
			if (isStarted) {
				cleanUp();
			}
			
			invoker.invoke(this, getStatus(), 0);
		}
	}

	/**
	 * The type of destObject picks the handler. A String path and an absolute File go to a file
	 * handler. A caller's OutputStream is passed with false, and streams wrapped here are passed
	 * with true. Any other type returns null, and then the response body is not read.
	 */
	public IHttpContentHandler createContentHandler(DownloadTaskDefinition definition) {
		Object dest = definition.destObject;
		if (dest != null) {
			if (dest instanceof String) {
				return new HttpContentFileHandler(new File((String) dest));
			} else if (dest instanceof File) {
				return new HttpContentFileHandler(((File) dest).getAbsoluteFile());
			} else if (dest instanceof OutputStream) {
				return new HttpContentOutputStreamHandler((OutputStream) dest, false);
			} else if (dest instanceof PacketWriter) {
				return new HttpContentOutputStreamHandler(new PacketWriterOutputStream((PacketWriter) dest), true);
			} else if (dest instanceof ByteBuffer) {
				return new HttpContentOutputStreamHandler(new ByteBufferOutputStream((ByteBuffer) dest), true);
			} else if (dest instanceof byte[]) {
				return new HttpContentOutputStreamHandler(new ByteBufferOutputStream(ByteBuffer.wrap((byte[]) dest)), true);
			}
		}
		return null;
	}

	/**
	 * Returns an HTTP proxy only for the two matching APN names, and null for any other APN,
	 * including a null one.
	 */
	public Proxy detectProxy() {
		String apnName = IUtils.getCurrentAPN();
		if (apnName != null && (apnName.equals(CMWAP) || apnName.equals(UNIWAP))) {
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(CMWAP_PROXY, 80));
		}
		return null;
	}

	public void doTask() {
		// 重试次数用尽、跳转次数超限或任务被取消时视为失败
		boolean downloadFailed = true;
		while ((retryCount <= retryLimit || retryLimit == -1) && getStatus() != DownloadTaskStatus.Canceled
				&& getStatus() != DownloadTaskStatus.Stopped) {
			try {
				// With no network the attempt throws, so it is counted and delayed like any other
				// failed attempt.
				if (!IUtils.checkNetwork()) {
					throw new IOException("");
				}

				Proxy proxy = detectProxy();
				if (proxy != null) {
					// The proxy is used only once retryCount exceeds 1. Attempts 0 and 1 connect
					// directly, and attempt 2 onward goes through the proxy.
					if (retryCount > 1) {
						// 多次重试失败后才使用代理
						connection = (HttpURLConnection) currentURL.openConnection(proxy);
					} else {
						connection = (HttpURLConnection) currentURL.openConnection();
					}
				} else {
					connection = (HttpURLConnection) currentURL.openConnection();
				}
				// The read timeout defaults to 30000 ms. The connect timeout defaults to whatever
				// read timeout was chosen.
				int datatimeout = definition.getParameter(DownloadTaskDefinition.PARAM_DATA_TIMEOUT, 30000);
				connection.setReadTimeout(datatimeout);
				datatimeout = definition.getParameter(DownloadTaskDefinition.PARAM_CONNECT_TIMEOUT, datatimeout);
				connection.setConnectTimeout(datatimeout);

				connection.setRequestMethod(getRequestMethod());

				// The handler prepares the connection before connect(), while request properties
				// can still be set.
				if (contentHandler != null) {
					connection.setDoInput(true);
					contentHandler.prepareContent(connection, definition, currentURL);
				}
				
				prepareUserHeaders(connection, definition);
				preparePostDataContentLength(connection, definition);

				connection.connect();

				// The body can only be written after connect(), once the length and doOutput were
				// set above.
				if (hasPostData()) {
					preparePostData(connection, definition);
				}
				
				responseCode = connection.getResponseCode();

				// 处理跳转
				if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM) || (responseCode == HttpURLConnection.HTTP_MOVED_TEMP)) {
					if (handleRedirect) {
						redirectCount++;
						// With a limit of 30, the 30th redirect breaks out, so at most 29 are
						// followed. downloadFailed stays true and the task ends as Error.
						if (redirectCount >= redirectLimit) {
							break;
						}
						String realLocation = connection.getHeaderField(LOCATION);
						if (realLocation != null) {
							URL oldURL = currentURL;
							try {
								currentURL = new URL(realLocation);
							} catch (MalformedURLException e) {
								// The last good URL is restored before rethrowing. The catch below
								// then treats the bad location as a failed attempt.
								currentURL = oldURL;
								throw e;
							}
							// A followed redirect is bounded by redirectLimit and uses up no retry.
							continue;
						}
					}
				} else if ((responseCode == HttpURLConnection.HTTP_OK) || (responseCode == HttpURLConnection.HTTP_PARTIAL)) {
					// An exception from handleContent is caught below and leads to a retry, not to
					// Finished.
					if (contentHandler != null) {
						contentHandler.handleContent(connection);
					}
					setStatus(DownloadTaskStatus.Finished);
					downloadFailed = false;
					break;
				} else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) { // http协议：服务器返回304说明客户端有内容了就直接返回成功。
					setStatus(DownloadTaskStatus.Finished);
					downloadFailed = false;
					break;
				}
			} catch (Throwable t) {
				// 出错后进入下一次重试
			} finally {
				cleanUp();
			}

			// Reached after any other response code, an exception or an unfollowed redirect. The
			// delay also runs after the last attempt, before the loop exits.
			retryCount++;
			try {
				if (retryDelay > 0) {
					Thread.sleep(retryDelay);
				}
			} catch (InterruptedException ie) {
			}
		}

		// Only a still-running task becomes Error. A task that was stopped or canceled keeps that
		// status for the final report.
		if (downloadFailed && (getStatus() == DownloadTaskStatus.Started)) {
			setStatus(DownloadTaskStatus.Error);
		}

		invoker.invoke(this, getStatus(), null);
	}

	@Override
	public void finalize() {
		// Disconnects a connection that is still open if the task is collected while running.
		if ((connection != null) && (status == DownloadTaskStatus.Started)) {
			try {
				connection.disconnect();
			} catch (Throwable t) {
			}
		}
	}
	
	@Override
	public long getCurrentSize() {
		return (contentHandler == null) ? 0 : contentHandler.getCurrentSize();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getResponse(String name) {
		Object o = null;
		if (name != null) {
			if (name.startsWith("@")) {
				if (name.equals(HTTP_RESPONSE_CODE)) {
					o = responseCode;
				} else if (name.equals(HTTP_CONTENT_TYPE)) {
					o = connection.getContentType();
				} else if (name.equals(HTTP_CONTENT_ENCODING)) {
					o = connection.getContentEncoding();
				} else if (name.equals(HTTP_LAST_MODIFIED)) {
					o = connection.getLastModified();
				} else if (name.startsWith("@@")) {
					try {
						Method method = connection.getClass().getMethod(name.substring(2));
						o = method.invoke(connection);
					} catch (Exception e) {
					}
				}
			} else {
				o = connection.getHeaderField(name);
			}
		}
		return (T) o;
	}

	@Override
	public DownloadTaskStatus getStatus() {
		synchronized(statusRWLock) {
			return status;
		}
	}
	
	@Override
	public long getTotalSize() {
		return (contentHandler == null) ? -1 : contentHandler.getTotalSize();
	}

	/**
	 * The status is set to Started before the thread starts, because doTask's loop would exit at
	 * once on Stopped.
	 */
	@Override
	public void start() {
		if (getStatus() == DownloadTaskStatus.Stopped) {
			downloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						doTask();
					} catch (Exception e) {
					} catch (Error he) {
					}
					downloadThread = null;
				}
			});
			setStatus(DownloadTaskStatus.Started);
			downloadThread.start();
		}
	}

	@Override
	public DownloadTaskFuture startForFuture() {
		DownloadTaskFuture future = new DownloadTaskFuture(getStatus());
		invoker = new DownloadTaskStatusListenerInvoker(future, IUtils.ANY_HANDLER);
		return future;
	}

	@Override
	public void stop() {
		// Same order as cancel(): the status is set first so the worker's loop ends, then the
		// connection is dropped, then the status is reported with null info.
		DownloadTaskStatus oldStatus = getStatus();
		if (oldStatus != DownloadTaskStatus.Stopped) {
			boolean isStarted = (oldStatus == DownloadTaskStatus.Started);
			setStatus(DownloadTaskStatus.Stopped);
			
			if (isStarted) {
				cleanUp();
			}
			
			invoker.invoke(this, getStatus(), null);
		}
	}

}
