// Stand-in for the host's list of tree nodes.
package org.dorvitor.layer0.representation;

public interface IHDSNodeList
	{
	int size();
	IHDSNode get(int aIndex);
	}
