/*
 * Static string helpers: array membership tests, hex formatting of bytes and longs, UTF-8
 * conversion, file reading, and signed decimal or hex number parsers. parseInt and parseLong strip
 * an optional sign and a "0x"/"0X" prefix, then pass the body and its start index to
 * parseDecInt/parseHexInt or their long twins. The parseStringAsXxxArray methods split and trim
 * through splitAndTrim and run each piece through those parsers. The only static state is the
 * UTF-8 charset used by the byte and string conversions, so calls need no order.
 */
package com.yj.cn.of.pg.ps.p.p.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Locale;

public class StringHelper {
	
	/**
	 * Shared by both getBytesUTF8 and both newStringUTF8 overloads.
	 */
	public static Charset charsetUTF8 = Charset.forName("UTF-8"); 
	
	public static boolean containes(String[] str, String e) {
		boolean b = false;
		if (str != null) {
			for (String s : str) {
				// The identity test lets a null e match a null element; equals then covers
				// non-null elements.
				if (s == e || (s != null && s.equals(e))) {
					return true;
				}
			}
		}
		return b;
	}
	
	public static boolean containesIgnoreCase(String[] str, String e) {
		boolean b = false;
		if (str != null) {
			for (String s : str) {
				// A null e matches only a null element, since equalsIgnoreCase(null) is false.
				if (s == e || (s != null && s.equalsIgnoreCase(e))) {
					return true;
				}
			}
		}
		return b;
	}
	
