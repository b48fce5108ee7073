package com.evvevia.sdk.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

	/**
	 * Null, empty or the text "null" gives "*". A string of only spaces gives "". Each character
	 * in U+4E00–U+9FA5 becomes its pinyin in lowercase with no tone and ü written as v; other
	 * characters are kept. For example, "中a" gives "zhonga".
	 */
	public static String toPinyin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);//输出小写
	    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//无声调
	    format.setVCharType(HanyuPinyinVCharType.WITH_V);

		if (src == null || src.length() <= 0 || "null".equals(src))
			return "*";
		char[] t1 = null;
		t1 = src.trim().toCharArray();
		String[] t2 = new String[t1.length];
		String t4 = "";
		int t0 = t1.length;
		try {
			for (int i = 0; i < t0; i++) {
				// 判断是否为汉字字符
				if (java.lang.Character.toString(t1[i]).matches(
						"[\\u4E00-\\u9FA5]+")) {
					t2 = PinyinHelper.toHanyuPinyinStringArray(t1[i],format);// 将汉字的几种全拼都存到t2数组中
					// A character with several readings uses only the first one.
					t4 += t2[0];
				} else {
					// 如果不是汉字直接拼接
					t4 += java.lang.Character.toString(t1[i]);
				}
			}
			return t4;
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
		}
		return t4;
	}

}
