package com.yj.cn.of.pg.ps.p.p.util;

import java.security.MessageDigest;
import java.util.zip.CRC32;

/**
 * The protocol's keyed encoding: the data and its CRC32 are XORed with a stream of MD5 blocks of
 * the key and a block counter. Decoding with another key fails the CRC and gives null.
 */
public class ChunkArrayHelper
{
	public static byte[] encode(byte[] data, String key)
	{
		PacketWriter writer = new PacketWriter();
		writer.write(data);
		CRC32 crc = new CRC32();
		crc.update(data);
		// The CRC32 of the plain data goes last, as 4 bytes, and is XORed along with the data.
		writer.writeI32((int) crc.getValue());
		byte[] result = writer.toByteArray();
		xor(result, key);
		return result;
	}

	public static byte[] decode(byte[] data, String key)
	{
		// Four bytes is the CRC alone, so anything shorter cannot decode.
		if (data == null || data.length < 4)
		{
			return null;
		}
		// Works on a copy, so the caller's array keeps its encoded bytes.
		byte[] plain = data.clone();
		xor(plain, key);
		PacketReader reader = new PacketReader(plain);
		byte[] result = new byte[plain.length - 4];
		reader.read(result, result.length);
		CRC32 crc = new CRC32();
		crc.update(result);
		return reader.readI32() == (int) crc.getValue() ? result : null;
	}

	private static void xor(byte[] data, String key)
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] block = null;
			for (int i = 0; i < data.length; i++)
			{
				if (i % 16 == 0)
				{
					md5.update(StringHelper.getBytesUTF8(key));
					// Block n covers bytes 16n..16n+15 and is MD5 of the key and n as 4 big-endian
					// bytes. i >> 4 is n, so byte 40 uses block 2.
					md5.update(new byte[] { (byte) (i >> 28), (byte) (i >> 20), (byte) (i >> 12), (byte) (i >> 4) });
					// digest() resets md5, so each block hashes only the key and its own counter.
					block = md5.digest();
				}
				data[i] ^= block[i % 16];
			}
		}
		catch (Exception e)
		{
			// Any failure to get MD5 is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
