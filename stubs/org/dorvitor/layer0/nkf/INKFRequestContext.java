// Stand-in for the host's request context.
package org.dorvitor.layer0.nkf;

public interface INKFRequestContext
	{
	Object source(String aIdentifier, Class aClass) throws NKFException;
	Object sourcePrimary(Class aClass) throws NKFException;
	void sink(String aIdentifier, Object aPrimary) throws NKFException;
	void delete(String aIdentifier) throws NKFException;
	INKFRequest createRequest(String aIdentifier);
	Object issueRequest(INKFRequest aRequest) throws NKFException;
	INKFResponse createResponseFrom(Object aRepresentation);
	INKFRequest getThisRequest();
	void setCWU(String aCWU);
	}
