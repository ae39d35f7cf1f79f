/*
 * Downloads an HTTP response body into a target file by writing it first to a side file (the
 * target path plus a configurable suffix) and renaming that onto the target when the copy ends.
 * prepareContent must run before handleContent. It derives the side-file and info-file paths from
 * the task parameters and, when a matching resume record exists, sets If-Range and Range headers
 * on the connection. handleContent then branches on 200 versus 206, writes or appends the body
 * (decoding gzip or deflate when asked) and deletes the info file. currentFileSize and
 * totalFileSize report progress while the copy runs.
 */
package com.yj.cn.of.pg.ps.p.p.http;

import com.yj.cn.of.pg.ps.p.p.channel.IUtils;
import com.yj.cn.of.pg.ps.p.p.util.ByteArrayHelper;
import com.yj.cn.of.pg.ps.p.p.util.PacketReader;
import com.yj.cn.of.pg.ps.p.p.util.PacketWriter;
import com.yj.cn.of.pg.ps.p.p.util.StreamHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/***
 * {@link #handleContent(HttpURLConnection)} 函数处理 HTTP 载荷，保存到指定文件或恢复
 * 写入到原文件。
 * 使用 {@link #targetFile} 指定目标文件。
 * 根据 {@link #mayResume}、{@link #decompress} 和 {@link #needResume} 这些标志
 * 来确定如何处理 HTTP 载荷。{@link #mayResume} 指是否生成恢复信息，当
 * {@link #decompress} 为 true 且内容经过压缩编码时，即使 {@link #mayResume} 为
 * true，也不会生成恢复信息文件。{@link #needResume} 指是否需要恢复。
 */
public class HttpContentFileHandler extends AbstractHttpContentHandler {
	/**
	 * Written as the first field of every info file; load rejects a file whose first field
	 * differs.
	 */
	private static final String MAGIC = IUtils.bytesToString(new byte[] {0x59, 0x4A, 0x44, 0x4C, 0x31});
	private File targetFile;
	/**
	 * Target path plus incompleteDataSuffix; bodies are written here and only renamed onto
	 * targetFile after the copy finishes.
	 */
	private File targetIncompleteFile;
	private File targetIncompleteInfoFile;
	private String incompleteDataSuffix;
	private String infoSuffix;
	/**
	 * Bytes written so far. When resuming it starts at the side file's existing length, and the
	 * copy callbacks add to it.
	 */
	private long currentFileSize;
	/**
	 * -1 means unknown. It is set from Content-Length on 200 or from the Content-Range total on an
	 * accepted 206, and reset to -1 when the body is copied until end of stream.
	 */
	private long totalFileSize = -1;
	private boolean decompress;
	private boolean mayResume;
	/**
	 * Set by prepareContent only when a usable side file and record were found; handleContent
	 * clears it when the server answers 200 instead of 206.
	 */
	private boolean needResume;
	private IncompleteFileInfo incompleteFileInfo;
	private String url;

	/**
	 * Resume record kept in the info file: source URL, expected full size and the validators
	 * checked against a 206. Each optional header carries a valid flag because save writes an
	 * empty string when it is absent.
	 */
	class IncompleteFileInfo {
		public String originalURL;
		public long fileSize;
		public String contentType;
		public boolean contentTypeValid;
		public String lastModified;
		public boolean lastModifiedValid;
		public String ETag;
		public boolean ETagValid;

		/**
		 * Reads fields in exactly the order and with the same length arguments that save writes
		 * them. Any exception, reader error or mismatched magic returns false, so a truncated or
		 * foreign file simply disables resuming.
		 */
		public boolean load() {
			try {
				PacketReader reader = new PacketReader(ByteArrayHelper
						.loadFileAsByteArray(targetIncompleteInfoFile));
				String magic = reader.readUTF8AsStringWithLength(1);
				originalURL = reader.readUTF8AsStringWithLength(2);
				fileSize = reader.readI64();
				contentTypeValid = reader.readI8() == 1;
				contentType = reader.readUTF8AsStringWithLength(2);
				lastModifiedValid = reader.readI8() == 1;
				lastModified = reader.readUTF8AsStringWithLength(2);
				ETagValid = reader.readI8() == 1;
				ETag = reader.readUTF8AsStringWithLength(2);
				return !reader.isBad() && magic != null
						&& magic.equals(MAGIC);
			} catch (Exception ex) {
				return false;
			}
		}

		/**
		 * If writing fails, the info file is deleted so load never sees a half-written record.
		 */
		public void save() {
			File fileToSave = targetIncompleteInfoFile;
			try {
				PacketWriter writer = new PacketWriter();
				writer.writeUTF8WithLength(MAGIC, 1);
				writer.writeUTF8WithLength(originalURL, 2);
				writer.writeI64(fileSize);
				writer.writeI8(contentTypeValid ? 1 : 0);
				writer.writeUTF8WithLength(contentTypeValid ? contentType
						: "", 2);
				writer.writeI8(lastModifiedValid ? 1 : 0);
				writer.writeUTF8WithLength(lastModifiedValid ? lastModified : "",
						2);
				writer.writeI8(ETagValid ? 1 : 0);
				writer.writeUTF8WithLength(ETagValid ? ETag : "", 2);
				byte[] ba = writer.toByteArray();
				ByteArrayHelper.saveByteArrayToFile(ba, fileToSave);
			} catch (Exception ex) {
				fileToSave.delete();
			}
		}
	}

