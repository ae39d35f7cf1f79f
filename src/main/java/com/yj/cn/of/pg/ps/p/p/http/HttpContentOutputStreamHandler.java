/*
 * Copies an HTTP response body into a caller-supplied OutputStream, decoding gzip or deflate when
 * the decompress parameter is on. prepareContent reads the task parameters and must run before
 * handleContent. handleContent picks the stream to read, copies it in 4096-byte chunks while
 * adding to currentFileSize, then closes the read stream and, if closeStream is set, the target.
 */
package com.yj.cn.of.pg.ps.p.p.http;

import com.yj.cn.of.pg.ps.p.p.util.StreamHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/***
 * {@link #handleContent(HttpURLConnection)} 函数读取 HTTP 内容并写入到指定的输
 * 出流。
 */
public class HttpContentOutputStreamHandler extends
		AbstractHttpContentHandler {
	private OutputStream targetOutputStream;
	private long currentFileSize;
	private long totalFileSize = -1;
	private boolean decompress;
	/**
	 * The constructor value is only a default; prepareContent replaces it with the task's
	 * PARAM_CLOSE_STREAM value when one is given.
	 */
	private boolean closeStream;

	/***
	 * 生成 {@link HttpContentOutputStreamHandler} 对象。
	 * 
	 * @param targetOutputStream
	 *            目标输出流。
	 * @param closeStream
	 *            是否在操作结束时关闭流。
	 */
	public HttpContentOutputStreamHandler(OutputStream targetOutputStream,
			boolean closeStream) {
		this.targetOutputStream = targetOutputStream;
		this.closeStream = closeStream;
	}

	@Override
	public long getCurrentSize() {
		return currentFileSize;
	}

	@Override
	public long getTotalSize() {
		return totalFileSize;
	}

	@Override
	public void handleContent(HttpURLConnection urlConnection)
			throws Exception {
		InputStream decodedStream = null;
		try {
			String contentEncoding = urlConnection.getContentEncoding();
			long contentLength = urlConnection.getContentLength();
			InputStream inputStream = urlConnection.getInputStream();
			// A connection that already returns a gzip or inflater stream is used as is, so the
			// body is not decoded twice.
			if (inputStream instanceof GZIPInputStream
					|| inputStream.getClass().getName()
							.equals(java_util_zip_InflaterInputStream)) {
				decodedStream = inputStream;
			} else if (contentEncoding != null && decompress) {
				contentEncoding = contentEncoding.trim().toLowerCase(
						Locale.ENGLISH);
				if (contentEncoding.equals(GZIP))
					decodedStream = new GZIPInputStream(inputStream);
				else if (contentEncoding.equals(DEFLATE))
					try {
						decodedStream = (InputStream) Class
								.forName(
										java_util_zip_InflaterInputStream)
								.getConstructor(
										new Class<?>[] { InputStream.class })
								.newInstance(
										new Object[] { inputStream });
					} catch (Exception ex) {
						throw new IOException("");
					}
				else if (contentEncoding.equals(COMPRESS)) {
					throw new IOException("");
				}
			}
			// An undecoded body with a known length is copied exactly contentLength bytes.
			// Otherwise the copy runs until end of stream and the total is reported as -1.
			if (contentLength >= 0 && decodedStream == null) {
				totalFileSize = contentLength;
				decodedStream = inputStream;
				StreamHelper
						.dumpStreamToStream(
								inputStream,
								contentLength,
								targetOutputStream,
								4096,
								new StreamHelper.SizeUpdater() {
									public void updateSize(long size) {
										currentFileSize += size;
									}
								});
			} else {
				totalFileSize = -1;
				if (decodedStream == null) {
					decodedStream = inputStream;
				}
				StreamHelper
						.dumpStreamToStream(
								decodedStream,
								targetOutputStream,
								4096,
								new StreamHelper.SizeUpdater() {
									public void updateSize(long size) {
										currentFileSize += size;
									}
								});
			}
		} finally {
			// The target is closed only when requested, so a caller can keep writing to it
			// afterwards.
			if (closeStream) {
				if (targetOutputStream != null) {
					try {
						targetOutputStream.close();
					} catch (Exception ex) {
						;
					}
				}
			}
			if (decodedStream != null) {
				try {
					decodedStream.close();
				} catch (Exception ex) {
					;
				}
			}
		}
	}

	/**
	 * True for null or any value other than the three compression constants, compared exactly
	 * without trimming or lowercasing.
	 */
	public boolean isIdentifyContent(String contentEncoding) {
		return contentEncoding == null
				|| !(contentEncoding.equals(GZIP)
						|| contentEncoding.equals(DEFLATE) || contentEncoding
							.equals(COMPRESS));
	}

	@Override
	public void prepareContent(HttpURLConnection urlConnection,
			DownloadTaskDefinition task, URL url) throws Exception {
		// Bytes already written to the target can't be taken back, so a retry after part of the
		// body arrived fails instead of writing the body again.
		if (currentFileSize > 0) {
			throw new IOException("");
		}
		decompress = task.getParameter(
				DownloadTaskDefinition.PARAM_DECOMPRESS, Boolean.TRUE);
		// Passing the current flag as the default keeps the constructor's choice when the task
		// sets nothing.
		closeStream = task.getParameter(
				DownloadTaskDefinition.PARAM_CLOSE_STREAM, Boolean.valueOf(closeStream));
	}
}
