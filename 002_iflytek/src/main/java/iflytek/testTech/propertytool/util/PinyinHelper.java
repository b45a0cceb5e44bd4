/*
 * Converts text to toneless lowercase pinyin through pinyin4j. One output format is built in the
 * constructor of a lazily created singleton and then shared by all calls. Characters with no
 * reading are kept as they are, lowercased.
 */
package iflytek.testTech.propertytool.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音
 */
public class PinyinHelper {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully configured format.
     */
    private static volatile PinyinHelper instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, e.g. 女 gives nv.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinHelper getInstance() {
        if (instance == null) {
            synchronized (PinyinHelper.class) {
                if (instance == null) {
                    instance = new PinyinHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 汉字取第一个读音的拼音，其他字符保留，全部小写，如"微信"为"weixin"
     */
    public String toPinyin(String text) {
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] pinyins = null;
            try {
                // A character with no reading gives null; a character with several readings gives
                // an array, and only the first is used.
                pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                Logger.error("拼音转换失败：" + c, e);
            }
            if (pinyins != null && pinyins.length > 0) {
                builder.append(pinyins[0]);
            } else {
                // Example: "A1微" gives "a1wei".
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }
}
