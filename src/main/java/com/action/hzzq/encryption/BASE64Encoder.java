/*
 * Encodes each group of three input bytes as four characters from PEM_ARRAY and pads a short last
 * group with '='; null input returns null, and an empty array returns an empty string.
 */
package com.action.hzzq.encryption;

/**
 * BASE64 编码（RFC 1521 的可打印编码）。
 * <p>
 * 每 57 个字节编成一行 76 个字符，行与行之间用换行分隔；输入正好是整行时，最后一行后面也有换行。
 */
public class BASE64Encoder
    {
    private static final char[] PEM_ARRAY = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
	    .toCharArray();

    /** 每行编码的字节数 */
    private static final int BYTES_PER_LINE = 57;

    /**
     * 把字节数组编成 BASE64 字符串
     */
    public String encode(byte[] aBuffer)
	{
	if (aBuffer == null)
	    {
	    return null;
	    }
	String lineSeparator = System.getProperty("line.separator", "\n");
	StringBuilder out = new StringBuilder(aBuffer.length * 4 / 3 + 4);
	for (int lineStart = 0; lineStart < aBuffer.length; lineStart += BYTES_PER_LINE)
	    {
	    int lineEnd = Math.min(lineStart + BYTES_PER_LINE, aBuffer.length);
	    for (int i = lineStart; i < lineEnd; i += 3)
		{
		int len = Math.min(3, lineEnd - i);
		// The 0xff masks turn signed bytes into values from 0 to 255, so the shifts below never
		// pull in sign bits; missing bytes count as 0.
		int a = aBuffer[i] & 0xff;
		int b = len > 1 ? aBuffer[i + 1] & 0xff : 0;
		int c = len > 2 ? aBuffer[i + 2] & 0xff : 0;
		out.append(PEM_ARRAY[a >>> 2]);
		out.append(PEM_ARRAY[((a << 4) & 0x30) | (b >>> 4)]);
		out.append(len > 1 ? PEM_ARRAY[((b << 2) & 0x3c) | (c >>> 6)] : '=');
		out.append(len > 2 ? PEM_ARRAY[c & 0x3f] : '=');
		}
	    // Only full 57-byte lines get a separator: 60 bytes give 76 characters, the separator,
	    // then 4 more characters with no separator after them.
	    if (lineEnd - lineStart == BYTES_PER_LINE)
		{
		out.append(lineSeparator);
		}
	    }
	return out.toString();
	}
    }
