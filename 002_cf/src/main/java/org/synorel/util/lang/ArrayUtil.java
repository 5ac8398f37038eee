package org.synorel.util.lang;

import java.lang.reflect.Array;

/**
 * Copy-on-change helpers for object arrays. Each returns a new array of the same component type,
 * so the result can be cast back to the caller's array type.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** A copy with the element appended. */
    public static Object[] add(Object[] array, Object element) {
        Object[] result = newArray(array, array.length + 1);
        System.arraycopy(array, 0, result, 0, array.length);
        result[array.length] = element;
        return result;
    }

    /** A copy without the first element equal to the given one; the same array if none is. */
    public static Object[] remove(Object[] array, Object element) {
        for (int i = 0; i < array.length; i++) {
            if (element == null ? array[i] == null : element.equals(array[i])) {
                return remove(array, i);
            }
        }
        return array;
    }

    /** A copy without the element at the index. */
    public static Object[] remove(Object[] array, int index) {
        Object[] result = newArray(array, array.length - 1);
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    /** The elements of both arrays in one, typed as the first. */
    public static Object[] concat(Object[] first, Object[] second) {
        Object[] result = newArray(first, first.length + second.length);
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    private static Object[] newArray(Object[] like, int length) {
        return (Object[]) Array.newInstance(like.getClass().getComponentType(), length);
    }
}
