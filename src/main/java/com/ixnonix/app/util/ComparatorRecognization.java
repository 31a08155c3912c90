/*
 * Sorts Recognization entries by the position of their type in a fixed list of six category names,
 * so entries come out in that category order.
 */
package com.ixnonix.app.util;

import com.ixnonix.app.adapter.Recognization;

import java.util.Comparator;

public class ComparatorRecognization implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        try {
            Recognization r1 = (Recognization) o1;
            Recognization r2 = (Recognization) o2;
            int i1 = getIndex(r1);
            int i2 = getIndex(r2);
            return Integer.compare(i1, i2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when a cast or lookup throws, for example on an argument that is not a
        // Recognization or has a null type; -1 then puts o1 first.
        return -1;
    }

    private int getIndex(Recognization r) {
        String[] a = new String[]{"科目类", "寄主作物", "形态特性", "生活习性", "综合症状", "防治方法"};
        for (int i = 0; i < a.length; i++) {
            // Example: "寄主作物" gets 1 and "形态特性" gets 2, so the first sorts before the second.
            if (r.type.equals(a[i])) {
                return i;
            }
        }
        // A type not in the list gets 0 and ties with the first category.
        return 0;
    }
}
