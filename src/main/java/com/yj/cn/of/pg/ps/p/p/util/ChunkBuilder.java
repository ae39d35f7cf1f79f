package com.yj.cn.of.pg.ps.p.p.util;

/**
 * One chunk of a protocol message: a 16-bit type and a 32-bit content length, then the content.
 */
public abstract class ChunkBuilder
{
	protected int command;

	public ChunkBuilder()
	{
	}

	public ChunkBuilder(int command)
	{
		this.command = command;
	}

	public void buildContent()
	{
	}

	public abstract void write(PacketWriter writer);

	/**
	 * Two bytes of type, then four of length. ProtocolParser reads them back with readU16 and
	 * readI32.
	 */
	public void writeHeader(PacketWriter writer, int length)
	{
		writer.writeU16(command);
		writer.writeI32(length);
	}
}
