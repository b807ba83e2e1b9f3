/*
 * Converts ItemList maps to and from a tagged binary layout, and unpacks images stored in such
 * maps. The layout is an int count, then for each entry a UTF key, a one-byte type tag and its
 * payload, and finally END_MARKER written as a key. packToByteArray writes this layout and
 * parseData reads it back, recursing for Vector entries whose elements are whole nested lists.
 * loadItemList reads a named resource fully into bytes before calling parseData, and
 * loadAllImageFromPacket builds on loadItemList. Failures are caught and logged instead of thrown,
 * so callers must expect null or partly filled results.
 */
package com.obtario.ItemList;

import javax.microedition.lcdui.Image;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

public class IO {
	/**
	 * Type tags are written before each payload; packToByteArray and parseData must map each type
	 * to the same value, because stored data is read back by these numbers.
	 */
	private static final byte TYPE_INT = 1;
	private static final byte TYPE_STRING = 2;
	private static final byte TYPE_INT_ARRAY = 3;
	private static final byte TYPE_INT_ARRAY_2D = 4;
	private static final byte TYPE_BYTE_ARRAY = 5;
	private static final byte TYPE_DATE = 6;
	private static final byte TYPE_BOOLEAN = 7;
	private static final byte TYPE_VECTOR = 8;
	private static final byte TYPE_SHORT = 9;
	private static final byte TYPE_LONG = 10;
	private static final byte TYPE_BOOLEAN_ARRAY = 11; // 定义布尔数组类型
	
	//文件结束标志
	private static final String END_MARKER = "*_E_O_F_*";
	
	public static final byte DATA_TYPE_INT = 1;
	public static final byte DATA_TYPE_STRING = 2;
	public static final byte DATA_TYPE_INT_ARRAY = 3;
	public static final byte DATA_TYPE_INT_ARRAY_2D = 4;

	public static byte currentType;

	/**
	 * Decodes image bytes from png[offset, offset+size); any exception from decoding is swallowed
	 * and null is returned, which callers check.
	 */
	public static Image createImage(byte[] png, int offset, int size){
		log("IO.createImageWithData(byte[], int, int):");
		Image image = null;
		try{
			image = Image.createImage(png, offset, size);
		}catch(Exception e){
		}
		return image;
	}
	// 加载key值读入
	public static ItemList loadItemList(String keyname){
		ItemList retVal = null;
		DataInputStream inputStream = null;
		InputStream inputByteStream = null;
		log("IO.loadItemList(String):" + keyname);
		try{
			inputByteStream = MIDPHelper.d("a".getClass(), keyname);
			inputStream = new DataInputStream(inputByteStream);
			// Read to the end of the stream: available() and one read may both stop short of it.
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while((n = inputStream.read(buf)) != -1){
				bao.write(buf, 0, n);
			}
			byte[] data = bao.toByteArray();
			// parseData returns a list even when parsing fails, so retVal stays null only when
			// opening or reading the stream throws.
			retVal = parseData(data);
		}catch(Exception e){
			log("loadItemList error!!!");
		}finally{
			// The raw stream and its wrapper are closed separately, each in its own guard, so one
			// failing close does not skip the other.
			if(inputByteStream != null){
				try{
					inputByteStream.close();
				}catch(Exception e){}
			}
			if(inputStream != null){
				try{
					inputStream.close();
				}catch(Exception e){}
			}
		}
		return retVal;
	}