	public static String formatByteToHex(byte[] buffer) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < buffer.length; i++) {
			// Masking with 0xFF maps negative bytes to 0..255, and one-digit values get a leading
			// zero, so each byte gives two lowercase chars: 0x0A gives "0a" and -1 gives "ff".
			if (Integer.toHexString(buffer[i] & 0xFF).length() == 1)
				sb.append("0").append(Integer.toHexString(buffer[i] & 0xFF));
			else
				sb.append(Integer.toHexString(buffer[i] & 0xFF));
		}
		return sb.toString();
	}
	
	public static String formatLongToHex(long n) {
		// Each 32-bit half is zero-padded to 8 digits, so 0x1000000FF gives "{00000001-000000FF}";
		// parseHexToLong reads this form back.
		String s1 = Integer.toHexString((int) (n >>> 32));
        String s2 = Integer.toHexString((int) n);
        int n1 = 8 - s1.length();
        int n2 = 8 - s2.length();
        StringBuffer sb1 = new StringBuffer();
        StringBuffer sb2 = new StringBuffer();
        for (int i = 1; i <= n1; i++) {
        	sb1.append("0");
        }
        for (int i = 1; i <= n2; i++) {
        	sb2.append("0");
        }
        sb1.append(s1);
        sb2.append(s2);
		return ("{" + sb1 + "-" + sb2 + "}").toUpperCase(Locale.ENGLISH);
	}

	public static byte[] getBytesUTF8(String str) {
        return str == null ? null : str.getBytes(charsetUTF8);
    }
	
	public static byte[] getBytesUTF8(String str, int offset, int length) {
        // offset and length count chars of the string, not bytes, and substring throws when they
        // fall outside it.
        return str == null ? null : str.substring(offset, offset + length).getBytes(charsetUTF8);
    }

	public static String loadFileAsString(File file) {
		String str = null;
		try {
			// Decodes with the platform default charset; an IOException is printed and null is
			// returned.
			str = new String(ByteArrayHelper.loadFileAsByteArray(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	
    /**
     * Null input yields null.
     */
    public static String newStringUTF8(byte[] bytes) {
        return bytes == null ? null : new String(bytes, 0, bytes.length, charsetUTF8);
    }

	/**
	 * Here offset and length are byte positions in the array.
	 */
	public static String newStringUTF8(byte[] bytes, int offset, int length) {
        return bytes == null ? null : new String(bytes, offset, length, charsetUTF8);
    }

	/**
	 * Digits run from index i to the end of s; the caller has already consumed any sign or prefix.
	 */
	public static int parseDecInt(String s, int i) throws NumberFormatException {
		// Digits are accumulated in a long; past 2^31 the number throws. 2^31 itself is let through
		// as Integer.MIN_VALUE so that parseInt reads "-2147483648".
		int len = s.length();
		if (len == i)
			throw new NumberFormatException("empty dec body");

		long r = 0;
		for (; i < len; i++) {
			int c = s.charAt(i);
			r *= 10;
			if (c < '0' || c > '9')
				throw new NumberFormatException("bad hex number '" + (char) c + "'");
			r += c - '0';
			if (r > 0x80000000L)
				throw new NumberFormatException("dec number too large");
		}
		return (int) r;
	}
	
	/**
	 * Same scan as parseDecInt but with no bound check on the accumulated value.
	 */
	public static long parseDecLong(String s, int i) throws NumberFormatException {
		int len = s.length();
		if (len == i)
			throw new NumberFormatException("empty dec body");
		
		long r = 0;
		for (; i < len; i++) {
			int c = s.charAt(i);
			r *= 10;
			if (c < '0' || c > '9')
				throw new NumberFormatException("bad hex number '" + (char) c + "'");
			r += c - '0';
		}
		return r;
	}
	
	/**
	 * Each char shifts r left 4 bits and ORs in its nibble, so "1aF" gives 0x1AF and "FFFFFFFF"
	 * gives -1; digits beyond 8 push earlier ones out.
	 */
	public static int parseHexInt(String s, int i) throws NumberFormatException {
		int len = s.length();
		if (len == i)
			throw new NumberFormatException("empty hex body");
		
		int r = 0;
		for (; i < len; i++) {
			int c = s.charAt(i);
			r <<= 4;
			if (c >= '0' && c <= '9')
				r |= c - '0';
			else if (c >= 'a' && c <= 'f')
				r |= c - 'a' + 10;
			else if (c >= 'A' && c <= 'F')
				r |= c - 'A' + 10;
			else
				throw new NumberFormatException("bad hex number '" + (char) c + "'");
		}
		return r;
	}
	
	/**
	 * Same nibble scan as parseHexInt, filling up to 16 digits of a long.
	 */
	public static long parseHexLong(String s, int i) throws NumberFormatException {
		int len = s.length();
		if (len == i)
			throw new NumberFormatException("empty hex body");
		
		long r = 0;
		for (; i < len; i++) {
			int c = s.charAt(i);
			r <<= 4;
			if (c >= '0' && c <= '9')
				r |= c - '0';
			else if (c >= 'a' && c <= 'f')
				r |= c - 'a' + 10;
			else if (c >= 'A' && c <= 'F')
				r |= c - 'A' + 10;
			else
				throw new NumberFormatException("bad hex number '" + (char) c + "'");
		}
		return r;
	}
	
    /**
     * Null yields 0. Braces and dashes from formatLongToHex are removed first. Strings of 16 or
     * more digits are parsed as two 8-digit halves, because Long.parseLong with radix 16 rejects
     * values above Long.MAX_VALUE such as "FFFFFFFF00000000". Digits past the sixteenth are
     * ignored.
     */
    public static long parseHexToLong(String str) {
        long n = 0;
        if (str == null) {
            n = 0;
        } else {
            str = str.replace("{", "").replace("}", "").replace("-", "");
            if (str.length() < 16) {
                n = Long.parseLong(str, 16);
            } else {
                long k = Long.parseLong(str.substring(0, 8), 16);
                // The low half parses to a non-negative value below 2^32, so the OR never touches
                // the shifted high bits.
                n = (k << 32) | Long.parseLong(str.substring(8, 16), 16);
            }
        }
        return n;
    }

	/**
	 * The sign is read first and the prefix after it, so "-0x10" gives -16 and "+42" gives 42.
	 */
	public static int parseInt(String str) throws NumberFormatException {
		if (str == null)
			throw new NumberFormatException("null");
		if (str.length() == 0)
			throw new NumberFormatException("empty");

		int f, i;
		char c = str.charAt(0);
		if (c == '-') {
			f = -1;
			i = 1;
		} else if (c == '+') {
			f = 1;
			i = 1;
		} else {
			f = 1;
			i = 0;
		}

		int n;
		if (str.startsWith("0x", i) || str.startsWith("0X", i)) {
			// The hex body starts after the two prefix chars, so "0x" alone throws "empty hex
			// body".
			n = f * parseHexInt(str, i + 2);
		} else {
			n = f * parseDecInt(str, i);
		}
		return n;
	}
	
	public static long parseLong(String str) throws NumberFormatException {
		if (str == null)
			throw new NumberFormatException("null");
		if (str.length() == 0)
			throw new NumberFormatException("empty");
		
		int f, i;
		char c = str.charAt(0);
		if (c == '-') {
			f = -1;
			i = 1;
		} else if (c == '+') {
			f = 1;
			i = 1;
		} else {
			f = 1;
			i = 0;
		}

		long n;
		if (str.startsWith("0x", i) || str.startsWith("0X", i)) {
			n = f * parseHexLong(str, i + 2);
		} else {
			n = f * parseDecLong(str, i);
		}
		return n;
	}

	/**
	 * Only an input that splits into exactly two colon parts is used: "host:80" builds a host
	 * address and ":80" a wildcard address on port 80. Any other shape, or any exception from
	 * parsing the port or building the address, gives null.
	 */
	public static InetSocketAddress parseSocketAddress(String address) {
		InetSocketAddress addr = null;
		if (address != null) {
			String[] ss = address.split(":");
			try {
				if (ss != null && ss.length == 2 && ss[0] != null && ss[1] != null) {
					if (ss[0] != null && ss[0].length() != 0) {
						addr = new InetSocketAddress(ss[0].trim(), Integer.parseInt(ss[1].trim()));
					} else {
						addr = new InetSocketAddress(Integer.parseInt(ss[1].trim()));
					}
				}
			} catch (Exception e) {
			}
		}
		return addr;
	}

	public static int[] parseStringAsIntArray(String str, String split) {
		return parseStringAsIntArray(str, split, false, 0);
	}

	/**
	 * With ea true, any piece that throws a RuntimeException is replaced by ev; otherwise the
	 * exception propagates. For example, "1, x ,0x10" with ea true and ev -1 gives {1, -1, 16}. A
	 * null str gives null.
	 */
	public static int[] parseStringAsIntArray(String str, String split, boolean ea, int ev) {
		String[] s = splitAndTrim(str, split);
		int[] t = null;
		if (s != null) {
			t = new int[s.length];
			for (int i = 0; i < s.length; i++) {
				try {
					t[i] = parseInt(s[i]);
				} catch (RuntimeException e) {
					if (ea) {
						t[i] = ev;
					} else {
						throw e;
					}
				}
			}
		}
		return t;
	}

	public static Integer[] parseStringAsIntObjectArray(String str, String split) {
		return parseStringAsIntObjectArray(str, split, false, 0);
	}

	/**
	 * Same per-piece handling as the int[] version, boxing each value.
	 */
	public static Integer[] parseStringAsIntObjectArray(String str, String split, boolean ea, int ev) {
		String[] s = splitAndTrim(str, split);
		Integer[] t = null;
		if (s != null) {
			t = new Integer[s.length];
			for (int i = 0; i < s.length; i++) {
				try {
					t[i] = Integer.valueOf(parseInt(s[i]));
				} catch (RuntimeException e) {
					if (ea) {
						t[i] = Integer.valueOf(ev);
					} else {
						throw e;
					}
				}
			}
		}
		return t;
	}

	public static long[] parseStringAsLongArray(String str, String split) {
		return parseStringAsLongArray(str, split, false, 0);
	}

	/**
	 * Same per-piece handling as the int[] version, using parseLong.
	 */
	public static long[] parseStringAsLongArray(String str, String split, boolean ea, long ev) {
		String[] s = splitAndTrim(str, split);
		long[] t = null;
		if (s != null) {
			t = new long[s.length];
			for (int i = 0; i < s.length; i++) {
				try {
					t[i] = parseLong(s[i]);
				} catch (RuntimeException e) {
					if (ea) {
						t[i] = ev;
					} else {
						throw e;
					}
				}
			}
		}
		return t;
	}

	public static Long[] parseStringAsLongObjectArray(String str, String split) {
		return parseStringAsLongObjectArray(str, split, false, 0);
	}

	/**
	 * Same as the long[] version, boxing each value.
	 */
	public static Long[] parseStringAsLongObjectArray(String str, String split, boolean ea, long ev) {
		String[] s = splitAndTrim(str, split);
		Long[] t = null;
		if (s != null) {
			t = new Long[s.length];
			for (int i = 0; i < s.length; i++) {
				try {
					t[i] = Long.valueOf(parseLong(s[i]));
				} catch (RuntimeException e) {
					if (ea) {
						t[i] = Long.valueOf(ev);
					} else {
						throw e;
					}
				}
			}
		}
		return t;
	}
	
	public static String readFileAsString(File file, String charset, int bufferSize) {
		String str = null;
		InputStream in = null;
		Reader reader = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file), (int) Math.max(1, Math.min(file.length(), bufferSize)));
			reader = new InputStreamReader(in, charset);
			StringBuffer sb = new StringBuffer();
			int i;
			// Reads one char at a time into the StringBuffer until end of stream; any exception is
			// printed and null is returned.
			while ((i = reader.read()) != -1) {
				sb.append((char) i);
			}
			str = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each close is tried separately, so a failure closing the reader still leaves the
			// stream close attempted.
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					reader = null;
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					in = null;
				}
			}
		}
		return str;
	}

	/**
	 * split is a regular expression, so "." or "|" must be escaped. String.split drops trailing
	 * empty strings, and null input yields null.
	 */
	public static String[] splitAndTrim(String str, String split) {
		String[] s = null;
		if (str == null) {
			s = null;
		} else {
			s = str.split(split);
			for (int i = 0; i < s.length; i++) {
				if (s[i] != null) {
					s[i] = s[i].trim();
				}
			}
		}
		return s;
	}

	public static String toLowerCase(String str) {
		// A fixed Locale.ENGLISH keeps the result independent of the default locale, avoiding
		// mappings such as the Turkish dotless i.
		return str.toLowerCase(Locale.ENGLISH);
	}
	
}
