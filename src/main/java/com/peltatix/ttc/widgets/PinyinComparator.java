/*
 * Orders SortModel entries by sort letters, treating null as "#" and placing every "#" entry after
 * all others. The rest use String.compareTo, so any upper-case letter sorts before any lower-case
 * one, for example "Z" before "a".
 */
package com.peltatix.ttc.widgets;

import com.peltatix.ttc.Kinds.SortModel;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {
    @Override
    public int compare(SortModel o1, SortModel o2) {
        String a = letters(o1);
        String b = letters(o2);
        if (a.equals(b)) {
            return 0;
        } else if (a.equals("#")) {
            return 1;
        } else if (b.equals("#")) {
            return -1;
        }
        return a.compareTo(b);
    }

    private static String letters(SortModel m) {
        return m.getSortLetters() == null ? "#" : m.getSortLetters();
    }
}
