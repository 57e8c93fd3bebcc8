/*
 * Deploys and undeploys function files by copying them into subfolders of functions/target under
 * the shuffle path, chosen by file extension. A .class file is placed under classes/ at the
 * package path taken from its own constant pool via ClassAnalyzer. A .java file goes under java/
 * at the path that JavaAnalyzer reports, and a .jar goes flat into lib/ under its file name.
 * Removal deletes the deployed copy first and then the source file. Failures are logged rather
 * than thrown, except for removeJarFile, which catches nothing.
 */
package com.obmerex.shuffle.upgrade.function.load;

import com.obmerex.shuffle.common.PropertiesLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FunctionThermal {

	private static final Log log = LogFactory.getLog( FunctionThermal.class );

	/**
	 * 加载文件
	 * @param path 文件路径
	 */
	public static void loadFile(String path){
		// Endings are matched case-sensitively; anything else, such as ".JAR", is ignored without
		// a log entry.
		if(path.endsWith(".class")){
			loadClassFile(path);
		}else if(path.endsWith(".java")){
			loadJavaFile(path);
		}else if(path.endsWith(".jar")){
			loadJarFile(path);
		}
	}

	/**
	 * 卸载文件
	 * @param path 文件路径
	 */
	public static void removeFile(String path){
		if(path.endsWith(".class")){
			removeClassFile(path);
		}else if(path.endsWith(".java")){
			removeJavaFile(path);
		}else if(path.endsWith(".jar")){
			removeJarFile(path);
		}
	}

	/**
	 * 部署函数jar文件
	 */
	private static void loadJarFile( String fileName ) {
		if( log.isInfoEnabled() ) {
			log.info( "正在加载函数类文件" + fileName );
		}
		try {
			// With no separator in fileName, lastIndexOf gives -1 and the whole string becomes the
			// name; "dir/f.jar" with '/' gives "f.jar".
			String name = fileName.substring( fileName.lastIndexOf( File.separator ) + 1 );
			// getShufflepath is concatenated directly, so it must end with a separator; a jar of
			// the same name already in lib is overwritten.
			String dstPath = PropertiesLoader.getInstance().getShufflepath() + "functions" + File.separator + "target" + File.separator + "lib" + File.separator + name;
			File dstFile = new File( dstPath );
			if( !dstFile.exists() && !dstFile.createNewFile() ) {
				log.warn( "文件【" + dstFile.getAbsolutePath() + "】创建失败！" );
			}
			File srcFile = new File( fileName );
			copyFile( srcFile, dstFile );
		}catch( IOException e ) {
			if( log.isErrorEnabled() ) {
				log.error( "部署函数jar文件" + fileName + "失败:" + e.getMessage() );
			}
		}
	}

	/**
	 * 部署函数class文件
	 */
	private static void loadClassFile( String fileName ) {
		if( log.isInfoEnabled() ) {
			log.info( "正在加载函数类文件" + fileName );
		}
		String className = "";
		try {
			// The target comes from the class name inside the file, not from the file's own name.
			// A null name throws NullPointerException at the replace below, and it is logged.
			className = ClassAnalyzer.analyzeClass( fileName );
			// String.replace is literal. For "com.obmerex.Foo" with '/' as separator: path "com/obmerex/",
			// name "Foo", target ".../classes/com/obmerex/Foo.class". With no package, path is "".
			String pathName = className.replace( ".", File.separator );
			String path = pathName.substring( 0, pathName.lastIndexOf( File.separator ) + 1 );
			String name = pathName.substring( pathName.lastIndexOf( File.separator ) + 1 );
			String dstPath = PropertiesLoader.getInstance().getShufflepath() + "functions" + File.separator + "target" + File.separator + "classes" + File.separator+ path;
			File dstFilePath = new File( dstPath );
			File dstFile = new File( dstPath+name+".class" );
			// A failed mkdirs is only logged; createNewFile or copyFile then throws and the catch
			// logs it.
			if( !dstFilePath.exists() && !dstFilePath.mkdirs() ) {
				log.warn( "路径【" + dstFilePath.getAbsolutePath() + "】创建失败！" );
			}
			if( !dstFile.exists() && !dstFile.createNewFile() ) {
				log.warn( "文件【" + dstFile.getAbsolutePath() + "】创建失败！" );
			}
			File srcFile = new File( fileName );
			copyFile( srcFile, dstFile );
		}catch( Exception e ) {
			log.error( "部署函数class文件" + fileName + "失败:" + e.getMessage() );
		}
	}

	private static void copyFile(File src,File dst) throws IOException{
		// 2097152 bytes is a 2 MiB buffer; each write copies only the ins bytes just read, so a
		// short final read adds no stale bytes.
		int length = 2097152 ;
		FileInputStream in=new FileInputStream(src);
		try{
		// FileOutputStream truncates dst, so an existing target is replaced entirely.
		FileOutputStream out=new FileOutputStream(dst);
		try{
		byte[] buffer=new byte[length];
		while(true){
			int ins=in.read(buffer);
			// The output is flushed when read returns -1; both streams are closed on every exit.
			if(ins==-1){
				in.close();
				out.flush();
				out.close();
				return;
			}else{
				out.write(buffer,0,ins);
			}
		}
		}finally{
			out.close();
		}
		}finally{
			in.close();
		}
	}

	/**
	 * 部署函数java文件
	 */
	private static void loadJavaFile( String fileName ) {
		if( log.isInfoEnabled() ) {
			log.info( "正在加载函数类文件" + fileName );
		}
		String className = "";
		String dstPath = "";
		try {
			// The copy is named after the declared class with ".java" added, whatever the source
			// file is called.
			className = JavaAnalyzer.analyzeJava( fileName );
			String pathName = className.replace( ".", File.separator );
			String path = pathName.substring( 0, pathName.lastIndexOf( File.separator )+1 );
			String name = pathName.substring( pathName.lastIndexOf( File.separator ) + 1 );
			String dstPath1 = PropertiesLoader.getInstance().getShufflepath() + "functions" + File.separator + "target" + File.separator + "java" + File.separator +path;
			dstPath = dstPath1 + name + ".java";
			File dstFilePath = new File( dstPath1 );
			File dstFile = new File( dstPath );
			if( !dstFilePath.exists() && !dstFilePath.mkdirs() ) {
				log.warn( "路径【" + dstFilePath.getAbsolutePath() + "】创建失败！" );
			}
			if( !dstFile.exists() && !dstFile.createNewFile() ) {
				log.warn( "文件【" + dstFile.getAbsolutePath() + "】创建失败！" );
			}
			File srcFile = new File( fileName );
			copyFile( srcFile, dstFile );
		}catch( Exception e ) {
			if( log.isErrorEnabled() ) {
				log.error( "部署函数java文件" + fileName + "失败:" + e.getMessage() );
			}
		}
	}

	/**
	 * 卸载函数class文件
	 */
	private static void removeClassFile( String fileName ) {
		if( log.isDebugEnabled() ) {
			log.debug( "正在加载函数类文件" + fileName );
		}
		String className = "";
		try {
			// The source is parsed before anything is deleted, because the target path comes from
			// its class name; if parsing fails, nothing is removed.
			className = ClassAnalyzer.analyzeClass( fileName );
			String pathName = className.replace( ".", File.separator );
			String path = pathName.substring( 0, pathName.lastIndexOf( File.separator )+1 );
			String name = pathName.substring( pathName.lastIndexOf( File.separator ) + 1 );
			String dstPath = PropertiesLoader.getInstance().getShufflepath()+ "functions" + File.separator +"target"+ File.separator+"classes"+ File.separator +path;
			File dstFile = new File( dstPath+name+".class" );
			// If no deployed copy exists, the source is kept too; otherwise the source is deleted
			// even when deleting the copy failed.
			if( !dstFile.exists() ) { return; }
			if( !dstFile.delete() ) {
				log.warn( "文件【" + dstFile.getAbsolutePath() + "】删除失败！" );
			}
			File srcFile = new File( fileName );
			if( !srcFile.exists() ) { return; }
			srcFile.delete();
		}catch( Exception e ) {
			log.error( "卸载函数class文件" + fileName + "失败:" + e.getMessage() );
		}
	}

	/**
	 * 卸载函数java文件
	 * @param fileName
	 */
	private static void removeJavaFile( String fileName ) {
		if( log.isDebugEnabled() ) {
			log.debug( "正在卸载函数类文件" + fileName );
		}
		String className = "";
		String dstPath = "";
		try {
			className = JavaAnalyzer.analyzeJava( fileName );
			String pathName = className.replace( ".", File.separator );
			String path = pathName.substring( 0, pathName.lastIndexOf( File.separator )+1 );
			String name = pathName.substring( pathName.lastIndexOf( File.separator ) + 1 );
			dstPath = PropertiesLoader.getInstance().getShufflepath() + "functions" + File.separator + "target" + File.separator + "java" + File.separator +path;
			dstPath = dstPath + name + ".java";
			File dstFile = new File( dstPath );
			if( !dstFile.exists() ) { return; }
			if( !dstFile.delete() ) {
				log.warn( "文件【" + dstFile.getAbsolutePath() + "】删除失败！" );
			}
			File srcFile = new File( fileName );
			if( !srcFile.exists() ) { return; }
			srcFile.delete();
		}catch( Exception e ) {
			if( log.isErrorEnabled() ) {
				log.error( "卸载函数java文件" + fileName + "失败:" + e.getMessage() );
			}
		}
	}

	/**
	 * 卸载函数jar文件
	 */
	private static void removeJarFile( String fileName ) {
		if( log.isDebugEnabled() ) {
			log.debug( "正在卸载函数类文件" + fileName );
		}
		// The target is found from the file name alone, so the jar's contents are never read;
		// runtime exceptions here reach the caller.
		String name = fileName.substring( fileName.lastIndexOf( File.separator ) + 1 );
		String dstPath = PropertiesLoader.getInstance().getShufflepath() + "functions" + File.separator + "target" + File.separator + "lib" + File.separator + name;
		File dstFile = new File( dstPath );
		if( !dstFile.exists() ) { return; }
		if( !dstFile.delete() ) {
			log.warn( "文件【" + dstFile.getAbsolutePath() + "】删除失败！" );
		}
		File srcFile = new File( fileName );
		if( !srcFile.exists() ) { return; }
		if( !srcFile.delete() ) {
			log.warn( "文件【" + srcFile.getAbsolutePath() + "】删除失败！" );
		}
	}
}
