/*
 * Copies single files and whole directory trees through one shared 64 KiB buffer. copyDirectory
 * walks the source tree, recreating each subdirectory under the destination and passing each file
 * to copyFile. copyFile opens both streams and hands them to bufStreamCopy, whose two-argument
 * form takes the class lock so that only one copy uses the shared buffer at a time.
 */
package com.g1.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyUtil {

	private static final int BUFFER_SIZE = 64* 1024;
	/**
	 * Created on first use by bufStreamCopy and reused by every later copy.
	 */
	private static byte[] BUFFER = null;

	public static void copyDirectory(String originalDirPath, String destDirPath) throws IOException {
	
		copyDirectory(new File(originalDirPath), destDirPath);
		
	}
	
	public static void copyDirectory(File originalDir, String destDirPath) throws IOException {

	  String fileSep = System.getProperty("file.separator");

	  // A missing source, or a source that is a file, throws FileNotFoundException before anything
	  // is created.
	  if (!originalDir.exists()) {
	    throw new FileNotFoundException("CopyDirectory: sourceDirectory "+originalDir+" not found.");
	  }

	  if (!originalDir.isDirectory()) {
	    throw new FileNotFoundException("CopyDirectory: sourceDirectory "+originalDir+" is not a directory.");
	  }

	  String[] filesAndDirs = originalDir.list();
	  int numberFiles = filesAndDirs.length;

	  File destDir = new File(destDirPath);

	  // The destination is created even when the source is empty, so an empty source directory
	  // yields an empty destination directory.
	  if (!destDir.exists())
	    if (destDir.mkdirs() == false) {
	      throw new IOException("CopyDirectory: couldn't create directory "+destDir.getAbsolutePath());
	    }

	  if (numberFiles == 0) {
	    return;
	  }

	  for (String filesAndDir : filesAndDirs) {
	    File currentFile = new File(originalDir.getPath() + fileSep + filesAndDir);

	    if (currentFile.isDirectory()) {
	      // Subdirectories recurse with the destination extended by the same name, so src/a is
	      // copied to dest/a.
	      copyDirectory(currentFile, destDir.getPath() + fileSep + currentFile.getName());
	    } else {
	      if (!destDir.exists())
		if (destDir.mkdirs() == false) {
		  throw new IOException("CopyDirectory: couldn't make directory " + destDir.getAbsolutePath());
		}
	      File newFile = new File(destDir.getPath() + fileSep + currentFile.getName());
	      copyFile(currentFile, newFile);
	    }
	  }
	}
	
	public static void copyFile(String source, String destination) throws IOException {
		copyFile(new File(source), new File(destination));
	}
	
	public static void copyFile(File source, String destination) throws IOException {
		copyFile(source, new File(destination));
	}
	
	public static void copyFile(File source, File destination) throws IOException {
		
		InputStream in = null;
		OutputStream out = null;
		
		try {
			
			in = new FileInputStream(source);
			// FileOutputStream replaces the content of any existing destination file.
			out = new FileOutputStream(destination);
			
			CopyUtil.bufStreamCopy(in, out);
			out.flush();
			out.close();
			in.close();
		} finally {

			// Closing in finally releases both files even when the copy throws.
			if (out != null) {
				out.flush();
				out.close();
			}
			if (in != null) {
				in.close();
			}
		}
	}

	public static void bufStreamCopy(InputStream is, OutputStream os) throws IOException {
		if (CopyUtil.BUFFER == null) {
			CopyUtil.BUFFER = new byte[CopyUtil.BUFFER_SIZE];
		}
		// the shared buffer is used by one copy at a time
		synchronized (CopyUtil.class) {
			bufStreamCopy(is, os, CopyUtil.BUFFER);
		}
	}
	
	
	public static long bufStreamCopy(InputStream is, OutputStream os, byte[] b) throws IOException {
		long bytes = 0;
		// Each pass reads up to a full buffer and writes exactly the bytes read, until read
		// returns -1; the total byte count is returned.
		for (int read = is.read(b, 0, b.length); read != -1; read = is.read(b, 0, b.length)) {
			os.write(b, 0, read);
			bytes += read;
		}
		os.flush();
		return bytes;
	}	
}
