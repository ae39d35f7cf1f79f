/*
 * Serializes values into a growable byte array for packets: each append calls ensureSize, stores
 * bytes at iPos and advances it, while writeI16At and writeI32At patch earlier bytes relative to
 * iBase without moving iPos. Multi-byte integers follow bBigEndian, which starts true. Varints and
 * length-prefixed strings build on these primitives, and toByteArray or writeTo hand out the bytes
 * between iBase and iPos.
 */
package com.yj.cn.of.pg.ps.p.p.util;

import java.io.IOException;
import java.io.OutputStream;

public class PacketWriter
{
	/**
	 * Set true by every constructor; when false, ensureSize never grows the buffer.
	 */
	boolean bAutoExpand;
	boolean bBigEndian;
	/**
	 * Index where this writer's content starts; lengths, copies and the At offsets are measured
	 * from here.
	 */
	int iBase;
	byte[] iData;
	int iPos;
	/**
	 * Capacity that ensureSize checks, which a constructor may set below iData.length.
	 */
	int iSize;

	public PacketWriter()
	{
		iData = null;
		iBase = 0;
		iPos = 0;
		iSize = 0;
		bBigEndian = true;
		bAutoExpand = true;
	}

	public PacketWriter(byte[] data)
	{
		this(data, 0, data.length);
	}

	public PacketWriter(byte[] data, int size)
	{
		this(data, 0, size);
	}

	public PacketWriter(byte[] data,int base, int size)
	{
		iData = data;
		iBase = base;
		iPos = base;
		iSize = size;
		bBigEndian = true;
		bAutoExpand = true;
	}

	public byte[] byteArray()
	{
		return iData;
	}

	/**
	 * Doubling is enough when delta is at most iSize, since iPos stays within iSize; larger
	 * requests get iSize plus 1.5 times delta, so 1024 and 3000 give 5524. A fresh writer starts
	 * at 1024.
	 */
	public void ensureSize(int delta)
	{
		if (bAutoExpand && delta > 0)
		{
			if (iData == null || iPos + delta > iSize)
			{
				if (iSize == 0)
				{
					iSize = 1024;
				}
				if (delta > iSize)
				{
					expand(iSize + delta + delta / 2);
				}
				else
				{
					expand(iSize * 2);
				}
			}
		}
	}

	/**
	 * Only bytes before iPos survive, so anything patched beyond iPos is lost.
	 */
	public void expand(int size)
	{
		byte[] arrBuffer = new byte[size];

		if (iData != null)
		{
			System.arraycopy(iData, 0, arrBuffer, 0, iPos);
		}

		iData = arrBuffer;
		iSize = size;
	}

	public int getLength()
	{
		return iPos - iBase;
	}

	public void setBigEndian(boolean bigEndian)
	{
		bBigEndian = bigEndian;
	}

	/**
	 * Copies just the content, whereas byteArray returns the backing array with its unused
	 * capacity.
	 */
	public byte[] toByteArray()
	{
		byte[] temp = new byte[iPos - iBase];

		if (iData != null)
		{
			System.arraycopy(iData, iBase, temp, 0, iPos - iBase);
		}

		return temp;
	}

	public void write(PacketWriter writer)
	{
		int size = writer.getLength();
		ensureSize(size);
		if (size != 0)
			System.arraycopy(writer.iData, writer.iBase, this.iData, iPos, size);
		iPos += size;
	}

	public void write(byte[] buffer)
	{
		write(buffer, 0, buffer.length);
	}

	public void write(byte[] buffer, int offset, int length)
	{
		ensureSize(length);
		if (length != 0)
			System.arraycopy(buffer, offset, this.iData, iPos, length);
		iPos += length;
	}

	public void writeBoolean(boolean data)
	{
		writeI8(data ? 1 : 0);
	}

	/**
	 * Truncates or zero-pads to exactly length 16-bit units, which is 2 * length bytes.
	 */
	public void writeFixedUTF16Array(String data, int length)
	{
		int size = data.length();
		if (size > length)
		{
			size = length;
		}
		ensureSize(length * 2);
		int i = 0;
		while (i < size)
		{
			writeI16(data.charAt(i));
			i += 1;
		}
		while (i < length)
		{
			writeI16(0);
			i += 1;
		}
	}

	public void writeI16(int data)
	{
		ensureSize(2);
		if (bBigEndian)
		{
			iData[iPos] = (byte) (data >> 8);
			iData[iPos + 1] = (byte) data;
		}
		else
		{
			iData[iPos + 1] = (byte) (data >> 8);
			iData[iPos] = (byte) data;
		}
		iPos += 2;
	}

