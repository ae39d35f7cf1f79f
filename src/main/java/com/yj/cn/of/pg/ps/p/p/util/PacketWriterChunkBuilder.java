/*
 * Lets a chunk fill a lazily created PacketWriter and then emits it: write calls buildContent
 * first, then writes the header with the content length, or 0 when no content writer exists,
 * followed by the content bytes.
 */
package com.yj.cn.of.pg.ps.p.p.util;

abstract public class PacketWriterChunkBuilder
	extends ChunkBuilder
{

	private PacketWriter packetWriter;

	public PacketWriterChunkBuilder()
	{
	}

	public PacketWriterChunkBuilder(int command)
	{
		super(command);
	}

	public PacketWriter getPacketWriter()
	{
		if (packetWriter==null)
		{
			packetWriter = new PacketWriter();
		}
		return packetWriter;
	}

	public void setContent(PacketWriter packetWriter)
	{
		this.packetWriter = packetWriter;
	}

	@Override
	public void write(PacketWriter writer)
	{
		buildContent();

		if (packetWriter==null)
		{
			writeHeader(writer,0);
		}
		else
		{
			writeHeader(writer,packetWriter.getLength());
			writer.write(packetWriter.toByteArray());
		}
	}
}
