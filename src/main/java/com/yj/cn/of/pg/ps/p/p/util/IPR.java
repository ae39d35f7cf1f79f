/*
 * Wraps a PacketReader and hands each call to the PacketReader method of the same name with the
 * same arguments, so positions, bounds and the bad flag all live in that reader. It supports
 * reading a packet field by field and checking isBad once at the end. The IPR(IPR, int)
 * constructor lets a caller parse a nested block through its own bounded view.
 */
package com.yj.cn.of.pg.ps.p.p.util;

/**
 * 
 * 这个类包含一个PacketReader实例，解析到一定的字节数目，直至没有更多未读取的字节可用。
 *
 */
public class IPR {
	/**
	 * Public, so callers and the IPR(IPR, int) constructor reach the underlying reader directly.
	 */
	public PacketReader reader;

	/**
	 * Builds a view over the same array that starts at pr's current position and ends nNewSize
	 * bytes later. For example, pr at 10 with nNewSize 6 reads bytes 10 to 15. pr itself is not
	 * advanced, so the caller must skip it past the block. The base is copied from pr, so a seek
	 * from BEGIN is measured from pr's base. The bad flag is copied once and is not shared
	 * afterwards.
	 */
	public IPR(IPR pr, int nNewSize) {
		reader = new PacketReader(pr.reader, nNewSize);
	}

	public IPR(byte[] bData) {
		reader = new PacketReader(bData, 0, bData.length);
	}

	/**
	 * nSize counts bytes from index 0, so reading stops at index nSize even if the array is
	 * longer.
	 */
	public IPR(byte[] bData, int nSize) {
		reader = new PacketReader(bData, 0, nSize);
	}

	/**
	 * The readable window is nBase up to nBase + nSize; a seek from BEGIN is measured from nBase.
	 */
	public IPR(byte[] bData, int nBase, int nSize) {
		reader = new PacketReader(bData, nBase, nSize);
	}

	/**
	 * bad是一个标志，用于通知后来者正在读取的值可能不正确或根本不存在。 在一系列读取操作之后，
	 * 你可以检查bad状态，如果bad是错误的，则该值可以被使用。
	 * 这样做就不需要为每一组让调用者去检查是否越过边界。
	 * PacketReader永远不会读取到缓冲区外，它返回0，如果 读不到的话。
	 * 获取原始数据数组
	 * 
	 * @return
	 */
	public byte[] byteArray() {
		return reader.byteArray();
	}

	/**
	 * 获取读取缓存位置
	 * 
	 * @return
	 */
	public int getPos() {
		return reader.getPos();
	}

	/**
	 * 是否有错误
	 * 
	 * @return
	 */
	public boolean isBad() {
		return reader.isBad();
	}

	/**
	 * 读取
	 * 
	 * @param bData
	 * @param nSize
	 */
	public void read(byte[] bData, int nSize) {
		reader.read(bData, nSize);
	}

	/**
	 * 读取
	 * 
	 * @param bData
	 * @param nOffset
	 * @param nSize
	 */
	public void read(byte[] bData, int nOffset, int nSize) {
		reader.read(bData, nOffset, nSize);
	}

	/**
	 * 读取Boolean
	 * 
	 * @return
	 */
	public boolean readBoolean() {
		return reader.readBoolean();
	}

	public int readI16() {
		return reader.readI16();
	}

	public int readI16LE() {
		return reader.readI16LE();
	}

	public int readI32() {
		return reader.readI32();
	}

	public int readI32LE() {
		return reader.readI32LE();
	}

	public long readI64() {
		return reader.readI64();
	}

	public long readI64LE() {
		return reader.readI64LE();
	}

	public int readI8() {
		return reader.readI8();
	}

	public int readU16() {
		return reader.readU16();
	}

	public int readU16LE() {
		return reader.readU16LE();
	}

	public long readU32() {
		return reader.readU32();
	}

	public long readU32LE() {
		return reader.readU32LE();
	}

	public long readU64() {
		return reader.readU64();
	}

	public long readU64LE() {
		return reader.readU64LE();
	}

	public int readU8() {
		return reader.readU8();
	}

	/**
	 * nLength characters are consumed, but only the first nStringSize are kept; 0 keeps none and a
	 * negative value keeps all.
	 */
	public String readUTF16AsString(int nStringSize, int nLength) {
		return reader.readUTF16AsString(nStringSize, nLength);
	}

	/**
	 * The length prefix counts bytes, which are halved to get characters.
	 */
	public String readUTF16AsStringWithByteLength(int nStringSize, int nLengthSize) {
		return reader.readUTF16AsStringWithByteLength(nStringSize, nLengthSize);
	}

	public String readUTF16AsStringWithLength(int nLengthSize) {
		return reader.readUTF16AsStringWithLength(nLengthSize);
	}

	/**
	 * 读取UTF16字符串 长度用来判断2，4表示读取多少为时长度
	 * 
	 * @param nStringSize
	 * @param nLengthSize
	 * @return
	 */
	public String readUTF16AsStringWithLength(int nStringSize, int nLengthSize) {
		return reader.readUTF16AsStringWithLength(nStringSize, nLengthSize);
	}

	public String readUTF8AsString(int nStringSize, int nLength) {
		return reader.readUTF8AsString(nStringSize, nLength);
	}

	public String readUTF8AsStringWithLength(int nLengthSize) {
		return reader.readUTF8AsStringWithLength(nLengthSize);
	}

	public String readUTF8AsStringWithLength(int nStringSize, int nLengthSize) {
		return reader.readUTF8AsStringWithLength(nStringSize, nLengthSize);
	}

	/**
	 * Reads up to 10 bytes of 7-bit groups with the low group first; a missing end byte sets the
	 * bad flag and returns 0.
	 */
	public long readVU64() {
		return reader.readVU64();
	}

	public int remain() {
		return reader.remain();
	}

	/**
	 * nRelative must be PacketReader.BEGIN, CUR or END; any other value only sets the bad flag.
	 */
	public void seek(int nOffset, int nRelative) {
		reader.seek(nOffset, nRelative);
	}

	/**
	 * Passing false clears an earlier error, so the reads that follow can be checked on their own.
	 */
	public void setBad(boolean bFlag) {
		reader.setBad(bFlag);
	}

	public void skip(int nSize) {
		reader.skip(nSize);
	}

	/**
	 * Reads a 1-, 2- or 4-byte count and then skips that many bytes.
	 */
	public void skipWithByteLength(int lenBytes) {
		reader.skipWithByteLength(lenBytes);
	}

	/**
	 * The count read here is in 16-bit units, so twice as many bytes are skipped.
	 */
	public void skipWithUTF16Length(int lenBytes) {
		reader.skipWithUTF16Length(lenBytes);
	}

}
