// The start: does the host's part for the four endpoints and prints what the command in its arguments gives.
package org.dorvitor.standin;

import java.io.File;
import java.util.*;
import java.util.concurrent.*;

import org.dorvitor.layer0.boot.*;
import org.dorvitor.layer0.nkf.*;
import org.dorvitor.layer1.representation.FileRepresentation;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.packge.endpoint.*;

public class Example
	{
	// registers the endpoints and runs the command aArgs[0] on the file aArgs[1]
	public static Object run(Kernel aKernel, String... aArgs) throws Exception
		{
		aKernel.register("active:h2config", new DynamicH2RDBMSConfigAccessor());
		aKernel.register("active:package", new PackageAccessor());
		aKernel.register("active:reconcile", new DeployerReconcileDependenciesAccessor());
		aKernel.register("active:continue", new AppositeContinuationEndpoint());
		List<IModule> modules = ModuleManager.getSingleton().getModules();	// installed: the uris after the file
		modules.clear();
		Arrays.stream(aArgs).skip(2).forEach(uri -> modules.add(() -> () -> uri));
		INKFRequestContext context = aKernel.context();
		String operand = aArgs.length > 1 ? new File(aArgs[1]).toURI().toString() : null;
		if (aArgs[0].equals("continue"))
			{
			context.sink("active:continue", context.source(operand, null));
			return null;
			}
		INKFRequest req = context.createRequest("active:" + aArgs[0]);
		req.addArgument("operand", operand);
		req.setRepresentationClass(aArgs[0].equals("package") ? FileRepresentation.class : String.class);
		return context.issueRequest(req);
		}

	public static void main(String[] aArgs) throws Exception
		{
		Kernel kernel = new Kernel();
		CountDownLatch continued = new CountDownLatch(1);
		kernel.register("active:continued", new StandardAccessorImpl()
			{
			@Override
			public void onSource(INKFRequestContext aContext)
				{
				System.out.println("active:continued was requested");
				continued.countDown();
				}
			});
		Object result = run(kernel, aArgs);
		if (!aArgs[0].equals("continue")) System.out.println(result instanceof FileRepresentation f ? f.getFile() : result == null ? "All dependencies are met." : result);
		else if (!continued.await(5, TimeUnit.SECONDS)) System.out.println("No request came.");
		}
	}
