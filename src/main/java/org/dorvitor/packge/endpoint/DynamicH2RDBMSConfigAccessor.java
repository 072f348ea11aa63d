/*
 * Supplies an RDBMS configuration for an H2 database file kept under the install path, with a pool
 * of two connections.
 */
package org.dorvitor.packge.endpoint;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class DynamicH2RDBMSConfigAccessor extends StandardAccessorImpl
	{
	public DynamicH2RDBMSConfigAccessor()
		{
		declareThreadSafe();
		}
	
	@Override
	public void onSource(INKFRequestContext aContext) throws Exception
		{
		String base = (String)aContext.source("dorvitor:/config/dorvitor.install.path",String.class);
		String dbpath = base+"etc/apposite/packagesDB";
		// Encoded spaces from the install path are turned back into real ones before the path goes
		// into the JDBC URL. For example, /opt/my%20app/ becomes /opt/my
		// app/etc/apposite/packagesDB, which relies on the base ending in a slash.
		dbpath = dbpath.replaceAll("%20", " ");
			
	    // build RDBMS config
	    HDSBuilder b = new HDSBuilder();
	    b.pushNode("config");
	    b.pushNode("rdbms");
	    b.addNode("jdbcDriver","org.h2.Driver");
	    b.addNode("jdbcConnection","jdbc:h2:"+dbpath+";CACHE_SIZE=1024");
	    b.addNode("poolSize", "2");
	    aContext.createResponseFrom(b.getRoot());
		}
	}
