/*
 * Turns Chinese text into pinyin with the pinyin4j library. toPinyin spells each Chinese character
 * out in full, while toPinyinInitials keeps one letter per character. Both copy other characters
 * through unchanged.
 */
package com.telleto.util;

public class PinyinUtil {

	public static String toPinyin(String s) {
        char[] chars = s.toCharArray();
        String[] s2 = new String[chars.length];

        net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat defaultFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
        
        // Output is lowercase and toneless, with ü written as v; for a character with several
        // readings, only the first reading returned is used.
        defaultFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
        defaultFormat.setVCharType(net.sourceforge.pinyin4j.format.HanyuPinyinVCharType.WITH_V);
        String pinyin = "";
        try {
            for (int i = 0; i < chars.length; i++) {
                // 判断能否为汉字字符
                if (Character.toString(chars[i]).matches(
                        "[\\u4E00-\\u9FA5]+")) {
                	
                    // 将汉字的几种全拼都存到s2数组中
                    s2 = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(chars[i], defaultFormat);
                    
                    // 取出第一个
                    pinyin += s2[0];
                    
                } else {
                    // 如果字符不是中文,则不转换
                	pinyin += Character.toString(chars[i]);
                }
            }
        } catch (net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination e) {
            // On a format error, the pinyin built so far is returned.
            e.printStackTrace();
        }
        return pinyin;
    }
	
	public static String toPinyinInitials(String data){
		
		String pinYinInitial = "";
		for (int i = 0; i < data.length(); i++) {
			char ch = data.charAt(i);
			// No format is passed here, so readings come in pinyin4j's default form; only the
			// first letter is kept, and a trailing tone number does not affect it.
			String[] pinyinArray = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch);
			// A null array means the character has no reading, such as a digit or Latin letter,
			// and it is copied as is.
			if (pinyinArray != null) {
				pinYinInitial += pinyinArray[0].charAt(0);
			}else {
				pinYinInitial += ch;
			}
			
		}
		return pinYinInitial;
	}
}
