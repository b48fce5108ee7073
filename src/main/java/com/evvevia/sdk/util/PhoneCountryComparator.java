/*
 * Orders phone-country entries by their sort letter, with "@" first and "#" last.
 */
package com.evvevia.sdk.util;

import com.evvevia.sdk.adapter.PhoneCountryModel;

import java.util.Comparator;

public class PhoneCountryComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		PhoneCountryModel a = (PhoneCountryModel) o1;
		PhoneCountryModel b = (PhoneCountryModel) o2;
		return compareByLetters(a, b);
	}

	/**
	 * For example, "@" vs "A" gives -1, "#" vs "Z" gives 1, and "A" vs "B" uses compareTo, which
	 * is negative. Equal letters give 0.
	 */
	public int compareByLetters(PhoneCountryModel a, PhoneCountryModel b) {
		// 按首字母排序，"@" 排在最前，"#" 排在最后
		if (a.getSortLetters().equals(b.getSortLetters())) {
			return 0;
		} else if (a.getSortLetters().equals("@") || b.getSortLetters().equals("#")) {
			return -1;
		} else if (a.getSortLetters().equals("#") || b.getSortLetters().equals("@")) {
			return 1;
		} else {
			return a.getSortLetters().compareTo(b.getSortLetters());
		}
	}
}
