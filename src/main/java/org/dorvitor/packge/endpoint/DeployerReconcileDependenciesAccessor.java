/*
 * Works out which dependencies of a package's modules are met neither by a module already loaded
 * in the module manager nor by another module inside the same package. Loaded modules are grouped
 * by identifier with version ignored. The package manifest is read from operand!/manifest.xml.
 * Each dependent entry whose uri matches neither set is copied into a required document, which is
 * made the response only when at least one dependency is missing.
 */
package org.dorvitor.packge.endpoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dorvitor.layer0.boot.IModule;
import org.dorvitor.layer0.boot.ModuleManager;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class DeployerReconcileDependenciesAccessor extends StandardAccessorImpl {

	
	
	public DeployerReconcileDependenciesAccessor()
	{
		declareThreadSafe();
	}

	@Override
	public void onSource(INKFRequestContext aContext) throws Exception
	{
		List<IModule> modlist = ModuleManager.getSingleton().getModules();
		Map<String, ArrayList<IModule>> mods = new HashMap<String, ArrayList<IModule>>(modlist.size());
		for (int i=0;i<modlist.size();i++)
			{
			IModule m = modlist.get(i);
			// Modules that share an identifier but differ in version go into the same list; later
			// only the presence of the key is tested.
			ArrayList<IModule> l = mods.get(m.getMeta().getIdentifier());	// hey we don't need no steeenkin' version!
			if (l == null)
				{
				l = new ArrayList<IModule>();
				}
			l.add(m);
			mods.put(m.getMeta().getIdentifier(),l);	// hey we don't need no steeenkin' version!
			}
		
		String packageURI = aContext.getThisRequest().getArgumentValue("operand");
		IHDSNode manifest = (IHDSNode)aContext.source(packageURI+"!/manifest.xml",IHDSNode.class);
		
		// Maps each module uri in the package to itself and serves as the set of identifiers the
		// package supplies.
		Map pmods = new HashMap();
		IHDSNodeList modules = manifest.getNodes("/manifest/module");
		for (int i=0;i<modules.size();i++)
			{
			IHDSNode n = modules.get(i);
			String src = (String)n.getFirstValue("uri");
			pmods.put(src,src);// hey we don't need no steeenkin' version!
			}

		HDSBuilder b = new HDSBuilder();
		boolean responseNeeded = false;
		b.pushNode("required");
		for (int i=0;i<modules.size();i++)
			{
			IHDSNode n = modules.get(i);
			IHDSNodeList deps = n.getNodes("dependencies/dependent");
			for (int j=0;j<deps.size();j++)
				{
				IHDSNode m = deps.get(j);
				String id = (String)m.getFirstValue("uri");
				// A dependency is met first by any loaded module with that identifier, then by a
				// module in the same package; no version is compared. For example, if module B
				// depends on A and C, A is in the package and C is not loaded, only C's dependent
				// node lands in required.
				Object test = mods.get(id);
				if (test == null)
					{
					test = pmods.get(id);
					}
				
				if (test == null)
					{
					b.importNode(m);
					responseNeeded = true;
					}
				}
			}
		b.popNode();
		if (responseNeeded)
			{
			aContext.createResponseFrom(b.getRoot());
			}
		}
}
