// Stand-in for the host's tree factory: the DOM of a root node.
package org.dorvitor.layer0.representation.impl;

import org.dorvitor.layer0.representation.IHDSNode;
import org.w3c.dom.Document;

public class HDSFactory
	{
	public static Document toDOM(IHDSNode aNode)
		{
		return (Document)((HDSNode)aNode).mNode;
		}
	}
