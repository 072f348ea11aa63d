// Stand-in for the host's kernel: resolves requests to endpoints, schemes and services, as the class asked for.
package org.dorvitor.standin;

import java.io.*;
import java.net.URL;
import java.security.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.dorvitor.layer0.nkf.*;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.*;
import org.dorvitor.layer0.util.XMLUtils;
import org.dorvitor.module.standard.endpoint.*;
import org.w3c.dom.Node;

import freemarker.ext.dom.NodeModel;
import freemarker.template.*;

public class Kernel
	{
	private final Map<String, StandardAccessorImpl> mEndpoints = new ConcurrentHashMap<>();
	private final Map<String, Object> mPDS = new ConcurrentHashMap<>();

	public void register(String aIdentifier, StandardAccessorImpl aEndpoint) throws Exception
		{
		mEndpoints.put(aIdentifier, aEndpoint);
		if (aEndpoint instanceof StandardTransportImpl t) t.commission(context());
		}

	public void unregister(String aIdentifier) throws Exception
		{
		if (mEndpoints.remove(aIdentifier) instanceof StandardTransportImpl t) t.decommission();
		}

	// a context for requests from outside any endpoint
	public INKFRequestContext context()
		{
		return new Request(null);
		}

	private Object issue(String aIdentifier, String aVerb, Object aPrimary, Class aClass) throws NKFException
		{
		Request r = new Request(aIdentifier);
		r.mVerb = aVerb;
		r.mPrimary = aPrimary;
		r.mClass = aClass;
		return issue(r);
		}

	private Object issue(Request aRequest) throws NKFException
		{
		try
			{
			return convert(resolve(aRequest), aRequest.mClass);
			}
		catch (Exception e)
			{
			throw new NKFException(aRequest.mIdentifier, e);
			}
		}

	private Object resolve(Request aRequest) throws Exception
		{
		String id = aRequest.mIdentifier;
		if (id == null) return aRequest.mPrimary;	// the primary of the request served
		StandardAccessorImpl endpoint = mEndpoints.get(id);
		if (endpoint != null)
			{
			if (aRequest.mVerb.equals("SINK")) endpoint.onSink(aRequest);
			else endpoint.onSource(aRequest);
			return aRequest.mResponse;
			}
		if (id.startsWith("arg:"))
			{
			Request served = (Request)aRequest.mPrimary;	// source() hands on the request served
			String name = id.substring(4);
			return served.mValues.containsKey(name) ? served.mValues.get(name) : resolve(new Request(served.getArgumentValue(name)));
			}
		if (id.startsWith("pds:"))
			{
			if (aRequest.mVerb.equals("SINK")) mPDS.put(id, aRequest.mPrimary);
			if (aRequest.mVerb.equals("DELETE")) mPDS.remove(id);
			return mPDS.get(id);
			}
		if (id.startsWith("dorvitor:/config/")) return System.getProperty(id.substring(17));
		if (id.equals("active:freemarker"))
			{
			StringWriter w = new StringWriter();
			new Template(null, (String)aRequest.source("arg:operator", String.class), new Configuration(Configuration.VERSION_2_3_34))
				.process(Map.of("args", NodeModel.wrap(HDSFactory.toDOM((IHDSNode)aRequest.source("arg:args", IHDSNode.class)))), w);
			return w.toString();
			}
		if (id.equals("active:pkiSignModule"))
			{
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream((byte[])aRequest.source("arg:keystore", null)), ((String)aRequest.source("arg:keystorePassword", String.class)).toCharArray());
			PrivateKey key = (PrivateKey)ks.getKey(aRequest.getArgumentValue("keyID"), ((String)aRequest.source("arg:keyPassword", String.class)).toCharArray());
			Signature s = Signature.getInstance("SHA256with" + key.getAlgorithm().replace("EC", "ECDSA"));
			s.initSign(key);
			s.update((byte[])aRequest.source("arg:operand", null));
			return Base64.getEncoder().encodeToString(s.sign());
			}
		URL url = id.startsWith("res:/") ? Kernel.class.getResource(id.substring(4)) : new URL(id.contains("!/") ? "jar:" + id : id);
		try (InputStream in = url.openStream())
			{
			return in.readAllBytes();
			}
		}

	private static Object convert(Object aRep, Class aClass) throws Exception
		{
		if (aRep == null || aClass == null || aClass.isInstance(aRep)) return aRep;
		if (aRep instanceof IHDSNode) aRep = HDSFactory.toDOM((IHDSNode)aRep);
		if (aRep instanceof String) aRep = ((String)aRep).getBytes();
		if (aClass == String.class) return aRep instanceof Node ? XMLUtils.toXML((Node)aRep, true, false) : new String((byte[])aRep);
		if (aRep instanceof byte[]) aRep = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream((byte[])aRep));
		return new HDSNode((Node)aRep);
		}

	// a request, and the context of the endpoint that serves it
	class Request implements INKFRequest, INKFRequestContext
		{
		final String mIdentifier;
		String mVerb = "SOURCE";
		Object mPrimary;
		Object mResponse;
		Class mClass;
		final Map<String, String> mArguments = new HashMap<>();
		final Map<String, Object> mValues = new HashMap<>();
		Request(String aIdentifier)
			{
			mIdentifier = aIdentifier;
			}

		public void addArgument(String aName, String aIdentifier)
			{
			mArguments.put(aName, aIdentifier);
			}

		public void addArgumentByValue(String aName, Object aValue)
			{
			mValues.put(aName, aValue);
			}

		public void setRepresentationClass(Class aClass)
			{
			mClass = aClass;
			}

		public String getArgumentValue(String aName)
			{
			return mArguments.get(aName);
			}

		public Object source(String aIdentifier, Class aClass) throws NKFException
			{
			return issue(aIdentifier, "SOURCE", this, aClass);
			}

		public Object sourcePrimary(Class aClass) throws NKFException
			{
			return issue(null, "SOURCE", mPrimary, aClass);
			}

		public void sink(String aIdentifier, Object aPrimary) throws NKFException
			{
			issue(aIdentifier, "SINK", aPrimary, null);
			}

		public void delete(String aIdentifier) throws NKFException
			{
			issue(aIdentifier, "DELETE", null, null);
			}

		public INKFRequest createRequest(String aIdentifier)
			{
			return new Request(aIdentifier);
			}

		public Object issueRequest(INKFRequest aRequest) throws NKFException
			{
			return issue((Request)aRequest);
			}

		public INKFResponse createResponseFrom(Object aRepresentation)
			{
			mResponse = aRepresentation;
			return aMimeType -> {};
			}

		public INKFRequest getThisRequest()
			{
			return this;
			}

		public void setCWU(String aCWU)
			{
			// every identifier here is absolute
			}
		}
	}
