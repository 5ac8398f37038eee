package org.synorel.ibt.delivery.server.controller.algorithm;

import java.util.ArrayList;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * RandomMethods class provides various random methods.
 * These are used by random algorithms: RandomSingle, RandomMultiple.
 */
public class RandomMethods {
    private static final Logger log = LoggerFactory.getLogger(RandomMethods.class);

    private static Random random = new Random();

    private RandomMethods() {
    }

    /*
     * getElement(int): a method with equal probabilities.
     */
    public static int getElement(int range) {
        // Range must be positive; nextInt throws on zero or below.
        return random.nextInt(range);
    }

    /*
     * getElement(double[]): a method with the designated proportional probabilities.
     */
    public static int getElement(double[] weightList) {
        double range = 0;
        // Set the range up.
        for (int i = 0; i < weightList.length; i++) {
            range = range + weightList[i];
        }

        // Draws in [0, 1) and scales each weight by the total, so weights need not sum to 1. With
        // weights 1, 3 the bands are [0, 0.25) and [0.25, 1).
        double nextRandom = random.nextDouble();
        log.debug("Random selection: Range = {}, Random number = {}", range, nextRandom);

        // Return the index of the selected element
        double currentRange = 0;
        for (int i = 0; i < weightList.length; i++) {
            if (nextRandom >= currentRange && nextRandom < currentRange + weightList[i] / range) {
                return i;
            }
            currentRange += weightList[i] / range;
        }

        // Reached when no band catches the draw, for example when all weights are zero or rounding
        // leaves a gap below 1. Callers pass -1 straight to sortCompList.
        return -1;
    }

    /*
     * getAllElements(int): select all elements
     */
    public static int[] getAllElements(int range) {
        return getElements(range, range);
    }

    /*
     * getElements(int): select a random number of elements out of the range at random.
     */
    public static int[] getElements(int range) {
        // The count comes from getElement(range), so it is 0 to range-1 and never includes every
        // element. Range 0 throws.
        return getElements(getElement(range), range);
    }

    /*
     * getElements(int, int): select the designated number of elements out of the range at random.
     */
    public static int[] getElements(int numElements, int range) {
        // Drawing without replacement from a shrinking pool means no index repeats.
        ArrayList<Integer> temp = new ArrayList<Integer>(range);
        int[] selectedIndex = new int[numElements];
        int rangeLeft = range;

        for (int i = 0; i < range; i++) {
            temp.add(new Integer(i));
        }

        for (int i = 0; i < numElements; i++) {
            // numElements above range fails here once rangeLeft reaches zero.
            int index = random.nextInt(rangeLeft);
            selectedIndex[i] = temp.get(index);
            temp.remove(index);
            rangeLeft--;
        }

        return selectedIndex;
    }
}
