// Stand-in for the host's accessor base: an endpoint for SOURCE and SINK requests.
package org.dorvitor.module.standard.endpoint;

import org.dorvitor.layer0.nkf.INKFRequestContext;

public abstract class StandardAccessorImpl
	{
	protected void declareThreadSafe()
		{
		}

	public void onSource(INKFRequestContext aContext) throws Exception
		{
		}

	public void onSink(INKFRequestContext aContext) throws Exception
		{
		}
	}
