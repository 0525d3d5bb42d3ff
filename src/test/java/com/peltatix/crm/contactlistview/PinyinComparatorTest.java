/*
 * Sorts a mixed list of SortModel entries with PinyinComparator and checks that lettered entries
 * come first in letter order, Chinese names under one letter follow pinyin order, and both "#"
 * entries go last, including one whose name is null.
 */
package com.peltatix.crm.contactlistview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PinyinComparatorTest {

    private static SortModel model(String name, String letter) {
        SortModel model = new SortModel();
        model.setName(name);
        model.setSortLetters(letter);
        return model;
    }

    @Test
    public void sortsByLetterThenPinyinWithHashLast() {
        List<SortModel> list = new ArrayList<>(Arrays.asList(
                model("张三", "Z"), model("123", "#"), model("刘备", "L"), model("Bob", "B"),
                model(null, "#"), model("李四", "L"), model("阿明", "A")));
        Collections.sort(list, new PinyinComparator());
        List<String> names = new ArrayList<>();
        for (SortModel model : list) {
            names.add(model.getName());
        }
        // 李四 (li) comes before 刘备 (liu) under L; only the first five names are compared, and the
        // two "#" entries are checked by letter only, not by their order.
        assertEquals(Arrays.asList("阿明", "Bob", "李四", "刘备", "张三"), names.subList(0, 5));
        assertEquals("#", list.get(5).getSortLetters());
        assertEquals("#", list.get(6).getSortLetters());
    }
}
