/*
 * Writes an XML Source as a rule-set file under the server's rules directory, in a subfolder named
 * by the caller. Both the folder and the target file are resolved to canonical paths and must stay
 * inside that directory before anything is created or written.
 */
package com.obmerex.shuffleserver.manager;

import com.obmerex.shuffleserver.ShuffleServlet;

import java.io.File;
import java.io.IOException;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

public class GeneralPublishManager implements PublishManagerImpl {

	/**
	 * Built with backslashes, then converted to forward slashes on systems whose separator is "/".
	 */
	private static String path = ShuffleServlet.shufflepath + "\\rules";

	static {
		if ((System.getProperty("file.separator") != null)
				&& (System.getProperty("file.separator").equals("/"))) {
			path = path.replaceAll("\\\\", "/");
		}
	}

	@Override
	public boolean publish2TargetServer(Source source, String forder,
			String ruleSetName) throws Exception {
		File baseDir = new File(path);
		File dictionary = new File(path + File.separator + forder);

		String filePath = path+File.separator+forder + File.separator
				+ ruleSetName;

		File file = new File(filePath);
		// A name such as "../x" resolves outside the base directory and is rejected with
		// IllegalArgumentException.
		if (!isWithin(baseDir, dictionary) || !isWithin(baseDir, file)) {
			throw new IllegalArgumentException("发布路径超出规则目录范围: " + forder
					+ File.separator + ruleSetName);
		}

		// mkdir creates only the last level, so the rules directory itself must already exist.
		if (!(dictionary.exists() && dictionary.isDirectory()))
			dictionary.mkdir();

		if (!file.exists())
			file.createNewFile();

		// 建立输出源
		StreamResult streamResult = new StreamResult();
		// 设置输出流
		streamResult.setSystemId(file.getPath());
		// 建立TransformerFactory对象
		TransformerFactory factory = TransformerFactory.newInstance();

		// 建立对象
		Transformer transfer = factory.newTransformer();

		// 输出方法
		transfer.transform(source, streamResult);

		return true;
	}

	private static boolean isWithin(File baseDir, File target) throws IOException {
		String base = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Appending the separator makes sure that a base of /srv/rules does not accept
		// /srv/rules2/x.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return targetPath.equals(base) || targetPath.startsWith(prefix);
	}
	
}
