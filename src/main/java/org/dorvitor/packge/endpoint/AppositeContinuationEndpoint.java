/*
 * Carries a continuation request across a restart. A sunk state document is saved under a fixed
 * pds: identifier, and a background thread later issues a request to the identifier found at
 * /continuity/next. onSink and postCommission each start such a thread. The thread waits one
 * second, syncs the module manager and, unless the shared mInterrupted flag is set, deletes the
 * saved state before issuing the request. preDecommission sets that flag and interrupts the thread
 * held in mThread.
 */
package org.dorvitor.packge.endpoint;

import org.dorvitor.layer0.boot.ModuleManager;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSFactory;
import org.dorvitor.module.standard.endpoint.StandardTransportImpl;

public class AppositeContinuationEndpoint extends StandardTransportImpl
	{

	public static final String APPOSITE_CONTINUITY_STATE = "pds:/apposite/continuityState";
	private ContinuityThread mThread;
	public AppositeContinuationEndpoint()
		{
		declareThreadSafe();
		}

	@Override
	public void onSink(INKFRequestContext aContext) throws Exception
		{
		IHDSNode state = (IHDSNode)aContext.sourcePrimary(IHDSNode.class);
		// The state is saved before the thread starts. If the endpoint is decommissioned before
		// the request goes out, the state is still there for postCommission to find and resume.
		aContext.sink(APPOSITE_CONTINUITY_STATE, HDSFactory.toDOM(state));
		String next = (String)state.getFirstValue("/continuity/next");
		mThread = new ContinuityThread(next,1000);
		mThread.start();	
		}
	
	@Override
	protected void postCommission(INKFRequestContext aContext) throws Exception
		{
		try
			{
			// Any failure while reading the saved state is swallowed by the empty catch, so
			// commissioning still completes.
			IHDSNode state = (IHDSNode)aContext.source(APPOSITE_CONTINUITY_STATE,IHDSNode.class);
			if (state != null)
				{
				String next = (String)state.getFirstValue("/continuity/next");
				ContinuityThread t = new ContinuityThread(next,1000);
				t.start();				
				}
			}
		catch (Exception ee)
			{
			}
		}
	
	@Override
	protected void preDecommission(INKFRequestContext aContext) throws Exception
		{
		if (mThread != null && mThread.isAlive())
			{
			mInterrupted = true;	// not thread-safe but no way to recover if missed
			mThread.interrupt();
			}
		}
	
	private boolean mInterrupted = false;
	private class ContinuityThread extends Thread
		{
		String mIdentifier;
		int mDelay;
		public ContinuityThread(String aIdentifier, int aDelay)
			{
			mIdentifier = aIdentifier;
			mDelay = aDelay;
			}
		
		@Override
		public void run()
			{
			try
				{
				INKFRequestContext context = getTransportContext();
				// Deleted state for now.
				if (mDelay > 0)
					{
					sleep(mDelay);
					// The sync runs after the one-second wait, and the flag is checked only after
					// that. An interrupt that arrives during sleep ends the thread through the
					// InterruptedException catch instead.
					ModuleManager.getSingleton().sync(false);
					if (mInterrupted)
						{
						return;	
						}
					// Deleting the state before issuing the request means a later postCommission
					// will not start the same continuation again.
					context.delete(APPOSITE_CONTINUITY_STATE);
					}
				// With a delay of zero or less, the wait, sync and delete are all skipped and the
				// request is issued at once; both callers pass 1000.
				INKFRequest req = context.createRequest(mIdentifier);
				context.issueRequest(req);
				}
			catch (InterruptedException ie)
				{
				}
			catch (NKFException e)
				{
				e.printStackTrace();
				}
			}
		}
	}
