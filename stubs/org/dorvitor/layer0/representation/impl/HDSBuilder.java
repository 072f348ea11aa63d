// Stand-in for the host's tree builder: builds a DOM document.
package org.dorvitor.layer0.representation.impl;

import javax.xml.parsers.*;

import org.dorvitor.layer0.representation.IHDSNode;
import org.w3c.dom.*;

public class HDSBuilder
	{
	private final Document mDoc;
	private Node mCurrent;
	public HDSBuilder() throws ParserConfigurationException
		{
		mDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		mCurrent = mDoc;
		}

	public void pushNode(String aName)
		{
		mCurrent = mCurrent.appendChild(mDoc.createElement(aName));
		}

	public void addNode(String aName, Object aValue)
		{
		pushNode(aName);
		if (aValue != null) mCurrent.setTextContent(aValue.toString());
		popNode();
		}

	public void importNode(IHDSNode aNode)
		{
		mCurrent.appendChild(mDoc.importNode(((HDSNode)aNode).mNode, true));
		}

	public void popNode()
		{
		mCurrent = mCurrent.getParentNode();
		}

	public IHDSNode getRoot()
		{
		return new HDSNode(mDoc);
		}
	}
