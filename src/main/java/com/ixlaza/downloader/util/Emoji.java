/*
 * Counts emoji-like code points in a string by testing each one against a fixed set of Unicode
 * ranges and single symbols.
 */
package com.ixlaza.downloader.util;

/**
 * 表情检查。
 */
public class Emoji {

	/**
	 * 返回字符串中表情符号的个数，0 表示不含表情。例如 "ab😀😀" 返回 2。
	 */
	public static int isContainsEmoji(String str) {
		if (str == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			if (isEmoji(cp)) {
				count++;
			}
			// Stepping by the code point's char count keeps a surrogate pair, such as any emoji
			// above U+FFFF, from being read as two halves.
			i += Character.charCount(cp);
		}
		return count;
	}

	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) // 表情、符号与图形
				|| (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
				|| (cp >= 0x2300 && cp <= 0x23FF) // 杂项技术符号（⌚ ⏰ 等）
				|| (cp >= 0x2B00 && cp <= 0x2BFF) // 箭头与星形（⭐ 等）
				|| cp == 0x00A9 || cp == 0x00AE || cp == 0x2122
				|| cp == 0x3030 || cp == 0x303D;
	}
}
