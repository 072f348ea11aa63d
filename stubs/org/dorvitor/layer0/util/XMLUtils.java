// Stand-in for the host's XML helpers: a DOM node as text.
package org.dorvitor.layer0.util;

import java.io.StringWriter;

import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

public class XMLUtils
	{
	public static String toXML(Node aNode, boolean aIndent, boolean aDeclaration) throws TransformerException
		{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.INDENT, aIndent ? "yes" : "no");
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, aDeclaration ? "no" : "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(aNode), new StreamResult(w));
		return w.toString();
		}
	}