	/**
	 * Does not grow the buffer or move iPos, so the offset must lie in bytes already reserved, as
	 * when filling in a length placeholder.
	 */
	public void writeI16At(int data, int offset)
	{
		if (bBigEndian)
		{
			iData[iBase + offset] = (byte) (data >> 8);
			iData[iBase + offset + 1] = (byte) data;
		}
		else
		{
			iData[iBase + offset + 1] = (byte) (data >> 8);
			iData[iBase + offset] = (byte) data;
		}
	}

	public void writeI32(int data)
	{
		ensureSize(4);
		if (bBigEndian)
		{
			iData[iPos + 0] = (byte) (data >> 24);
			iData[iPos + 1] = (byte) (data >> 16);
			iData[iPos + 2] = (byte) (data >> 8);
			iData[iPos + 3] = (byte) data;
		}
		else
		{
			iData[iPos + 3] = (byte) (data >> 24);
			iData[iPos + 2] = (byte) (data >> 16);
			iData[iPos + 1] = (byte) (data >> 8);
			iData[iPos + 0] = (byte) data;
		}
		iPos += 4;
	}

	public void writeI32At(int data, int offset)
	{
		if (bBigEndian)
		{
			iData[iBase + offset + 0] = (byte) (data >> 24);
			iData[iBase + offset + 1] = (byte) (data >> 16);
			iData[iBase + offset + 2] = (byte) (data >> 8);
			iData[iBase + offset + 3] = (byte) data;
		}
		else
		{
			iData[iBase + offset + 3] = (byte) (data >> 24);
			iData[iBase + offset + 2] = (byte) (data >> 16);
			iData[iBase + offset + 1] = (byte) (data >> 8);
			iData[iBase + offset + 0] = (byte) data;
		}
	}

	/**
	 * Little-endian regardless of bBigEndian.
	 */
	public void writeI32LE(int data)
	{
		ensureSize(4);
		iData[iPos + 3] = (byte) (data >> 24);
		iData[iPos + 2] = (byte) (data >> 16);
		iData[iPos + 1] = (byte) (data >> 8);
		iData[iPos + 0] = (byte) data;
		iPos += 4;
	}

	/**
	 * Word order follows bBigEndian, and writeI32 orders the bytes within each word the same way,
	 * giving a true 8-byte value in either order.
	 */
	public void writeI64(long data)
	{
		if (bBigEndian)
		{
			writeI32((int) (data >> 32));
			writeI32((int) data);
		}
		else
		{
			writeI32((int) data);
			writeI32((int) (data >> 32));
		}
	}

	public void writeI8(int data)
	{
		ensureSize(1);
		iData[iPos] = (byte) data;
		iPos += 1;
	}

	/**
	 * Counts 7-bit groups until the arithmetic shift leaves 0 or -1, then adds a byte when bit
	 * 0x40 of the top group disagrees with the sign: 64 becomes 0xC0 0x00, while -1 becomes 0x7F.
	 */
	public void writeSLEB128(int value)
	{
		int tmp = value >> 7;
		int size = 1;

		while (tmp != -1 && tmp != 0)
		{
			tmp = tmp >> 7;
			size++;
		}

		if (value < 0 && (value >> (size - 1) * 7 & 0x40) == 0
			|| (value >= 0 && (value >> (size - 1) * 7 & 0x40) != 0))
		{
			size++;
		}
		ensureSize(size);
		for (int i = 0; i < size; i++)
		{
			iData[i + iPos] = (byte) ((i == size - 1 ? 0 : 0x80) | (value & 0x7f));
			value >>= 7;
		}
		iPos += size;
	}

	public void writeSLEB128(long value)
	{
		long tmp = value >> 7;
		int size = 1;

		while (tmp != -1 && tmp != 0)
		{
			tmp = tmp >> 7;
			size++;
		}

		if (value < 0 && (value >> (size - 1) * 7 & 0x40) == 0
			|| (value >= 0 && (value >> (size - 1) * 7 & 0x40) != 0))
		{
			size++;
		}
		ensureSize(size);
		for (int i = 0; i < size; i++)
		{
			iData[i + iPos] = (byte) ((i == size - 1 ? 0 : 0x80) | (value & 0x7f));
			value >>= 7;
		}
		iPos += size;
	}

	/**
	 * Sends only the content and leaves the stream open.
	 */
	public void writeTo(OutputStream stream)
		throws IOException
	{
		stream.write(iData, iBase, iPos - iBase);
	}

