/*
 * Null-safe emptiness test: null and zero-length strings are empty, but whitespace-only strings
 * are not.
 */
package com.obvarix.common.utils;

public class StringExtUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
