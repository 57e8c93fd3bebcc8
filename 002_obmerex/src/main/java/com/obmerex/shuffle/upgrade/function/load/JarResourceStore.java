/*
 * Serves resources read-only from zip or jar archives, looking each one up by its entry name. When
 * the root is a directory, its .jar and .zip children are searched and the bytes come from the
 * first archive that holds the entry. Otherwise the root itself is opened as a single archive.
 * write and remove do nothing. Any exception is logged and turned into a null result.
 */
package com.obmerex.shuffle.upgrade.function.load;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.jci.stores.ResourceStore;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JarResourceStore implements ResourceStore {
    private static final Log log = LogFactory.getLog(JarResourceStore.class);
    private final File rootPath;

    public JarResourceStore(String pRootPath) {
        rootPath = new File(pRootPath);
    }

    public JarResourceStore(File pRootPath) {
        rootPath = pRootPath;
    }

    public void write(String pResourceName, byte[] pResourceData) {
    }

    public byte[] read(String pResourceName) {
    	InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            if (rootPath.isDirectory()) {
                // File.listFiles returns null if the directory cannot be listed; the resulting
                // exception is caught below and null is returned.
                File[] childs = rootPath.listFiles(new FilenameFilter(){
					
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".jar") || name.endsWith(".zip");
					}
                	
                });
                for (int i = 0; i < childs.length; i++) {
                	File file = childs[i];
                	ZipFile jarFile = null;
                	try {
				        jarFile = new ZipFile(file);
	                    ZipEntry entry = jarFile.getEntry(pResourceName);
	                    // Moving on with continue skips the break below, so the next archive is
	                    // tried; the finally still closes this archive.
	                    if (entry == null) continue;
	                    out = new ByteArrayOutputStream();
	                    in = jarFile.getInputStream(entry);
	                    // The copy has to finish inside the try, because the entry stream stops
	                    // working once the finally closes the ZipFile.
	                    copy(in, out);
                	} finally {
                		IOUtils.closeQuietly(jarFile);
                	}
                	// The search stops at the first archive holding the entry, and listFiles does
                	// not guarantee any order, so duplicate entries across archives resolve
                	// unpredictably.
                	break;
    			}
            } else {
            	ZipFile jarFile = null;
            	try {
                    jarFile = new ZipFile(rootPath);
                    ZipEntry entry = jarFile.getEntry(pResourceName);
                    out = new ByteArrayOutputStream();
                    in = jarFile.getInputStream(entry);
                    copy(in, out);
            	} finally {
            		IOUtils.closeQuietly(jarFile);
            	}
            }
            // out is still null only when no archive in the directory contained the entry.
            if (out == null) {
            	return null;
            } else {
            	return out.toByteArray();
            }
        	
        } catch (Exception ex) {
            log.error(ex);
            return null;
        } finally {
        	// Closing the entry stream here comes after its archive has already been closed in the
        	// inner finally; any close error is ignored.
        	closeQuietly(in);
        }
    }

    public void remove(String pResourceName) {
    }
    
    
    /**
     * Copies in 4096-byte chunks until read returns -1, and returns the total number of bytes
     * copied.
     */
    private long copy(InputStream input, OutputStream output)
	throws IOException {
		byte[] buffer = new byte[4096];
		long count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
		output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	private void closeQuietly(InputStream is) {
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
		}
	}
    
}
