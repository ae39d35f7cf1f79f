package com.yj.cn.of.pg.ps.p.p.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamHelper
{
	public interface SizeUpdater
	{
		void updateSize(long size);
	}

	/**
	 * Copies length bytes, or everything up to the end of the stream when length is below 0. A
	 * stream that ends before length bytes throws EOFException.
	 */
	public static void dumpStreamToStream(InputStream in, long length, OutputStream out, int bufferSize, SizeUpdater updater)
		throws IOException
	{
		byte[] buffer = new byte[bufferSize];
		long left = length;
		while (length < 0 || left > 0)
		{
			// Asks for at most one buffer, or only what is left. For example, 10 bytes left with a
			// 4096 buffer asks for 10.
			int want = (length < 0 || left > bufferSize) ? bufferSize : (int) left;
			int read = in.read(buffer, 0, want);
			if (read < 0)
			{
				// End of stream is a normal stop only when no length was given.
				if (length < 0)
				{
					break;
				}
				throw new EOFException();
			}
			out.write(buffer, 0, read);
			left -= read;
			if (updater != null)
			{
				// Gets the count from this read, not a running total.
				updater.updateSize(read);
			}
		}
		out.flush();
	}

	public static void dumpStreamToStream(InputStream in, OutputStream out, int bufferSize, SizeUpdater updater)
		throws IOException
	{
		dumpStreamToStream(in, -1, out, bufferSize, updater);
	}
}
