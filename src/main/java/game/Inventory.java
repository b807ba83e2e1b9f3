/*
 * Holds stacks of items as two parallel Vectors, itemIds and itemCounts, where the same index in
 * both is one stack. It also has a fixed array of slots, each holding an item id and a set flag.
 * addItem fills the newest stack of an id up to MAX_STACK and opens new stacks for the rest.
 * removeItem and removeAt take from a single stack and drop it once it empties. save and load turn
 * the whole state into a flat int array and back.
 */
package game;

import java.util.Vector;

public class Inventory {
	final int MAX_STACK = 99;
	Vector itemIds = null;
	Vector itemCounts = null;
	/**
	 * -1 marks an empty slot; slotFlags records whether setSlot filled it.
	 */
	int[] slotItems = null;
	boolean[] slotFlags = null;

	/**
	 * num fixes the slot count for the object's life; load writes into these arrays and never
	 * resizes them.
	 */
	public Inventory(int num) {
		itemIds = new Vector();
		itemCounts = new Vector();

		slotItems = new int[num];
		slotFlags = new boolean[slotItems.length];
		for (int index=0; index<slotItems.length; index++) {
			slotItems[index] = -1;
			slotFlags[index] = false;
		}
	}

	public int getItemId(int index) {
		return ((Integer)itemIds.elementAt(index)).intValue();
	}

	public int getItemCount(int index) {
		return ((Integer)itemCounts.elementAt(index)).intValue();
	}

	/**
	 * Only the first stack with that id is read, so counts in later stacks made by overflow are
	 * not included. An absent id gives 0.
	 */
	public int getCountOf(int itemId) {
        int count = 0;
        if(itemIds.size() != 0 && itemIds.contains(new Integer(itemId))) {
        	int index = itemIds.indexOf(new Integer(itemId));
			count = ((Integer)itemCounts.elementAt(index)).intValue();
        }
		return count;
	}

    /**
     * Only the upper bound is checked, so a negative slot throws ArrayIndexOutOfBoundsException.
     */
    public void clearSlot(int slot) {
		if (slot < slotItems.length) {
			slotItems[slot] = -1;
			slotFlags[slot] = false;
		}
	}

    /**
     * A slot at or past the end reads as unset.
     */
    public boolean isSlotSet(int slot) {
		if (slot >= slotItems.length) {
			return false;
		}
		return slotFlags[slot];
	}

    public int getSlotItem(int slot) {
		if (slot >= slotItems.length) {
			return -1;
		}
		return slotItems[slot];
	}

	/**
	 * Reads the layout that save writes: the last four ints give how many ids, counts, slot items
	 * and flags come before them, in that order. Stacks are replaced, but slots are overwritten in
	 * place, so slotsNum and flagsNum must not exceed this inventory's slot count. A flag is set
	 * only when its int is exactly 1.
	 */
	public void load(int[] intArray) {
		int length = intArray.length;
		int vIdNum = intArray[length-4];
		int vCountNum = intArray[length-3];
		int slotsNum = intArray[length-2];
		int flagsNum = intArray[length-1];

		itemIds.removeAllElements();
		itemCounts.removeAllElements();

		for (int index = 0; index < vIdNum; index++) {
			itemIds.addElement(new Integer(intArray[index]));
		}

		for (int index=vIdNum; index<vIdNum+vCountNum; index++) {
			itemCounts.addElement(new Integer(intArray[index]));
		}

		for (int index=vIdNum+vCountNum; index<vIdNum+vCountNum+slotsNum; index++) {
			slotItems[index-vIdNum-vCountNum] = intArray[index];
		}

		for (int index=vIdNum+vCountNum+slotsNum; index<vIdNum+vCountNum+slotsNum+flagsNum; index++) {
			slotFlags[index-vIdNum-vCountNum-slotsNum] = (intArray[index] == 1)?true:false;
		}
	}
	public int size() {
		return itemIds.size();
	}

