/*
 * Converts text to lowercase, toneless pinyin, writing ü as v, and keeps any character that is not
 * a CJK ideograph in the U+4E00 to U+9FA5 range unchanged.
 */
package com.evvevia.sdk.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

	public static String toPinyin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);//输出小写
	    format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//无声调
	    format.setVCharType(HanyuPinyinVCharType.WITH_V);

		// Null, empty or the literal "null" gives "*". The check runs before trimming, so input of
		// only spaces gives "".
		if (src == null || src.length() <= 0 || "null".equals(src))
			return "*";
		char[] chars = src.trim().toCharArray();
		String[] readings = new String[chars.length];
		String pinyin = "";
		try {
			for (int i = 0; i < chars.length; i++) {
				// 判断是否为汉字字符
				if (Character.toString(chars[i]).matches(
						"[\\u4E00-\\u9FA5]+")) {
					readings = PinyinHelper.toHanyuPinyinStringArray(chars[i],format);// 将汉字的几种全拼都存到readings数组中
					// Only the first reading of a character with several readings is used, and
					// readings are joined with no separator; for example, "中a" becomes "zhonga".
					pinyin += readings[0];
				} else {
					// 如果不是汉字直接拼接
					pinyin += Character.toString(chars[i]);
				}
			}
			return pinyin;
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return pinyin;
	}

}
