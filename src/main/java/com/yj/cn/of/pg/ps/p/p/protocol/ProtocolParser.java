package com.yj.cn.of.pg.ps.p.p.protocol;

import com.yj.cn.of.pg.ps.p.p.util.ByteChunk;
import com.yj.cn.of.pg.ps.p.p.util.ByteChunkParser;
import com.yj.cn.of.pg.ps.p.p.util.PacketReader;
import com.yj.cn.of.pg.ps.p.p.util.ProtocolRequestBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads what ProtocolRequestBuilder writes: magic, version, the device id for orders, the chunk
 * count, then the chunks. Chunks without a parser are skipped.
 */
public class ProtocolParser
{
	private boolean mIsOrderRequest;

	private Map<Integer, ByteChunkParser> parsers = new HashMap<Integer, ByteChunkParser>();

	public ProtocolParser(boolean isOrderRequest)
	{
		mIsOrderRequest = isOrderRequest;
	}

	public void addChunkParser(int type, ByteChunkParser parser)
	{
		parsers.put(type, parser);
	}

	/**
	 * Null for a wrong magic or a buffer that ends early.
	 */
	public ProtocolData parse(byte[] data)
	{
		if (data == null)
		{
			return null;
		}
		PacketReader reader = new PacketReader(data);
		int magic = reader.readI32();
		// Order and non-order messages use different magic numbers, so parsing with the wrong flag
		// gives null.
		if (magic != (mIsOrderRequest ? ProtocolRequestBuilder.MAGIC_ORDER : ProtocolRequestBuilder.MAGIC))
		{
			return null;
		}
		// The version byte is read but not checked.
		reader.readU8();
		if (mIsOrderRequest)
		{
			// Only order messages carry the device id. Leaving this out for them, or reading it
			// for others, would shift every later field.
			reader.readVU64();
		}
		int count = reader.readU16();
		ProtocolData result = new ProtocolData();
		for (int i = 0; i < count && !reader.isBad(); i++)
		{
			int type = reader.readU16();
			int length = reader.readI32();
			// Rejects a negative length, or one beyond what is left, before anything is read or
			// skipped.
			if (length < 0 || length > reader.remain())
			{
				return null;
			}
			ByteChunkParser parser = parsers.get(type);
			if (parser == null)
			{
				reader.skip(length);
			}
			else
			{
				ByteChunk chunk = parser.parse(reader, length);
				result.chunks.put(type, chunk);
			}
		}
		// Short reads are seen through isBad. The loop stops at the first one, and a bad reader
		// gives null instead of a partial result.
		return reader.isBad() ? null : result;
	}
}
