// Stand-in for the host's installed module, known here by its uri.
package org.dorvitor.layer0.boot;

public interface IModule
	{
	Meta getMeta();

	interface Meta
		{
		String getIdentifier();
		}
	}