	public void writeU16(int data)
	{
		writeI16(data);
	}

	public void writeU32(int data)
	{
		writeI32(data);
	}

	public void writeU64(long data)
	{
		writeI64(data);
	}

	public void writeU8(int data)
	{
		ensureSize(1);
		iData[iPos] = (byte) data;
		iPos += 1;
	}

	/**
	 * Unsigned shifts treat negative input as a 32-bit unsigned number; 300 becomes 0xAC 0x02.
	 */
	public void writeULEB128(int value)
	{
		int tmp = value >>> 7;
		int size = 1;

		while (tmp != 0)
		{
			tmp = tmp >>> 7;
			size++;
		}

		ensureSize(size);
		for (int i = 0; i < size; i++)
		{
			iData[i + iPos] = (byte) ((i == size - 1 ? 0 : 0x80) | (value & 0x7f));
			value >>>= 7;
		}
		iPos += size;
	}

	public void writeULEB128(long value)
	{
		long tmp = value >>> 7;
		int size = 1;

		while (tmp != 0)
		{
			tmp = tmp >>> 7;
			size++;
		}

		ensureSize(size);
		for (int i = 0; i < size; i++)
		{
			iData[i + iPos] = (byte) ((i == size - 1 ? 0 : 0x80) | (value & 0x7f));
			value >>>= 7;
		}
		iPos += size;
	}

	/**
	 * The prefix counts chars, not bytes, and takes 1, 2 or 4 bytes; any other width writes no
	 * prefix, and null is written as an empty string.
	 */
	public void writeUTF16WithLength(String str, int lengthInByte)
	{
		if (str == null)
		{
			str = "";
		}

		switch (lengthInByte)
		{
		case 1:
			writeU8(str.length());
			break;
		case 2:
			writeU16(str.length());
			break;
		case 4:
			writeU32(str.length());
			break;
		}
		writeFixedUTF16Array(str, str.length());
	}

	/**
	 * The prefix holds the encoded byte count in 1, 2 or 4 bytes, or is omitted for other widths;
	 * if StringHelper throws, the platform default charset is used instead.
	 */
	public void writeUTF8WithLength(String str, int lengthInByte)
	{
		byte[] temp;
		try
		{
			temp = StringHelper.getBytesUTF8(str);
		}
		catch (Exception e)
		{
			temp = str.getBytes();
		}

		switch (lengthInByte)
		{
		case 1:
			writeU8(temp.length);
			break;
		case 2:
			writeU16(temp.length);
			break;
		case 4:
			writeU32(temp.length);
			break;
		}
		write(temp);
	}

	public void writeUTF8WithULEB128Length(String str)
	{
		byte[] temp;
		try
		{
			temp = StringHelper.getBytesUTF8(str);
		}
		catch (Exception e)
		{
			temp = str.getBytes();
		}
		writeULEB128(temp.length);
		write(temp);
	}

	/**
	 * Sizes the output from the low 35 bits and from bits 35 and up, then writes size minus one
	 * 7-bit groups flagged with 0x80 and a final unflagged group; 300 becomes 0xAC 0x02, and any
	 * negative value takes 10 bytes.
	 */
	public void writeVU64(long data)
	{
		int size;
		if (data < 0)
		{
			size = 10;
		}
		else
		{
			long d = data & 0x7FFFFFFFFL;
			long h = (data >> 35) & 0x1FFFFFFFL;
			if (h > 0)
			{
				if (h <= 0x7fL)
				{
					size = 6;
				}
				else if (h <= 0x3fffL)
				{
					size = 7;
				}
				else if (h <= 0x1fffffL)
				{
					size = 8;
				}
				else if (h <= 0xfffffffL)
				{
					size = 9;
				}
				else if (h <= 0x1fffffffL)
				{
					size = 10;
				}
				else
				{
					size = 5;
				}
			}
			else
			{
				if (d <= 0x7fL)
				{
					size = 1;
				}
				else if (d <= 0x3fffL)
				{
					size = 2;
				}
				else if (d <= 0x1fffffL)
				{
					size = 3;
				}
				else if (d <= 0xfffffffL)
				{
					size = 4;
				}
				else if (d <= 0x7fffffffFL)
				{
					size = 5;
				}
				else
				{
					size = 0;
				}
			}
		}
		ensureSize(size);
		for (int i = 0; i < size - 1; i++)
		{
			iData[iPos] = (byte) ((0x7f & data) | 0x80);
			iPos++;
			data >>= 7;
		}
		iData[iPos] = (byte) (0x7f & data);
		iPos++;
	}
}
