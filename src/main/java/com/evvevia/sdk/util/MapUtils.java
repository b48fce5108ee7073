/*
 * Returns a copy of a map sorted by its keys, or null when the map is null or empty.
 */
package com.evvevia.sdk.util;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class MapUtils {

	// 按 key 排序，空 map 返回 null
	public static Map sortByKey(Map map) {
		if (map == null||map.isEmpty()) {
			return null;
		}
		Map sortMap = new TreeMap(new StringComparator());
		sortMap.putAll(map);
		return sortMap;
	}
	
	/**
	 * Keys must be Strings; any other type throws ClassCastException. Order is String.compareTo,
	 * so "B" sorts before "a".
	 */
	static class StringComparator implements Comparator {
		public int compareStrings(String lhs, String rhs) {
			return lhs.compareTo(rhs);
		}
		@Override
		public int compare(Object object1, Object object2) {
			return compareStrings((String) object1, (String) object2);
		}
	}
}
