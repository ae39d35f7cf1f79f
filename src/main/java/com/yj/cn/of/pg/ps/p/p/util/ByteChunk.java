package com.yj.cn.of.pg.ps.p.p.util;

/**
 * A parsed chunk: its type and a writer holding a copy of its body.
 */
public class ByteChunk
{
	public int command;
	public PacketWriter writer;
}
