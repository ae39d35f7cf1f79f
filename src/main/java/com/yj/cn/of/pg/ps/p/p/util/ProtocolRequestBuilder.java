/*
 * Assembles a request packet from a list of chunks with a settable version and device id.
 * toByteArray serializes it, and the isOrderRequest flag chosen at construction switches both the
 * magic value and whether the device id is included.
 */
package com.yj.cn.of.pg.ps.p.p.util;

import java.util.LinkedList;
import java.util.List;

public class ProtocolRequestBuilder
{
	public static final int MAGIC = 0x8EEF9FE1;
	
	public static final int MAGIC_ORDER = 0x9FFE891D;
	
	int version = 2;
	
	long deviceId = 0;
	
	List<ChunkBuilder> chunkList = new LinkedList<ChunkBuilder>();
	
	private boolean mIsOrderRequest = false;
	
	public ProtocolRequestBuilder(boolean isOrderRequest)
	{
		mIsOrderRequest = isOrderRequest;
	}
	
	public void addChunk(ChunkBuilder chunk)
	{
		chunkList.add(chunk);
	}
	
	public List<ChunkBuilder> getChunkList()
	{
		return chunkList;
	}
	
	public long getDeviceId()
	{
		return deviceId;
	}
	
	public int getVersion()
	{
		return version;
	}
	
	public void setChunkList(List<ChunkBuilder> chunkList)
	{
		this.chunkList = chunkList;
	}
	
	public void setDeviceId(long deviceId)
	{
		this.deviceId = deviceId;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	/**
	 * Layout is a 4-byte magic, a 1-byte version, a VU64 device id for order requests only, a
	 * 2-byte chunk count, then each chunk in list order; any Throwable makes it return null.
	 */
	public byte[] toByteArray()
	{
		PacketWriter packetWriter = new PacketWriter();

		byte[] result = null;
		try
		{
			if (mIsOrderRequest)
			{
				packetWriter.writeU32(MAGIC_ORDER);
			}
			else
			{
				packetWriter.writeU32(MAGIC);
			}

			packetWriter.writeU8(version);

			if (mIsOrderRequest)
			{
				packetWriter.writeVU64(deviceId);
			}

			packetWriter.writeU16(chunkList.size());
			for (ChunkBuilder chunk : chunkList)
			{
				chunk.write(packetWriter);
			}
		}
		catch (Throwable ignored)
		{
			return result;
		}

		result = packetWriter.toByteArray();
		return result;
	}
}
