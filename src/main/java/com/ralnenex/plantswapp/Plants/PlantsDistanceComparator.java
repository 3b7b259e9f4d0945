/*
 * Orders Plants by ascending distance; both distances must be non-null because the comparisons
 * unbox them.
 */
package com.ralnenex.plantswapp.Plants;

import java.util.Comparator;

public class PlantsDistanceComparator implements Comparator<Plants> {

    private int count;

    @Override
    public int compare(Plants o1, Plants o2) {

        // For 2.5 against 4.0 only this test holds, so the result is -1.
        if (o1.getDistance() < o2.getDistance()) {
            count = -1;
        }
        if (o1.getDistance().doubleValue() == o2.getDistance().doubleValue()) {
            count = 0;
        }
        if (o1.getDistance() > o2.getDistance()) {
            count = 1;
        }

        return count;
    }
}
