/*
 * Reads big- and little-endian integers, length-prefixed UTF-16 and UTF-8 strings and base-128
 * varints from a window of a byte array, moving the cursor iPos forward. The window runs from
 * iBase to iSize, where iSize is an absolute end index and not a length. A bounds failure does not
 * throw: it sets bBad and returns 0 or an empty string, so a caller can read many fields and check
 * isBad once. The WithLength and skip helpers read a 1-, 2- or 4-byte count with the integer
 * readers and pass it to readUTF16AsString, readUTF8AsString or skip.
 */
package com.yj.cn.of.pg.ps.p.p.util;

/**
 * 
 * 包解析类
 *
 */
public class PacketReader {
	public final static int BEGIN = 0;
	public final static int CUR = 1;
	public final static int END = 2; // 常量

	/**
	 * The array is held, not copied, and is shared with any sub-reader made from this one.
	 */
	byte[] iData = null;
	int iBase = 0; // 基准起点
	int iPos = 0; // 当前位置
	/**
	 * Holds the absolute end index, nBase + nSize, and is checked against iPos before each read.
	 */
	int iSize = 0; // 数据长度
	boolean bBad = false; // 错误状态

	public PacketReader(PacketReader pr, int nNewSize) {
		iData = pr.iData;
		iBase = pr.iBase;
		iPos = pr.iPos;
		// The new end is counted from the parent's current position; base and position are copied,
		// so both readers start at the same byte.
		iSize = iPos + nNewSize;
		bBad = pr.bBad;
	}

	public PacketReader(byte[] aData) {
		this(aData, 0, aData.length);
	}

	public PacketReader(byte[] aData, int nSize) {
		this(aData, 0, nSize);
	}

	public PacketReader(byte[] aData, int nBase, int nSize) {
		this.iData = aData;
		this.iBase = nBase;
		this.iPos = nBase;
		// For example, nBase 4 and nSize 10 give iPos 4 and iSize 14.
		this.iSize = nSize + nBase;
		this.bBad = false;
	}

	public byte[] byteArray() {
		return iData;
	}

	/**
	 * 获取当前位置
	 * 
	 * @return
	 */
	public int getPos() {
		return iPos;
	}

	public boolean isBad() {
		return bBad;
	}

	/**
	 * 读取数据
	 * 
	 * @param bData
	 * @param nSize
	 */
	public void read(byte[] bData, int nSize) {
		read(bData, 0, nSize);
	}

	public void read(byte[] bData, int nOffset, int nSize) {
		// Once bad, read does nothing and bData stays unchanged; the typed readers below check
		// only bounds, not the flag.
		if (bBad) {
			return;
		}
		if (iPos + nSize > iSize) {
			setBad(true);
		} else {
			System.arraycopy(iData, iPos, bData, nOffset, nSize);// 把另一个字节数组拷贝到buffer
			iPos += nSize;// 向后移动nSize个字节
		}

	}

	public boolean readBoolean() {
		return readI8() != 0;
	}

	public int readI16() {
		if (iPos + 2 > iSize) {
			setBad(true);
			return 0;
		} else {
			iPos += 2;
			// The first byte is shifted without a mask, so its sign carries through: bytes FF FE
			// give -2.
			return (iData[iPos - 2] << 8) | (iData[iPos - 1] & 0xff);// 一次读两个字节
		}
	}

	public int readI16LE() {
		if (iPos + 2 > iSize) {
			setBad(true);
			return 0;
		} else {
			iPos += 2;
			// The byte at the higher index is the high byte here.
			return (iData[iPos - 1] << 8) | (iData[iPos - 2] & 0xff);
		}
	}

	public int readI32() {
		if (iPos + 4 > iSize) {
			setBad(true);
			return 0;
		} else {
			iPos += 4;
			// The top byte is left unmasked and fills bit 31, so the result is signed.
			return (iData[iPos - 4] << 24) | ((iData[iPos - 3] & 0xff) << 16) | ((iData[iPos - 2] & 0xff) << 8)// 去出来是高位
					| (iData[iPos - 1] & 0xff);
		}
	}

	public int readI32LE() {
		if (iPos + 4 > iSize) {
			setBad(true);
			return 0;
		} else {
			iPos += 4;
			return (iData[iPos - 1] << 24) | ((iData[iPos - 2] & 0xff) << 16) | ((iData[iPos - 3] & 0xff) << 8)
					| (iData[iPos - 4] & 0xff);
		}
	}

	public long readI64() {
		// The left call runs first, so the first four bytes form the high half; the low half is
		// masked so its sign cannot overwrite the high bits.
		return (((long) readI32()) << 32) | ((long) readI32() & 0xFFFFFFFFl);
	}

	public long readI64LE() {
		return readU64LE();
	}

