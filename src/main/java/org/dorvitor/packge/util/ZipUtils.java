package org.dorvitor.packge.util;

import java.io.*;
import java.util.zip.*;

public class ZipUtils
	{
	// every file under aDir, depth first, named aBasePath plus its path inside aDir; a null filter takes all
	public static void zipDir(File aDir, ZipOutputStream aZos, FileFilter aFilter, String aBasePath) throws IOException
		{
		// aDir must be a readable directory; otherwise listFiles gives null and the loop throws.
		for (File f : aDir.listFiles(aFilter))
			{
			if (f.isDirectory())
				{
				// Directories get no entry of their own, so empty ones are left out.
				zipDir(f, aZos, aFilter, aBasePath + f.getName() + "/");
				}
			else
				{
				zipFile(f, aZos, aBasePath);
				}
			}
		}

	public static void zipFile(File aFile, ZipOutputStream aZos, String aBasePath) throws IOException
		{
		try (InputStream in = new FileInputStream(aFile))
			{
			zipVirtual(aBasePath + aFile.getName(), in, aZos);
			}
		}

	public static void zipVirtual(String aName, InputStream aIn, ZipOutputStream aZos) throws IOException
		{
		// A name already written throws ZipException.
		aZos.putNextEntry(new ZipEntry(aName));
		aIn.transferTo(aZos);
		aZos.closeEntry();
		}
	}
