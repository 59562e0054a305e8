package com.htz.alphabeticalorder;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音（用于按字母排序）。
 * <p>
 * GB2312 的一级汉字按拼音排列，所以一个汉字的拼音首字母可以由它的 GB2312 编码落在哪个区间得到。
 * getSelling 把每个一级汉字换成它拼音的首字母（小写），其它字符（字母、数字、符号、二级汉字）原样保留。
 */
public class CharacterParser {

	/** 各字母第一个汉字的 GB2312 编码（啊 芭 擦 搭 蛾 发 噶 哈 击 喀 垃 妈 拿 哦 啪 期 然 撒 塌 挖 昔 压 匝） */
	private static final int[] LETTER_STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA,
			0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1 };
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n',
			'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };
	/** 一级汉字的最后一个编码（座） */
	private static final int LEVEL1_END = 0xD7F9;

	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/**
	 * 把字符串中的汉字换成拼音首字母
	 * 
	 * @param chs
	 *            字符串
	 * @return 转换后的字符串，长度与原字符串相同
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			char letter = firstLetter(c);
			buffer.append(letter != 0 ? letter : c);
		}
		return buffer.toString();
	}

	/** 一级汉字的拼音首字母；不是一级汉字时返回 0 */
	private char firstLetter(char c) {
		if (c < 0x80) {
			return 0;
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (bytes.length != 2) {
			return 0;
		}
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		if (code < LETTER_STARTS[0] || code > LEVEL1_END) {
			return 0;
		}
		for (int i = LETTER_STARTS.length - 1; i >= 0; i--) {
			if (code >= LETTER_STARTS[i]) {
				return LETTERS[i];
			}
		}
		return 0;
	}
}
