package com.obmerex.shuffle.upgrade.function.load;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a class file only as far as this_class to get the fully qualified name, without loading
 * the class.
 */
public class ClassAnalyzer {
	
	public ClassAnalyzer (){}
	/**
	 * 获取class文件名称
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public static String analyzeClass(String fileName) throws Exception {
		DataInputStream input = null;
		String className = "";
		// The stream is opened outside the try, so a missing file throws before there is anything
		// to close.
		input = new DataInputStream(new BufferedInputStream(new FileInputStream( fileName )));
		try {
			className = analyze( input );
		} finally {
			input.close();
		}
		return className;
	}

	/**
	 * 解析
	 * @param input
	 * @return
	 * @throws IOException
	 */
	private static String analyze(DataInputStream input) throws IOException {
		// Keyed by constant pool index. Entries must be stored under their real indices, because
		// this_class refers to them by number.
		Map<Short, ConstantItem> temp = new HashMap<Short, ConstantItem>();
		String className = null;
		// magic
		int magic = u4( input );
		if( magic != 0xcafebabe ) {
			throw new RuntimeException( "无效的class文件！" );
		}
		// minor
		u2( input );
		// major
		u2( input );
		// constant_pool_count
		short const_pool_count = u2( input );
		// Pool indices start at 1 and stop before the count.
		for( short i = 1; i < const_pool_count; i++ ) {
			ConstantItem constant = analyzeConstant( input, i );
			temp.put( i, constant );
			// long and double constants take up two slots in the pool
			if( constant.tag == 5 || constant.tag == 6 ) {
				// Skips the phantom second slot, so the following entries keep their correct
				// indices.
				i++;
			}
		}
		// access_flags
		u2( input );
		// this_class
		short this_class_index = u2( input );
		// this_class points at a CONSTANT_Class, whose value points at a Utf8 internal name, e.g.
		// "com/obmerex/Foo" becomes "com.obmerex.Foo". If the tag is not 7, the result is null.
		ConstantItem item = temp.get( this_class_index );
		if( item.tag == 7 ) {
			Short classIndex = (Short)item.value;
			ConstantItem item2 = temp.get( classIndex );
			className = (String)item2.value;
			className = className.replace( "/", "." );
		}
		return className;
	}
	
	/**
	 * 2个字节
	 * @param input
	 * @return
	 * @throws IOException
	 */
	private static Short u2(DataInputStream input) throws IOException {
		// readShort is signed: values above 32767 come back negative.
		return input.readShort();
	}
	
	/**
	 * 4个字节
	 * @param input
	 * @return
	 * @throws IOException
	 */
	private static int u4(DataInputStream input) throws IOException {
		return input.readInt();
	}
	
	/**
	 * 8个字节
	 * @param input
	 * @return
	 * @throws IOException
	 */
	private static long u8(DataInputStream input) throws IOException {
		return input.readLong();
	}

	
	/**
	 * 解析常量
	 * @param input
	 * @param index
	 * @return
	 * @throws IOException
	 */
	public static ConstantItem analyzeConstant(DataInputStream input, int index)
			throws IOException {
		ConstantItem item = new ConstantItem();
		// tag
		byte tag = input.readByte();
		item.tag = tag;
		switch( tag ) {
			// CONSTANT_Class
			case 7: {
				short n16 = u2( input );
				{ // name_index
					item.value = n16;
				}
				break;
			}
			// CONSTANT_Fieldref
			case 9: {
				short n16 = u2( input );
				{
					// class_index
				}
				// For ref entries the class_index is read and dropped; only the second index is
				// kept.
				n16 = u2( input );
				{ // name_and_type_index
					item.value = n16;
				}
				break;
			}
			// CONSTANT_Methodref
			case 10: {
				short n16 = u2( input );
				{
					// class_index
				}
				n16 = u2( input );
				{ // name_and_type_index
					item.value = n16;
				}
				break;
			}
			// CONSTANT_InterfaceMethodref
			case 11: {
				short n16 = u2( input );
				{
					// class_index
				}
				n16 = u2( input );
				{
					// name_and_type_index
					item.value = n16;
				}
				break;
			}
			// CONSTANT_String
			case 8: {
				short n16 = u2( input );
				{
					// string_index
					item.value = n16;
				}
				break;
			}
			// CONSTANT_Integer
			case 3: {
				int n32 = u4( input );
				{
					item.value = n32;
				}
				break;
			}
			// CONSTANT_Float
			case 4: {
				float f = u4( input );
				{
					item.value = f;
				}
				break;
			}
			// CONSTANT_Long
			case 5: {
				long n64 = u8( input );
				{
					item.value = n64;
				}
				break;
			}
			// CONSTANT_Double
			case 6: {
				double d = u8( input );
				{
					item.value = d;
				}
				break;
			}
			// CONSTANT_NameAndType
			case 12: {
				short n16 = u2( input );
				{
					// name_index
				}
				n16 = u2( input );
				{
					// descriptor_index
					item.value = n16;
				}
				break;
			}
			// CONSTANT_Utf8
			case 1: {
				short n16 = u2( input );
				byte[] buffer = new byte[n16 & 0xFFFF];
				input.readFully( buffer );
				{
					// Decoded with the platform default charset; pure ASCII names come out
					// unchanged.
					item.value = new String( buffer );
				}
				break;
			}
			// CONSTANT_MethodHandle
			case 15: {
				// reference_kind
				input.readByte();
				short n16 = u2( input );
				{
					// reference_index
					item.value = n16;
				}
				break;
			}
			// CONSTANT_MethodType, CONSTANT_Module, CONSTANT_Package
			case 16:
			case 19:
			case 20: {
				short n16 = u2( input );
				{
					// descriptor_index / name_index
					item.value = n16;
				}
				break;
			}
			// CONSTANT_Dynamic, CONSTANT_InvokeDynamic
			case 17:
			case 18: {
				short n16 = u2( input );
				{
					// bootstrap_method_attr_index
				}
				n16 = u2( input );
				{
					// name_and_type_index
					item.value = n16;
				}
				break;
			}
			default:
				throw new RuntimeException( "Invalid constant pool flag: " + tag );
		}
		return item;
	}
}
