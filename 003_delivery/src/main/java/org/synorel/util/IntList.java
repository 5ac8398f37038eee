package org.synorel.util;

import java.util.Arrays;

/**
 * Growable list of primitive ints, without boxing.
 */
public class IntList {

    private int[] values;
    private int size;

    /**
     * @param initialCapacity the number of values held before the list has to grow
     */
    public IntList(int initialCapacity) {
        values = new int[initialCapacity];
    }

    public int size() {
        return size;
    }

    /**
     * @param index position in the list, 0 to size() - 1
     * @return the value at that position
     */
    public int get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
        return values[index];
    }

    public void add(int value) {
        if (size == values.length) {
            values = Arrays.copyOf(values, Math.max(1, size * 2));
        }
        values[size++] = value;
    }

    public boolean contains(int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the value unless the list already holds it.
     *
     * @return true if the value was added
     */
    public boolean addUnique(int value) {
        if (contains(value)) {
            return false;
        }
        add(value);
        return true;
    }
}