	/***
	 * 生成 {@link HttpContentFileHandler} 对象
	 * 
	 * @param targetFile
	 *            HTTP 内容要保存的目标文件。
	 */
	public HttpContentFileHandler(File targetFile) {
		this.targetFile = targetFile;
	}

	public static long parseLengthInContentRange(String contentRange) {
		long r = -1;
		if (contentRange != null) {
			String trimmed = contentRange.trim().toLowerCase(Locale.ENGLISH);
			if (trimmed.startsWith(BYTES_SPACE)) {
				int p = trimmed.indexOf("/");
				if (p >= 0 && p != trimmed.length() - 1) {
					trimmed = trimmed.substring(p + 1).trim();
					if (trimmed.length() != 0) {
						try {
							r = Long.parseLong(trimmed);
						} catch (Exception ex) {
							;
						}
					}
				}
			}
		}
		return r;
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
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			int responseCode = urlConnection.getResponseCode();
			String contentEncoding = urlConnection.getContentEncoding();
			long contentLength = urlConnection.getContentLength();
			String etag = urlConnection.getHeaderField(ETAG);
			String contentType = urlConnection.getHeaderField(CONTENT_TYPE);
			String lastModified = urlConnection.getHeaderField(LAST_MODIFIED); 
			boolean needRename = false;
			// A 200 carries the whole body, so any earlier partial data is worthless and a fresh
			// side file is written, then renamed.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				needRename = true;
				// The server ignored Range/If-Range, so the stale side file and record are
				// dropped.
				if (needResume) {
					needResume = false;
					incompleteFileInfo = null;
					targetIncompleteFile.delete();
					targetIncompleteInfoFile.delete();
				}
				// A record is written only if the bytes on disk will equal the bytes on the wire
				// (no compression encoding, or decoding off), the length is known, and a validator
				// exists for a later If-Range.
				if (mayResume
						&& (isIdentifyContent(contentEncoding) || !decompress)
						&& contentLength > 0
						&& ((lastModified != null && lastModified.length() > 0)
								|| (etag != null && etag.length() > 0))) {
					incompleteFileInfo = new IncompleteFileInfo();
					incompleteFileInfo.originalURL = url;
					incompleteFileInfo.contentTypeValid = contentType != null
							&& contentType.length() > 0;
					incompleteFileInfo.contentType = contentType;
					incompleteFileInfo.lastModifiedValid = lastModified != null
							&& lastModified.length() > 0;
					incompleteFileInfo.lastModified = lastModified;
					incompleteFileInfo.ETagValid = etag != null
							&& etag.length() > 0;
					incompleteFileInfo.ETag = etag;
					incompleteFileInfo.fileSize = contentLength;
					incompleteFileInfo.save();
				}
				outputStream = new FileOutputStream(targetIncompleteFile);
				currentFileSize = 0;
				totalFileSize = contentLength;
			} else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
				if (needResume) {
					long rangeLen = parseLengthInContentRange(urlConnection
							.getHeaderField(CONTENT_RANGE));
					// The 206 is rejected if it is encoded, its length exceeds the missing bytes,
					// its total differs from the recorded size, or a present ETag or Content-Type
					// disagrees. With 1000 recorded and 400 on disk, a length of 700 fails. Both
					// files are deleted on rejection, so the next attempt starts from scratch.
					if (!isIdentifyContent(contentEncoding)
							|| contentLength < 0
							|| contentLength > incompleteFileInfo.fileSize
									- targetIncompleteFile.length()
							|| rangeLen != incompleteFileInfo.fileSize
							|| (etag != null
									&& incompleteFileInfo.ETagValid && !etag
										.equals(incompleteFileInfo.ETag))
							|| (contentType != null
									&& incompleteFileInfo.contentTypeValid && !contentType
										.equals(incompleteFileInfo.contentType))) {
						targetIncompleteInfoFile.delete();
						targetIncompleteFile.delete();
						throw new IOException("");
					} else {
						totalFileSize = rangeLen;
					}
					needRename = true;
					// Opened in append mode after the existing bytes, with progress counted from
					// their length.
					outputStream = new FileOutputStream(targetIncompleteFile, true);
					currentFileSize = targetIncompleteFile.length();
				} else {
					// 未请求续传却收到部分内容时，追加写入已有的目标文件
					if (!targetFile.exists() || !targetFile.isFile()) {
						throw new IOException("");
					}
					outputStream = new FileOutputStream(targetFile, true);
					currentFileSize = targetFile.length();
				}
			}
			// A connection that already returns a gzip or inflater stream is used as is, so the
			// body is not decoded twice.
			InputStream rawStream = urlConnection.getInputStream();
			if (rawStream instanceof GZIPInputStream
					|| rawStream.getClass().getName()
							.equals(java_util_zip_InflaterInputStream)) {
				inputStream = rawStream;
			} else if (contentEncoding != null && decompress) {
				contentEncoding = contentEncoding.trim().toLowerCase(Locale.ENGLISH);
				if (contentEncoding.equals(GZIP)) {
					inputStream = new GZIPInputStream(rawStream);
				} else if (contentEncoding.equals(DEFLATE)) {
					// The inflater stream is built by reflection from the class-name constant; any
					// failure becomes an IOException.
					try {
						inputStream = (InputStream) Class
								.forName(java_util_zip_InflaterInputStream)
								.getConstructor(
										new Class<?>[] { InputStream.class })
								.newInstance(
										new Object[] { rawStream });
					} catch (Exception ex) {
						throw new IOException("");
					}
				} else if (contentEncoding.equals(COMPRESS)) {
					throw new IOException("");
				}
			}
			// An undecoded body with a known length is copied exactly contentLength bytes. A
			// decoded body or unknown length is copied until end of stream, so the total is marked
			// unknown.
			if (contentLength >= 0 && inputStream == null) {
				inputStream = rawStream;
				StreamHelper.dumpStreamToStream(rawStream, contentLength,
						outputStream, 4096, new StreamHelper.SizeUpdater() {
							public void updateSize(long size) {
								currentFileSize += size;
							}
						});
			} else {
				totalFileSize = -1;
				if (inputStream == null) {
					inputStream = rawStream;
				}
				StreamHelper.dumpStreamToStream(inputStream, outputStream,
						4096, new StreamHelper.SizeUpdater() {
							public void updateSize(long size) {
								currentFileSize += size;
							}
						});
			}
			// Closed before the rename so all data is on disk; nulling it keeps the finally block
			// from closing it again.
			outputStream.close();
			outputStream = null;
			if (needRename) {
				// The target is removed first because File.renameTo onto an existing file fails on
				// some platforms.
				targetFile.delete();
				targetIncompleteFile.renameTo(targetFile);
			}
			// Also runs when no rename happened, so a finished copy never leaves a resume record
			// behind.
			targetIncompleteInfoFile.delete();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception ex) {
					;
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					;
				}
			}
		}
	}

	/**
	 * True for null or any value other than the three compression constants. The comparison is
	 * exact, with no trimming or lowercasing, unlike the decoding step in handleContent.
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
		// Stored so handleContent can record it and the next prepareContent can compare it with
		// the loaded record.
		this.url = url.toString();
		decompress = (task
				.getParameter(DownloadTaskDefinition.PARAM_DECOMPRESS, Boolean.TRUE));
		incompleteDataSuffix = task
				.getParameter(DownloadTaskDefinition.PARAM_INCOMPLETE_DATA_SUFFIX, ".part");
		targetIncompleteFile = new File(targetFile.getAbsolutePath()
				+ incompleteDataSuffix);
		mayResume = task
				.getParameter(DownloadTaskDefinition.PARAM_RESUME, Boolean.FALSE);
		infoSuffix = task
				.getParameter(DownloadTaskDefinition.PARAM_RESUME_INFO_SUFFIX, ".info");
		targetIncompleteInfoFile = new File(
				targetFile.getAbsoluteFile() + infoSuffix);
		// A side file left by an earlier run decides whether this request resumes.
		if (targetIncompleteFile.exists()) {
			if (!targetIncompleteFile.isFile())
				throw new IOException("");
			currentFileSize = targetIncompleteFile.length();
			// A non-empty side file with resuming off skips loading, and is deleted below because
			// needResume stays false. An empty one still goes through load.
			if (currentFileSize != 0 && !mayResume) {
				;
			} else {
				incompleteFileInfo = new IncompleteFileInfo();
				// Resumes only for a loaded record with the same URL and a validator. If-Range
				// prefers the ETag over Last-Modified. Range asks for an open-ended span from the
				// current length: with 400 bytes on disk it starts at 400.
				if (incompleteFileInfo.load()
						&& incompleteFileInfo.originalURL.equals(url
								.toString())
						&& (incompleteFileInfo.ETagValid || incompleteFileInfo.lastModifiedValid)) {
					needResume = true;
					urlConnection.setRequestProperty(IF_RANGE,
							incompleteFileInfo.ETagValid ? incompleteFileInfo.ETag
									: incompleteFileInfo.lastModified);
					urlConnection.setRequestProperty(RANGE, BYTES_ASSIGN
							+ currentFileSize + "-");
				} else {
					incompleteFileInfo = null;
				}
			}
			// Without a resume the side file is removed so handleContent starts writing from
			// empty.
			if (!needResume) {
				targetIncompleteFile.delete();
			}
		}
	}
}
