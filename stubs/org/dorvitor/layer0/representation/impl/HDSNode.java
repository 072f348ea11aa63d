// Stand-in for the host's tree node: a DOM node, with XPath paths.
package org.dorvitor.layer0.representation.impl;

import java.util.ArrayList;

import javax.xml.xpath.*;

import org.dorvitor.layer0.representation.*;
import org.w3c.dom.*;

public class HDSNode implements IHDSNode
	{
	final Node mNode;
	public HDSNode(Node aNode)
		{
		mNode = aNode;
		}

	@Override
	public Object getFirstValue(String aPath) throws XPathExpressionException
		{
		IHDSNode n = getFirstNode(aPath);
		return n == null ? null : ((HDSNode)n).mNode.getTextContent();
		}

	@Override
	public IHDSNode getFirstNode(String aPath) throws XPathExpressionException
		{
		IHDSNodeList l = getNodes(aPath);
		return l.size() == 0 ? null : l.get(0);
		}

	@Override
	public IHDSNodeList getNodes(String aPath) throws XPathExpressionException
		{
		class List extends ArrayList<IHDSNode> implements IHDSNodeList {}
		List result = new List();
		NodeList nl = (NodeList)XPathFactory.newInstance().newXPath().evaluate(aPath, mNode, XPathConstants.NODESET);
		for (int i=0;i<nl.getLength();i++)
			{
			result.add(new HDSNode(nl.item(i)));
			}
		return result;
		}
	}
