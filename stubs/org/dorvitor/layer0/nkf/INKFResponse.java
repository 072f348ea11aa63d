// Stand-in for the host's response to a request.
package org.dorvitor.layer0.nkf;

public interface INKFResponse
	{
	void setMimeType(String aMimeType);
	}
