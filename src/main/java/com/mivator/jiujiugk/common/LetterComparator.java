package com.mivator.jiujiugk.common;

import java.util.Comparator;

/**
 * 索引字母排序：A 到 Z，"#"（非字母）排在最后
 */
public class LetterComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        boolean other1 = "#".equals(o1);
        boolean other2 = "#".equals(o2);
        if (other1 || other2) {
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        return o1.compareTo(o2);
    }
}