	public int readI8() {
		if (iPos >= iSize) {
			setBad(true);
			return 0;
		} else {
			iPos++;
			// The byte is returned sign-extended, from -128 to 127.
			return iData[iPos - 1];
		}
	}

	public int readU16() {
		if (iPos + 2 > iSize) {
			setBad(true);
			return 0;
		} else {
			iPos += 2;
			return ((iData[iPos - 2] & 0xff) << 8) | (iData[iPos - 1] & 0xff);
		}
	}

	public int readU16LE() {
		if (iPos + 2 > iSize) {
			setBad(true);
			return 0;
		} else {
			iPos += 2;
			return ((iData[iPos - 1] & 0xff) << 8) | (iData[iPos - 2] & 0xff);
		}
	}

	public long readU32() {
		if (iPos + 4 > iSize) {
			setBad(true);
			return 0;
		} else {
			iPos += 4;
			// The result is built in a long, so bytes FF FF FF FF give 4294967295 rather than -1.
			return ((0xFFl & iData[iPos - 4]) << 24) | (((long) iData[iPos - 3] & 0xff) << 16)
					| (((long) iData[iPos - 2] & 0xff) << 8) | ((long) iData[iPos - 1] & 0xff);
		}
	}

	public long readU32LE() {
		if (iPos + 4 > iSize) {
			setBad(true);
			return 0;
		} else {
			iPos += 4;
			return ((long) (iData[iPos - 1] & 0xff) << 24) | (((long) iData[iPos - 2] & 0xff) << 16)
					| (((long) iData[iPos - 3] & 0xff) << 8) | ((long) iData[iPos - 4] & 0xff);
		}
	}

	public long readU64() {
		return (((long) readI32()) << 32) | ((long) readI32() & 0xFFFFFFFFl);
	}

	public long readU64LE() {
		// The first four bytes form the low half; bytes 01 00 00 00 00 00 00 00 give 1.
		return readU32LE() | (readU32LE() << 32);
	}
	
	public int readU8() {
		if (iPos >= iSize) {
			setBad(true);
			return 0;
		} else {
			iPos++;
			return iData[iPos - 1] & 0xff;
		}
	}

	/**
	 * 读取UTF16字符串，nStringSize 为保留的字符数，nLength 为字符总数
	 * 
	 * @param nStringSize
	 * @param nLength
	 * @return
	 */
	public String readUTF16AsString(int nStringSize, int nLength) {
		String sData = "";
		// A zero or negative length returns "" without setting the bad flag.
		if (nLength <= 0)
			return sData; // 字符串长度
		if (nStringSize == 0) // 不保留字符时直接跳过
		{
			skip(nLength * 2);
			return sData;
		}
		StringBuffer sTmp = new StringBuffer();
		// Bounds are checked for the full string before any character is read, so a short buffer
		// returns an empty string without moving. The check divides rather than doubles nLength,
		// which could overflow.
		if (nLength > (iSize - iPos) / 2) {
			setBad(true);
		} else {
			int nRealStringSize = nStringSize;
			// With nLength 5 and nStringSize 3, three characters are kept and the other 4 bytes
			// are skipped; a negative nStringSize keeps all five.
			if (nStringSize <= 0 || nStringSize > nLength) {
				nRealStringSize = nLength;
			}
			for (int i = 0; i < nRealStringSize; i++) {
				sTmp.append((char) readU16()); // 强制转换
			}
			if (nLength > nRealStringSize) {
				skip( (nLength - nRealStringSize ) * 2 );
			}
			sData = sTmp.toString();
		}
		return sData;
	}

	/**
	 * 带长度的读取
	 * 
	 * @param nStringSize
	 * @param nLengthSize
	 * @return
	 */
	public String readUTF16AsStringWithByteLength(int nStringSize, int nLengthSize) {
		String sData = "";
		int lenBytes;
		switch (nLengthSize) {
		case 4: {
			lenBytes = readI32();
			break;
		}
		case 2: {
			lenBytes = readU16();
			break;
		}
		case 1: {
			lenBytes = readU8();
			break;
		}
		default: {
			setBad(true);
			return sData;
		}
		}
		// The byte count is halved and rounded down, so a prefix of 7 gives 3 characters and
		// consumes 6 bytes.
		return readUTF16AsString(nStringSize, lenBytes >> 1);// 字节长度转为字符数
	}

	/**
	 * 读取长度信息后读数据
	 * 
	 * @param nLengthSize
	 * @return
	 */
	public String readUTF16AsStringWithLength(int nLengthSize) {
		// -1 means keep the whole string.
		return readUTF16AsStringWithLength(-1, nLengthSize);
	}

