package com.yj.cn.of.pg.ps.p.p.util;

/**
 * Copies a chunk's body, as ChunkBuilder wrote it, into a ByteChunk.
 */
public class ByteChunkParser
{
	private int command;

	public ByteChunkParser(int command)
	{
		this.command = command;
	}

	/**
	 * Reads exactly length bytes. A short read gives null, and the body is copied into a new
	 * writer.
	 */
	public ByteChunk parse(PacketReader reader, int length)
	{
		byte[] body = new byte[length];
		reader.read(body, length);
		if (reader.isBad())
		{
			return null;
		}
		ByteChunk chunk = new ByteChunk();
		chunk.command = command;
		chunk.writer = new PacketWriter();
		chunk.writer.write(body);
		return chunk;
	}
}
