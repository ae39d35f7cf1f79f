package com.yj.cn.of.pg.ps.p.p.util;

import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes into a ByteBuffer from its current position.
 */
public class ByteBufferOutputStream
	extends OutputStream
{
	private ByteBuffer buffer;

	public ByteBufferOutputStream(ByteBuffer buffer)
	{
		this.buffer = buffer;
	}

	@Override
	public void write(int b)
	{
		// The buffer never grows. Writing past its limit throws BufferOverflowException.
		buffer.put((byte) b);
	}

	@Override
	public void write(byte[] b, int off, int len)
	{
		buffer.put(b, off, len);
	}
}
