/*
 * Holds values of mixed types under String keys in a Hashtable, alongside a separate count that IO
 * writes as the packed header and restores when parsing. The typed put methods wrap arrays in
 * Array, D_Array and BooleanArray so IO can tag them. The typed getters cast the stored object
 * back and throw ClassCastException when the types do not match.
 */
package com.obtario.ItemList;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ItemList{

	/**
	 * This value is set only by the constructor or setCount and is never derived from items, so it
	 * can differ from getSize.
	 */
	private int count;

	private Hashtable items = new Hashtable();

	public ItemList(){}

	public ItemList(final int count){
		this();
		this.count = count;
	}

	public void putInt(String key, int val){
		items.put(key, new Integer(val));
	}

	/**
	 * Hashtable rejects null keys and values, so a null obj throws NullPointerException; putting
	 * an existing key replaces its value.
	 */
	public void put(String key, Object obj){
		items.put(key, obj);
	}

	public void putBoolean(String key, boolean b){
		items.put(key, new Boolean(b));
	}

	public void putIntArray(String key, int[] array){
		items.put(key, new Array(array));
	}
	
	public void putBooleanArray(String key, boolean[] array) {
        items.put(key, new BooleanArray(array));
    }
	
	public void put2IntArray(String key, int[][] array){
		items.put(key, new D_Array(array));
	}
	
	public void setCount(int count){
		this.count = count;
	}

	public int getCount(){
		return this.count;
	}

	public Enumeration keys(){
		return items.keys();
	}
	
	/**
	 * For a missing key, items.get returns null, so this getter and the other primitive and array
	 * getters throw NullPointerException, whereas getString, getDate, getBytes, getVector and get
	 * return null.
	 */
	public boolean getBoolean(String key){
		return ((Boolean) items.get(key)).booleanValue();
	}
	
	public void clear(){
		items.clear();
	}
	
	 public boolean[] getBooleanArray(String key) {
	        return ((BooleanArray) items.get(key)).getValues();
	    }
	
	public byte[] getBytes(String key){
	  return(byte[]) items.get(key);
	}
	
	public int getSize(){
		return this.items.size();
	}

	public String getString(String key){
		return(String) items.get(key);
	}
	
	public int[][] getIntArray2D(String key){
		return ((D_Array) items.get(key)).getValues();
	}
	
	public int[] getIntArray(String key){
		return ((Array) items.get(key)).getValues();
	}

	public Date getDate(String key){
		return(Date) items.get(key);
	}

	public int getInt(String key){
		return ((Integer) items.get(key)).intValue();
	}
	
	public long getLong(String key){
		return ((Long) items.get(key)).longValue();
	}
	
	public short getShort(String key){
		return ((Short) items.get(key)).shortValue();
	}
    public Object get(String key){
    	return items.get(key);
    }
    public Vector getVector(String key){
    	return (Vector)items.get(key);
    }

	@Override
	public String toString(){
		return items.toString();
	}
}
