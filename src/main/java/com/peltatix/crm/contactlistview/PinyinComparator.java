/*
 * Compares two rows by letter group and then by the full pinyin of their names, using
 * CharacterParser for the name step.
 */
package com.peltatix.crm.contactlistview;

import java.util.Comparator;

/**
 * 按首字母排序, "#" 排在最后; 首字母相同时按名字的拼音排序。
 */
public class PinyinComparator implements Comparator<SortModel> {

    @Override
    public int compare(SortModel o1, SortModel o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        // When exactly one side is "#", that side sorts after the other. For example, "#" compared
        // with "B" returns 1.
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        // Two "#" rows skip the letter comparison and go straight to the name comparison.
        if (!other1) {
            int letters = o1.getSortLetters().compareTo(o2.getSortLetters());
            if (letters != 0) {
                return letters;
            }
        }
        // Pinyin is rebuilt on every comparison, so sorting n rows converts names on the order of
        // n log n times.
        CharacterParser parser = CharacterParser.getInstance();
        return parser.getSelling(o1.getName()).compareTo(parser.getSelling(o2.getName()));
    }
}
