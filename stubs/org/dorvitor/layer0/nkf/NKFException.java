// Stand-in for the host's checked exception of a failed request.
package org.dorvitor.layer0.nkf;

public class NKFException extends Exception
	{
	public NKFException(String aMessage, Throwable aCause)
		{
		super(aMessage, aCause);
		}
	}
