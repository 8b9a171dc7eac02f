/*
 * Tests membership in a comma list without trimming, so "b" is in "a,b" but not in "a, b".
 */
package jvc.util;

import java.util.Arrays;

public class ArrayUtils {
	/**
	 * item 是否为逗号分隔的 list 中的一项
	 */
	public static boolean isIn(String item, String list) {
		return list != null && Arrays.asList(list.split(",")).contains(item);
	}
}
