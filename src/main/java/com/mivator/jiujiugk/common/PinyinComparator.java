package com.mivator.jiujiugk.common;

import com.mivator.jiujiugk.bean.ModelProvince;

import java.util.Comparator;

/**
 * 省份按拼音首字母排序（"#" 在最后）；同一字母下字母标题行（id 为 0）在前，省份保持原有次序
 */
public class PinyinComparator implements Comparator<ModelProvince> {
    private final LetterComparator mLetterComparator = new LetterComparator();

    @Override
    public int compare(ModelProvince o1, ModelProvince o2) {
        int byLetter = mLetterComparator.compare(o1.getFirstLetter(), o2.getFirstLetter());
        if (byLetter != 0) {
            return byLetter;
        }
        boolean header1 = o1.getId() == 0;
        boolean header2 = o2.getId() == 0;
        return header1 == header2 ? 0 : (header1 ? -1 : 1);
    }
}
