/*
 * Wraps a two-dimensional int array, whose rows may differ in length, for tagged packing by IO.
 */
package com.obtario.ItemList;

public class D_Array {

    private int[][] values;

    public D_Array(int[][] values) {
        this.values = values;
    }

    public int[][] getValues() {
        return values;
    }
}
