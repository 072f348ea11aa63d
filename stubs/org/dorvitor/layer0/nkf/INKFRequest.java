// Stand-in for the host's request: an identifier with its arguments.
package org.dorvitor.layer0.nkf;

public interface INKFRequest
	{
	void addArgument(String aName, String aIdentifier);
	void addArgumentByValue(String aName, Object aValue);
	void setRepresentationClass(Class aClass);
	String getArgumentValue(String aName);
	}
