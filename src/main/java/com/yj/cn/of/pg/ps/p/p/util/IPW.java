/*
 * Wraps a PacketWriter held in the public writer field and hands each call to a PacketWriter
 * method, mostly one of the same name with the same arguments. Callers build a packet through this
 * type and then take the bytes with byteArray or toByteArray, or stream them with writeTo.
 * write(IPW) appends another wrapper's data by passing its inner writer.
 */
package com.yj.cn.of.pg.ps.p.p.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * 用于封装写入类
 *
 */
public class IPW {
	/**
	 * Public, so write(IPW) and outside code reach the underlying writer directly.
	 */
	public PacketWriter writer;
	
	public IPW() {
		writer = new PacketWriter();
	}
	
	public IPW( byte[] bData ) {
		// Passes the whole caller array as the initial buffer with base 0.
		writer = new PacketWriter(bData, 0, bData.length);
	}
	
	public IPW( byte[] bData, int nLength ) {
		writer = new PacketWriter(bData, 0, nLength);
	}
	
	/**
	 * nBase and nLength are passed unchanged, so their meaning is whatever PacketWriter gives
	 * them.
	 */
	public IPW( byte[] bData, int nBase, int nLength ) {
		writer = new PacketWriter(bData, nBase, nLength);
	}
	
	/**
	 * 获取原始信息
	 * @return
	 */
	public byte[] byteArray() {
		return writer.byteArray();
	}
	
	/**
	 * 确保一定数目的的缓存数据
	 * @param nExtra
	 */
	public void ensureSize( int nExtra ) {
		writer.ensureSize(nExtra);
	}
	
	public void expand( int nSize ) {
		writer.expand(nSize);
	}
	
	/**
	 * 获取数据长度 
	 * @return
	 */
	public int getLength() {
		return writer.getLength();
	}
	
	/**
	 * 是否大端
	 * @param bFlag
	 */
	public void setBigEndian( boolean bFlag ) {
		writer.setBigEndian(bFlag);
	}
	
	public byte[] toByteArray() {
		return writer.toByteArray();
	}
	
	/**
	 * 写入数据
	 * @param pw
	 */
	public void write( IPW pw ) {
		// pw's inner writer is passed, not pw, so any IPW can be appended without exposing other
		// state.
		writer.write(pw.writer);
	}
	
	public void write( byte[] value ) {
		writer.write(value);
	}
	
	public void write( byte[] value, int nOffset, int nLength ) {
		writer.write(value,nOffset,nLength);
	}
	
	public void writeBoolean( boolean bFlag ) {
		writer.writeBoolean(bFlag);
	}
	/**
	 * 写入一定长度的数据
	 * @param data
	 * @param unSize
	 */
	public void writeFixedUTF16Array( String data, int unSize ) {
		writer.writeFixedUTF16Array(data, unSize);
	}
	
	public void writeI16( int value ) {
		writer.writeI16(value);
	}
	
	/**
	 * pos is handed over as is, so a length written earlier as a placeholder can be filled in at
	 * that index later.
	 */
	public void writeI16At( int value, int pos ) {
		writer.writeI16At(value, pos);
	}
	
	public void writeI32( int value ) {
		writer.writeI32(value);
	}
	
	
	public void writeI32At( int value, int pos ) {
		writer.writeI32At(value,pos);
	}
	
	public void writeI32LE( int value ) {
		writer.writeI32LE(value);
	}
	
	public void writeI64( long value ) {
		writer.writeI64(value);
	}
	
	public void writeI8( int value ) {
		writer.writeI8(value);
	}
	
	public void writeTo( OutputStream os ) throws IOException {
		writer.writeTo(os);
	}
	
	public void writeU16( int value ) {
		// Delegates to PacketWriter.writeI16 rather than a U16 method, so the result is whatever
		// writeI16 writes for the value.
		writer.writeI16(value);
	}
	
	public void writeU32( int value ) {
		writer.writeU32(value);
	}
	
	public void writeU64( long value ) {
		writer.writeU64(value);
	}
	
	public void writeU8( int value ) {
		writer.writeU8(value);
	}
	
	/**
	 * 写入值
	 * @param value
	 * @param nLength
	 */
	public void writeUTF16WithLength( String value, int nLength ) {
		// value and nLength are passed unchanged; the meaning of nLength is set by
		// PacketWriter.writeUTF16WithLength.
		writer.writeUTF16WithLength(value,nLength);
	}
	
	public void writeUTF8WithLength( String value, int nLength ) {
		writer.writeUTF8WithLength(value, nLength);
	}
	
	public void writeVU64( long nValue ) {
		writer.writeVU64(nValue);
	}
	
}
