/*
 * Hashes a string's bytes with the platform MessageDigest MD5 and returns the 16-byte digest as 32
 * uppercase hex characters, or null when an exception is caught.
 */
package com.yj.cn.of.pg.ps.p.p.util;

import java.security.MessageDigest;

/**
 * md5 算法
 *
 */
public class MD5Util {
	/**
	 * 生成MD5 32位签名 MD5("StringForSignature");
	 */
	public final static String MD5( String s ) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// Uses the platform default charset, so non-ASCII text can hash differently on other
			// platforms.
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要,完成哈希计算
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is promoted with its sign, so the mask after the shift is needed; 0xA5
				// gives 'A' then '5'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
