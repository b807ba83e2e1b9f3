package com.obtario.ItemList;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * String-keyed values backed by a Hashtable, so null keys or values throw. count is a separate
 * number carried through IO and is independent of getSize().
 */
public class ItemList{

	private int count;

	private Hashtable items = new Hashtable();

	public ItemList(){}

	public ItemList(final int count){
		this();
		this.count = count;
	}

	public void putInt(String title, int val){
		items.put(title, new Integer(val));
	}

	/**
	 * Only value types IO knows can be packed.
	 */
	public void put(String title, Object obj){
		items.put(title, obj);
	}

	public void putBoolean(String title, boolean b){
		items.put(title, new Boolean(b));
	}

	public void putIntArray(String title, int[] array){
		items.put(title, new Array(array));
	}
	
	public void putBooleanArray(String title, boolean[] array) {
        items.put(title, new BooleanArray(array));
    }
	
	public void put2IntArray(String title, int[][] array){
		items.put(title, new D_Array(array));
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
	 * The typed getters cast. A wrong type throws ClassCastException, and a missing key throws
	 * NullPointerException.
	 */
	public boolean getBoolean(String title){
		return ((Boolean) items.get(title)).booleanValue();
	}
	
	public void clear(){
		items.clear();
	}
	
	 /**
	  * Returns the stored array itself, so changes to it show in this list.
	  */
	 public boolean[] getBooleanArray(String title) {
	        return ((BooleanArray) items.get(title)).getValues();
	    }
	
	public byte[] getBytes(String title){
	  return(byte[]) items.get(title);
	}
	
	/**
	 * Number of stored entries, not count.
	 */
	public int getSize(){
		return this.items.size();
	}

	/**
	 * A missing key gives null here, as in getBytes, getDate, get and getVector.
	 */
	public String getString(String title){
		return(String) items.get(title);
	}
	
	public int[][] getIntArray2D(String title){
		return (int[][]) ((D_Array) items.get(title)).getValues();
	}
	
	public int[] getIntArray(String title){
		return ((Array) items.get(title)).getValues();
	}

	public Date getDate(String title){
		return(Date) items.get(title);
	}

	public int getInt(String title){
		return ((Integer) items.get(title)).intValue();
	}
	
	public long getLong(String title){
		return ((Long) items.get(title)).longValue();
	}
	
	public short getShort(String title){
		return ((Short) items.get(title)).shortValue();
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
