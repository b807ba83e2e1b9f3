/*
 * Wraps a boolean array so IO can write it under the boolean-array tag; the reference is stored,
 * not copied.
 */
package com.obtario.ItemList;

public class BooleanArray {
    private boolean[] values;

    // 构造函数
    public BooleanArray(boolean[] values) {
        this.values = values;  
    }

    // 获取数组值的方法
    public boolean[] getValues() {
        return values;
    }
}
