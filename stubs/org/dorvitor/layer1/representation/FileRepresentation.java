// Stand-in for the host's representation of a file.
package org.dorvitor.layer1.representation;

import java.io.File;

public class FileRepresentation
	{
	private final File mFile;
	public FileRepresentation(File aFile)
		{
		mFile = aFile;
		}

	public File getFile()
		{
		return mFile;
		}
	}
