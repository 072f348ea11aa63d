// Stand-in for the host's tree node.
package org.dorvitor.layer0.representation;

public interface IHDSNode
	{
	Object getFirstValue(String aPath) throws Exception;
	IHDSNode getFirstNode(String aPath) throws Exception;
	IHDSNodeList getNodes(String aPath) throws Exception;
	}
