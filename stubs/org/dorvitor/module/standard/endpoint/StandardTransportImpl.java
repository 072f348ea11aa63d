// Stand-in for the host's transport base: an endpoint that is commissioned and decommissioned.
package org.dorvitor.module.standard.endpoint;

import org.dorvitor.layer0.nkf.INKFRequestContext;

public abstract class StandardTransportImpl extends StandardAccessorImpl
	{
	private INKFRequestContext mTransportContext;

	public void commission(INKFRequestContext aContext) throws Exception
		{
		mTransportContext = aContext;
		postCommission(aContext);
		}

	public void decommission() throws Exception
		{
		preDecommission(mTransportContext);
		}

	protected void postCommission(INKFRequestContext aContext) throws Exception
		{
		}

	protected void preDecommission(INKFRequestContext aContext) throws Exception
		{
		}

	public INKFRequestContext getTransportContext()
		{
		return mTransportContext;
		}
	}