	/**
	 * 读取UTF16字符串 长度用来判断2，4表示读取多少为时长度
	 * 
	 * @param nStringSize
	 * @param nLengthSize
	 * @return
	 */
	public String readUTF16AsStringWithLength(int nStringSize, int nLengthSize) {
		String sData = "";
		int nLength;
		switch (nLengthSize) {
		case 4: {
			// A 4-byte prefix is signed, and a negative count returns "" through the length check
			// in readUTF16AsString.
			nLength = readI32();
			break;
		}
		case 2: {
			nLength = readU16();
			break;
		}
		case 1: {
			nLength = readU8();
			break;
		}
		default: {
			setBad(true);
			return sData;
		}
		}
		return readUTF16AsString(nStringSize, nLength);
	}

	public String readUTF8AsString(int nStringSize, int nLength) {
		String sData = "";
		if (nLength <= 0)
			return sData;
		if (nStringSize == 0) {
			skip(nLength);
			return sData;
		}
		// The whole byte length is checked before decoding, so a short buffer leaves the position
		// unmoved.
		if (iPos + nLength > iSize) {
			setBad(true);
			return sData;
		}
		do {
			try {
				int nStringLength = nLength;
				// nStringSize limits the bytes decoded, not the characters.
				if (nStringSize > 0 && nStringSize <= nLength)
					nStringLength = nStringSize;
				sData = StringHelper.newStringUTF8(iData, iPos, nStringLength);
			}
			catch (Exception e) {
				setBad(true);
			}
			// The position moves by the full nLength even if decoding threw.
			iPos += nLength;
		} while (false);
		return sData;
	}

	public String readUTF8AsStringWithLength(int nLengthSize) {
		return readUTF8AsStringWithLength(-1, nLengthSize);
	}

	public String readUTF8AsStringWithLength(int nStringSize, int nLengthSize) {
		int nLength;
		switch (nLengthSize) {
		case 4:
			nLength = readI32();
			break;
		case 2:
			nLength = readU16();
			break;
		case 1:
			nLength = readU8();
			break;
		default:
			setBad(true);
			return "";
		}
		return readUTF8AsString(nStringSize, nLength);
	}

	public long readVU64() {
		long data = 0;
		int n = 0;
		int i = 0;
		// 未读到结束字节（超过10字节或数据不足）时视为错误
		boolean bOverFlow = true;
		// Each byte gives 7 bits, low group first, and a clear high bit ends the value: AC 02
		// gives 44 + (2 << 7) = 300.
		for (i = 0; i < 10 && iPos < iSize; i++) {
			int b = iData[iPos]; // 遍历字节
			iPos++;
			if ((b & 0x80) == 0) {
				data |= ((long) (b & 0x7F) << n);
				bOverFlow = false;
				break; // end of one data
			}
			data |= ((long) (b & 0x7F) << n);
			n += 7;
		}
		// The bytes already read stay consumed even though the result is forced to 0.
		if (bOverFlow) {
			setBad(true);
			data = 0;
		}
		return data;
	}

	public int remain() {
		return iSize - iPos;
	}

	/**
	 * 移动读取指针的位置
	 * 
	 * @param nOffset
	 * @param nRelative
	 */
	public void seek(int nOffset, int nRelative) {
		// BEGIN is measured from iBase, CUR from iPos, and END counts back from iSize.
		switch (nRelative) {
		case BEGIN:
			iPos = iBase + nOffset;
			if (iPos > iSize) {
				setBad(true);
			}
			break;
		case CUR:
			iPos += nOffset;
			if (iPos > iSize) {
				setBad(true);
			}
			break;
		case END:
			iPos = iSize - nOffset;
			if (iPos < iBase) {
				setBad(true);
			}
			break;
		default:
			setBad(true);// 无效的定位方式
		}
	}

	public void setBad(boolean bFlag) {
		bBad = bFlag;
	}

	public void skip(int nSize) {
		// Also rejects a move to a negative absolute index.
		if (iPos + nSize > iSize || iPos + nSize < 0)
			setBad(true);
		else
			iPos += nSize;
	}

	public void skipWithByteLength(int lenBytes) {
		int nSize;
		switch (lenBytes) {
		case 4: {
			nSize = readI32();
			break;
		}
		case 2: {
			nSize = readU16();
			break;
		}
		case 1: {
			nSize = readU8();
			break;
		}
		default: {
			setBad(true);
			return;
		}
		}
		skip(nSize);
	}

	public void skipWithUTF16Length(int lenBytes) {
		int nSize;
		switch (lenBytes) {
		case 4: {
			nSize = readI32();
			break;
		}
		case 2: {
			nSize = readU16();
			break;
		}
		case 1: {
			nSize = readU8();
			break;
		}
		default: {
			setBad(true);
			return;
		}
		}
		// The prefix counts 16-bit units, so the byte count is twice the value read.
		skip(nSize * 2);
	}
}