	/**
	 * Reads the header count into a new list, then loops reading a key, a type tag and the tagged
	 * payload until the key read equals END_MARKER; the header count does not bound the loop. A
	 * stored key equal to END_MARKER would end parsing at that entry, so keys must differ from it.
	 * On an exception the list built so far is returned, not null.
	 */
	public static ItemList parseData(byte[] data){
		ByteArrayInputStream bai = null;
		DataInputStream dis = null;
		ItemList il = null;
		String name = null;

		try{
			log("IO.parseData(byte[] data)");
			bai = new ByteArrayInputStream(data);
			dis = new DataInputStream(bai);
			
			il = new ItemList();

			// The count is kept exactly as stored and is independent of how many entries follow;
			// ItemList.getSize gives the entry count.
			il.setCount(dis.readInt());
			name = dis.readUTF();
			while(!name.equals(END_MARKER)){       //"*_E_O_F_*"
			    
			    
				switch(dis.readByte()){
					case TYPE_BOOLEAN:
						il.put(name, new Boolean(dis.readBoolean()));
						break;				    
					case TYPE_INT:		    
						il.put(name, new Integer(dis.readInt()));
						break;
					case TYPE_STRING:
						il.put(name, dis.readUTF());
						break;
					case TYPE_INT_ARRAY:
						// Arrays are stored as an int length followed by that many elements; a
						// zero length yields an empty array, and a negative one makes the
						// allocation throw, which ends parsing through the catch.
						int len = dis.readInt();
						int[] intArray = new int[len];
						for(int i = 0; i < len; i++){
							intArray[i] = dis.readInt();
						}
						il.put(name, new Array(intArray));
						break;
					case TYPE_INT_ARRAY_2D:
						len = dis.readInt();
						// Each row is read with its own length, so two-dimensional arrays with
						// rows of different lengths keep their shape.
						int[][] intArray2D = new int[len][];
						int len2;
						for(int i = 0; i < len; i++){
							len2 = dis.readInt();
							intArray2D[i] = new int[len2];
							for(int j = 0; j < len2; j++){
								intArray2D[i][j] = dis.readInt();
							}
						}
						il.put(name, new D_Array(intArray2D));
						break;
					case TYPE_BYTE_ARRAY:
						len = dis.readInt();
						byte[] b = new byte[len];
						for(int i = 0; i < len; i++)
							b[i] = dis.readByte();
						il.put(name, b);
						break;
					case TYPE_DATE:
						il.put(name, new Date(dis.readLong()));
						break;
					case TYPE_VECTOR:
						// Each vector element is a length-prefixed block holding a whole packed
						// ItemList, which is parsed by a recursive call; res is sized from that
						// prefix.
						len = dis.readInt();
						Vector v = new Vector();
						for(int i = 0; i < len; i++){
							len2 = dis.readInt();
							byte[] res = new byte[len2];
							dis.read(res);
							v.addElement(parseData(res));
						}
						il.put(name, v);
						break;
					case TYPE_SHORT:
						il.put(name, new Short(dis.readShort()));
						break;
					case TYPE_LONG:
						il.put(name, new Long(dis.readLong()));
						break;
					case TYPE_BOOLEAN_ARRAY:
                        len = dis.readInt();
                        boolean[] boolArray = new boolean[len];
                        for (int i = 0; i < len; i++) {
                            boolArray[i] = dis.readBoolean();
                        }
                        il.put(name, new BooleanArray(boolArray));
                        break;																				
					default:
						log("Unknown data type !!!" + name);
				}

				// The next key is read after each payload; reaching the end of the data without
				// END_MARKER throws EOFException, which the catch logs.
				name = dis.readUTF();

			}
			
		}catch(Exception e){
			log("parseData err " + name + e.toString());
		}finally{
			if(dis != null){
				try{
					dis.close();
				}catch(Exception e){}
			}
			if(bai != null){
				try{
					bai.close();
				}catch(Exception e){}
			}
		}      
		System.gc();
		return il;
	}

	/**
	 * These debug helpers produce output only when debug is set, passing each value through log.
	 */
	public static void printInt(final int i){
		if(debug)
			log(i + "");
	}

	public static void printVector(final Vector v){
		if(debug){
			log("Util.printVect(Vector):");
			for(int i = 0; i < v.size(); i++){
				log(i + ": " + v.elementAt(i));
			}
		}
	}

	public static void printIntArray(final int[] array){
		if(debug){
			log("Util.printIntArray(int[]):");
			for(int i = 0; i < array.length; i++){
				log("[" + i + "]:" + array[i] + " ");
			}
			log("");
		}
	}

	public static void print2IntArray(final int[][] array){
		if(debug){
			log("Util.print2IntArray(int[][]):");
			for(int i = 0; i < array.length; i++){
				for(int j = 0; j < array[i].length; j++){
					log("[" + i + "," + j + "]:" + array[i][j] + " ");
				}
				log("");
			}
		}
	}
	
