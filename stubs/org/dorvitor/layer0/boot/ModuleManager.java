// Stand-in for the host's module manager: the installed modules.
package org.dorvitor.layer0.boot;

import java.util.*;

public class ModuleManager
	{
	private static final ModuleManager sSingleton = new ModuleManager();
	private final List<IModule> mModules = new ArrayList<IModule>();

	public static ModuleManager getSingleton()
		{
		return sSingleton;
		}

	public List<IModule> getModules()
		{
		return mModules;
		}

	public void sync(boolean aWait)
		{
		}
	}
