/*
 * Orders adapter positions from highest to lowest for HistoryAdapter.removeItems.
 */
package com.garveria.contracker.ui.history;

import java.util.Comparator;

class DescendingIntegerComparator implements Comparator {

    final HistoryAdapter adapter;

    DescendingIntegerComparator(HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareDescending((Integer) lhs, (Integer) rhs);
    }

    public int compareDescending(Integer lhs, Integer rhs) {
        // compare(2, 7) returns 5, so 7 sorts before 2.
        return rhs - lhs;
    }
}