	/**
	 * Writes the header count from getCount, then each entry in the order the Hashtable enumerates
	 * its keys, choosing the tag by the value's runtime class, and ends with END_MARKER. Example:
	 * count 2 and one entry "a" mapped to Integer 5 give 4 bytes of count, 3 for the UTF key, 1
	 * for the tag, 4 for the int and 11 for the marker, 23 bytes in all. Any exception leaves
	 * bytes null, so the whole result is lost, not just one entry.
	 */
	public static byte[] packToByteArray(ItemList il){
		byte[] bytes = null;
		DataOutputStream dos = null;
		ByteArrayOutputStream bao = null;
		String key = null;
		log("IO.packToByteArray(ItemList il)");
		try{
			bao = new ByteArrayOutputStream();
			dos = new DataOutputStream(bao);
			dos.writeInt(il.getCount());			//写入数量
			// Entry order follows Hashtable hashing, not insertion order; parseData reads entries
			// by key, so the order does not matter to it.
			Enumeration enu = il.keys();
			while(enu.hasMoreElements()){
				key = (String) enu.nextElement();
				dos.writeUTF(key);
				Object value = il.get(key);
				if(value instanceof Integer){						//integer
					dos.writeByte(TYPE_INT);
					dos.writeInt(((Integer) value).intValue());
				}else if(value instanceof String){					//string
					dos.writeByte(TYPE_STRING);
					dos.writeUTF((String) value);
				}else if(value instanceof Array){				//int array
					dos.writeByte(TYPE_INT_ARRAY);
					final int[] array = ((Array) value).getValues();
					dos.writeInt(array.length);
					for(int i = 0; i < array.length; i++){
						dos.writeInt(array[i]);
					}
				}else if(value instanceof D_Array){			//int array 2 dimension
					dos.writeByte(TYPE_INT_ARRAY_2D);
					final int[][] array2 = ((D_Array) value).getValues();
					dos.writeInt(array2.length);
					for(int i = 0; i < array2.length; i++){
						// Each row writes its own length, matching the per-row read in parseData.
						dos.writeInt(array2[i].length);
						for(int j = 0; j < array2[i].length; j++){
							dos.writeInt(array2[i][j]);
						}
					}
				}else if(value instanceof byte[]){					//byte array
					dos.writeByte(TYPE_BYTE_ARRAY);
					byte[] bs = (byte[]) value;
					dos.writeInt(bs.length);
					for(int i = 0; i < bs.length; i++)
						dos.writeByte(bs[i]);
				}else if(value instanceof Date){					//Date
					dos.writeByte(TYPE_DATE);
					dos.writeLong(((Date) value).getTime());
				}else if(value instanceof Boolean){					//Boolean
					dos.writeByte(TYPE_BOOLEAN);
					dos.writeBoolean(((Boolean) value).booleanValue());
				}else if(value instanceof Vector){					//Vector ItemList
					dos.writeByte(TYPE_VECTOR);
					Vector v = (Vector) value;
					dos.writeInt(v.size());
					for(int i = 0; i < v.size(); i++){
						// Vector elements must be ItemList objects; each is packed recursively and
						// written after its byte length so parseData can slice it out. Any other
						// element type throws ClassCastException, which makes the whole call
						// return null.
						byte[] res = packToByteArray((ItemList) v.elementAt(i));
						dos.writeInt(res.length);
						dos.write(res);
					}
				}else if(value instanceof Short){
					dos.writeByte(TYPE_SHORT);
					dos.writeShort(((Short) value).shortValue());
				}else if(value instanceof Long){
					dos.writeByte(TYPE_LONG);
					dos.writeLong(((Long) value).longValue());
				} else if (value instanceof BooleanArray) {
                    dos.writeByte(TYPE_BOOLEAN_ARRAY); 
                    boolean[] boolArray = ((BooleanArray) value).getValues();
                    dos.writeInt(boolArray.length);  // 写入数组长度
                    for (int i = 0; i < boolArray.length; i++) {
                        dos.writeBoolean(boolArray[i]);  // 写入每个布尔值
                    }
                }else{
					log("Unknown data type !!!" + key);
				}
			}
			// The marker is written in the key position so the reader's key loop stops there.
			dos.writeUTF(END_MARKER);					//结束
			bytes = bao.toByteArray();
		}catch(Exception e){
			log("packToByteArray err " + key + e.toString());
		}finally{
			if(dos != null){
				try{
					dos.close();
				}catch(Exception e){}
			}
			if(bao != null){
				try{
					bao.close();
				}catch(Exception e){}
			}
		}
		System.gc();
		return bytes;
	}
	
	private static Image loadFailedImage(byte[] data){
		log("IO.loadFailedImage(byte[]):");
		return createImage(data, 0, data.length);
	}
	
	/**
	 * 加载Png文件的Image
	 */
	public static Image[] loadAllImageFromPacket(String path){	//把md加载到 image[]数组里
		// The packet resource is loaded as an ItemList whose byte array is stored under the path's
		// base name, for example key "ui" for "/res/ui.md". Those bytes hold an image count, then
		// a length-prefixed block for each image, and each block is decoded in turn.
		Image[] imgList = null;
		DataInputStream dis = null;
		byte[] packetData=null;
		log("IO.loadAllImageFromPacket(String):" + path);
		try{
			ItemList il = loadItemList(path);
            log("name: " +IO.getFileName(path) );
			packetData = il.getBytes(getFileName(path));
			 dis = new DataInputStream(new ByteArrayInputStream(packetData));
			int count = dis.readInt();
			imgList = new Image[count];
			for(int i = 0; i < count; i++){
				
				int datalen = dis.readInt();
				byte[] imgData = new byte[datalen];
				dis.read(imgData);
				imgList[i] = createImage(imgData, 0, datalen);
				// A null from createImage leads to a second decode attempt through loadFailedImage
				// with the same bytes.
				if(imgList[i] == null){
					imgList[i] = loadFailedImage(imgData);  
				}
			}
		}catch(Exception e){
			log("loadAllImageFromPacket err");
		}finally{
			if(dis != null){
				try{
					dis.close();
				}catch(Exception e){
				}
			}
		}
		System.gc();
		// The result is null when loading fails before the array is created; if it fails later,
		// slots after the failure stay null.
		return imgList;
	}
	
	/**
	 * Cuts the name at its first '.' and then drops everything up to and including each '/', so
	 * "/res/ui.md" becomes "/res/ui", then "res/ui", then "ui". The name must contain a '.',
	 * otherwise substring gets an end index of -1 and throws.
	 */
	public static String getFileName(String name){
		log("IO.getFileName(String):" + name);
		String result = name.substring(0, name.indexOf("."));
		while(result.indexOf("/") != -1)
			result = result.substring(result.indexOf("/") + 1);
		return result;
	}
	private static boolean debug = false;

	public static void log(String log){
		if(debug)
			;
	}

}
