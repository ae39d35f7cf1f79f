package com.yj.cn.of.pg.ps.p.p.util;

public class ByteChunkBuilder
	extends PacketWriterChunkBuilder
{
	/**
	 * Wraps content that is already written under the given chunk type.
	 */
	public ByteChunkBuilder(int command, PacketWriter content)
	{
		super(command);
		setContent(content);
	}
}
