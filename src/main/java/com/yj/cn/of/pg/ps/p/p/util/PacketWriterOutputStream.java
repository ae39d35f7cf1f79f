/*
 * Adapts a PacketWriter as an OutputStream: single bytes keep their low 8 bits, arrays are
 * appended whole, and close does nothing.
 */
package com.yj.cn.of.pg.ps.p.p.util;

import java.io.IOException;
import java.io.OutputStream;

public class PacketWriterOutputStream
	extends OutputStream
{

	private PacketWriter packetWriter;
	
	public PacketWriterOutputStream(PacketWriter packetWriter)
	{
		this.packetWriter = packetWriter;
	}
	
	@Override
	public void close()
	{
	}
	
	@Override
	public void write(int b)
		throws IOException
	{
		packetWriter.writeU8(b);
	}
	
	@Override
	public void write(byte[] b)
		throws IOException
	{
		packetWriter.write(b);
	}

}