	/**
	 * Layout example: two stacks and three slots give two ids, two counts, three slot items, three
	 * flags as 1 or 0, then 2, 2, 3, 3, fourteen ints in all. Any exception is logged and null is
	 * returned.
	 */
	public int[] save() {
		int vIdNum = itemIds.size();
		int vCountNum = itemCounts.size();
		int slotsNum = slotItems.length;
		int flagsNum = slotFlags.length;

		int length = vIdNum + vCountNum + slotsNum + flagsNum;
		int[] intArray = new int[length+4]; //vIdNum, vCountNum, slotNum, flagsNum
		try {
			for (int index = 0; index < vIdNum; index++) {
				intArray[index] = ((Integer)itemIds.elementAt(index)).intValue();
			}

			for (int index=vIdNum; index<vIdNum+vCountNum; index++) {
				// Counts start after the ids, so the index is shifted back by the number of ids.
				intArray[index] = ((Integer)itemCounts.elementAt(index-itemIds.size())).intValue();
			}

			for (int index=vIdNum+vCountNum; index<vIdNum+vCountNum+slotsNum; index++) {
				intArray[index] = slotItems[index-vIdNum-vCountNum];
			}

			for (int index=vIdNum+vCountNum+slotsNum; index<length; index++) {
				intArray[index] = slotFlags[index-vIdNum-vCountNum-slotsNum]?1:0;
			}

			intArray[length] = vIdNum;
			intArray[length+1] = vCountNum;
			intArray[length+2] = slotsNum;
			intArray[length+3] = flagsNum;
		} catch (Exception ex) {
			GameUtil.log(ex.getMessage());
			intArray = null;
		}
		return intArray;
	}

	/**
	 * Empties the stacks only; slots are untouched, and the result is false in every case.
	 */
	public boolean clearAll() {
        if(itemIds.size() != 0) {
            itemIds.removeAllElements();
            itemCounts.removeAllElements();
        }
        return false;
	}

    /**
     * index must name an existing stack. When num is at least the stack's count, the whole stack
     * goes and any excess is not taken from other stacks. Returns true whenever any stack exists.
     */
    public boolean removeAt(int index, int num) {
        boolean isRemoved = false;

        if(itemIds.size() != 0) {
            int count = ((Integer)itemCounts.elementAt(index)).intValue();
            if(count - num > 0) {
                itemCounts.setElementAt(new Integer(count - num), index);
            }else {
                itemIds.removeElementAt(index);
                itemCounts.removeElementAt(index);
            }
            isRemoved = true;
        }
        return isRemoved;
    }

	/**
	 * Works on the first stack of that id and returns false when the id is absent.
	 */
	public boolean removeItem(int itemId, int num) {
		boolean isRemoved = false;

        if(itemIds.size() != 0) {
            if(itemIds.contains(new Integer(itemId))) {
                int index = itemIds.indexOf(new Integer(itemId));
                int count = ((Integer)itemCounts.elementAt(index)).intValue();
                if(count - num > 0) {
                    itemCounts.setElementAt(new Integer(count - num), index);
                }else {
                    itemIds.removeElementAt(index);
                    itemCounts.removeElementAt(index);
                }
                isRemoved = true;
            }
        }
        return isRemoved;
	}

	/**
	 * A new id starts as a zero-count stack, and the recursive call then finds that stack and adds
	 * num to it.
	 */
	public void addItem(int itemId, int num) {
        GameUtil.log("add item: "+itemId+" num:"+num);

        if(itemIds.size() != 0) {
            if(itemIds.contains(new Integer(itemId))) {
                // lastIndexOf picks the newest stack, which is the one overflow fills.
                int index = itemIds.lastIndexOf(new Integer(itemId));
                int count = ((Integer)itemCounts.elementAt(index)).intValue();
                // Overflow past MAX_STACK opens a new stack: 95 plus 10 leaves 99 and adds a stack
                // of 6.
                // The rest is added to the new stack in turn, so no stack holds more than MAX_STACK.
                if(count + num <= MAX_STACK) {
                    itemCounts.setElementAt(new Integer(count + num), index);
                }else {
                    itemCounts.setElementAt(new Integer(MAX_STACK), index);
                    itemIds.addElement(new Integer(itemId));
                    itemCounts.addElement(new Integer(0));
                    addItem(itemId, count + num - MAX_STACK);
                }

            }else {
                itemIds.addElement(new Integer(itemId));
			    itemCounts.addElement(new Integer(0));
			    addItem(itemId, num);
            }
        }else {
            itemIds.addElement(new Integer(itemId));
            itemCounts.addElement(new Integer(0));
            addItem(itemId, num);
        }
	}

    /**
     * Uses the same upper-bound-only check as clearSlot.
     */
    public void setSlot(int itemId, int slot) {
        if (slot < slotItems.length) {
			slotItems[slot] = itemId;
			slotFlags[slot] = true;
		}
	}
}
