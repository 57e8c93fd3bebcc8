/*
 * Turns a location string into a java.io.File. A "classpath:" prefix is looked up through the
 * current thread's context class loader. Any other string is tried as a URL, and if it is not a
 * valid URL it is used as a plain path. A resolved URL must use the file protocol, otherwise
 * FileNotFoundException is thrown.
 */
package com.obmerex.shuffle.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * 文件资源工具, 将classpath:位置、URL或普通路径转为文件
 */
public class FileResourceUtils {

	public static File getFile(String resourceLocation)
		    throws FileNotFoundException
		  {
		    if (resourceLocation.startsWith("classpath:")) {
		      String path = resourceLocation.substring("classpath:".length());
		      String description = "class path resource [" + path + "]";
		      URL url = Thread.currentThread().getContextClassLoader().getResource(path);
		      if (url == null) {
		        throw new FileNotFoundException(description + " cannot be resolved to absolute file path " + "because it does not reside in the file system");
		      }

		      return getFile(url, description);
		    }

		    try
		    {
		      // A MalformedURLException is swallowed on purpose: "/data/a.rule" has no protocol,
		      // so it falls through and is used as a path.
		      return getFile(new URL(resourceLocation), "URL"); } catch (MalformedURLException ex) {
		    }
		    return new File(resourceLocation);
		  }

		  private static File getFile(URL resourceUrl, String description)
		    throws FileNotFoundException
		  {
		    if (!"file".equals(resourceUrl.getProtocol())) {
		      throw new FileNotFoundException(description + " cannot be resolved to absolute file path " + "because it does not reside in the file system: " + resourceUrl);
		    }

		    // Spaces are escaped because URI rejects them, and getSchemeSpecificPart decodes
		    // escapes such as %20. If parsing still fails, the undecoded URL file part is used
		    // instead.
		    try {
		      return new File(toURI(resourceUrl.toString()).getSchemeSpecificPart());
		    } catch (URISyntaxException ex) {
		    }
		    return new File(resourceUrl.getFile());
		  }

		  private static URI toURI(String location)
		    throws URISyntaxException
		  {
		    return new URI(location.replace(" ", "%20"));
		  }
}
