/*
 * Reads a compiled class file just far enough to find the fully qualified name of the class it
 * defines. analyzeClass opens the file and hands the stream to analyze, closing it even when
 * parsing throws. analyze checks the magic number, skips the version fields, and decodes every
 * constant pool entry through analyzeConstant into a map keyed by pool index. It then follows the
 * this_class index to a class entry, and from there to the name string, converting slashes to
 * dots.
 */
package com.obmerex.shuffle.upgrade.function.load;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ClassAnalyzer {
	
	/**
	 * The result is whatever analyze returns, so it can be null when the this_class entry is not
	 * tag 7.
	 */
	public static String analyzeClass(File file) throws Exception {
		DataInputStream input = null;
		String className = "";
		
		input = new DataInputStream ( new BufferedInputStream ( new FileInputStream (file) ) );
		
		try {
			className = analyze(input);
		} finally {
			input.close();
		}
		return className;
	}
	
	private static String analyze(DataInputStream input) throws IOException {
		Map<Short, ConstantItem> temp = new HashMap<Short, ConstantItem>();
		int magic; //魔数，class文件的标志
		String className = null;
		magic = u4(input); //u4代表长度为4的数据类型（占4个字节），下同。
		if (magic != 0xcafebabe) {
			throw new RuntimeException("无效的class文件！");
		}
		
		u2(input); //副版本号
		u2(input); //主版本号
	
		short const_pool_count;
		const_pool_count = u2(input);
		// Pool indices start at 1, and the count is one more than the number of slots, so the loop
		// stops before const_pool_count.
		for (short i = 1; i < const_pool_count; i++) {
			ConstantItem constant = analyzeConstant(input, i);
			temp.put(i, constant);
			//long和double常量占用常量池中的两个位置
			if (constant.tag == 5 || constant.tag == 6) {
				i++;
			}
		}
		u2(input); //access flag，类访问控制权限
		// The this_class index points at a tag-7 entry whose stored value is the index of the name
		// string, so two lookups in the map are needed.
		short this_class_index = u2(input);
		ConstantItem item = temp.get(this_class_index);
		
		if (item.tag == 7) {
			Short classIndex = (Short) item.value;
			ConstantItem item2 = temp.get(classIndex);
			className = (String) item2.value;
			// Internal names use slashes, so "com/example/Foo" becomes "com.example.Foo".
			className = className.replace("/", ".");
		}
		return className;
	}
	
	private static Short u2(DataInputStream input) throws IOException {
		return input.readShort();
	}
	
	private static int u4(DataInputStream input) throws IOException {
		return input.readInt();
	}
	
	private static long u8(DataInputStream input) throws IOException {
		return input.readLong();
	}
	

	public static ConstantItem analyzeConstant(DataInputStream input,
			int index) throws IOException {
		ConstantItem item = new ConstantItem();
		byte tag = input.readByte();
		item.tag = tag;
		switch (tag) {
			case 1:
				short length = u2(input);
				// Masking with 0xFFFF treats the u2 length as unsigned: a raw short of -32768
				// becomes an array of 32768 bytes instead of a negative size.
				byte[] buffer = new byte[length & 0xFFFF];
				input.readFully(buffer);
				item.value =  new String(buffer);
				break;
			case 3:
				int intValue = u4(input);
				item.value = intValue;
				break;
			case 4:
				float floatValue = u4(input);
				item.value = floatValue;
				break;
			case 5:
				long longValue = u8(input);
				item.value = longValue;
				break;
			case 6:
				double doubleValue = u8(input);
				item.value = doubleValue;
				break;
			case 7:
				short index16 = u2(input);
				item.value = index16;
				break;
			case 8:
			case 16:
				index16 = u2(input);
				item.value = index16;
				break;
			// These entries carry two u2 indices; both are read to keep the stream aligned, but
			// only the second is kept as the value.
			case 9:
			case 10:
			case 11:
			case 12:
			case 17:
			case 18:
				index16 = u2(input);
				index16 = u2(input);
				item.value = index16;
				break;
			// A method handle entry is one reference-kind byte followed by a u2 index.
			case 15:
				input.readByte(); // reference kind
				index16 = u2(input);
				item.value = index16;
				break;
			// Any unrecognized tag aborts the whole parse, because the size of the entry, and so
			// the position of the next one, is unknown.
			default:
				throw new RuntimeException("Invalid constant pool flag: " + tag);
		}
		return item;
	}
	
}
