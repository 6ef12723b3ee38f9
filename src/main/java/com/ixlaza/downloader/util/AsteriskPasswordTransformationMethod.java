/*
 * Shows a password field as asterisks by wrapping the text in a CharSequence that keeps the
 * source's length but returns '*' for every character.
 */
package com.ixlaza.downloader.util;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * 密码框用 "*" 代替默认的圆点显示每个字符。
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new AsteriskCharSequence(source);
	}

	private static class AsteriskCharSequence implements CharSequence {
		private final CharSequence source;

		AsteriskCharSequence(CharSequence source) {
			this.source = source;
		}

		@Override
		public char charAt(int index) {
			return '*';
		}

		@Override
		public int length() {
			// The length comes from the source so that cursor and selection positions line up with
			// the real text.
			return source.length();
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			// Wraps the sliced source so that a subsequence is masked too.
			return new AsteriskCharSequence(source.subSequence(start, end));
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < length(); i++) {
				sb.append('*');
			}
			return sb.toString();
		}
	}
}
