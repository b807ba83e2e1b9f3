/*
 * Wraps an int array so IO can tag it as a one-dimensional int array.
 */
package com.obtario.ItemList;

public class Array {

    private int[] values;

    public Array(int[] values) {
        this.values = values;
    }

    public int[] getValues() {
        return values;
    }
}
