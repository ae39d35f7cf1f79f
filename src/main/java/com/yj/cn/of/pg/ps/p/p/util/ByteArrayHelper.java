package com.yj.cn.of.pg.ps.p.p.util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public class ByteArrayHelper
{
	/**
	 * Puts keyLength random bytes in front and XORs each byte of data with one of them in turn, so
	 * two encodings of the same bytes differ.
	 */
	public static byte[] encodeXorVB1(byte[] data, int keyLength, Random random)
	{
		byte[] result = new byte[keyLength + data.length];
		for (int i = 0; i < keyLength; i++)
		{
			// nextInt(256) gives 0..255, which fits one byte.
			result[i] = (byte) random.nextInt(256);
		}
		for (int i = 0; i < data.length; i++)
		{
			// For example, with keyLength 2 and key bytes k0 and k1, data byte 3 is XORed with
			// result[3 % 2], which is k1.
			result[keyLength + i] = (byte) (data[i] ^ result[i % keyLength]);
		}
		return result;
	}

	/**
	 * Reverses encodeXorVB1; null when the data is shorter than its key.
	 */
	public static byte[] decodeXorVB1(byte[] data, int keyLength)
	{
		if (data == null || data.length < keyLength)
		{
			return null;
		}
		byte[] result = new byte[data.length - keyLength];
		for (int i = 0; i < result.length; i++)
		{
			// Data byte i pairs with key byte i % keyLength, the same pairing as in encodeXorVB1.
			result[i] = (byte) (data[keyLength + i] ^ data[i % keyLength]);
		}
		return result;
	}

	public static byte[] loadFileAsByteArray(File file)
		throws IOException
	{
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try
		{
			// readFully either fills the whole array or throws EOFException. The stream is closed
			// either way.
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return data;
		}
		finally
		{
			in.close();
		}
	}

	public static void saveByteArrayToFile(byte[] data, File file)
		throws IOException
	{
		// Creates the file or overwrites it. The stream is closed even when write throws.
		OutputStream out = new FileOutputStream(file);
		try
		{
			out.write(data);
		}
		finally
		{
			out.close();
		}
	}
}
