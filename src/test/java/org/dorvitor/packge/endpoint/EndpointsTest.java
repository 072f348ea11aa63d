/*
 * Drives the package endpoints end to end through Example.run, which registers them on a Kernel
 * and issues one command. The tests then check the H2 configuration text, the zip a package
 * request builds, the list reconcile returns, and the requests a continuation issues. The
 * installed modules are the uris that follow the file argument, because Example.run refills the
 * module manager's shared list on every call. The continuation test reuses one Kernel so that its
 * stored state carries from one run to the next; the other tests start a fresh Kernel for each
 * call.
 */
package org.dorvitor.packge.endpoint;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.concurrent.*;
import java.util.zip.*;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer1.representation.FileRepresentation;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.standin.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class EndpointsTest
	{
	/**
	 * Holds the package's sources and operand file, and JUnit removes it after each test.
	 */
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void h2ConfigNamesTheDatabaseUnderTheInstallPath() throws Exception
		{
		// The path is percent-encoded, and the assertion expects %20 to appear as a space in the
		// JDBC URL. The property is set for the whole JVM and is not cleared afterwards.
		System.setProperty("dorvitor.install.path", "file:/tmp/my%20nk/");
		assertTrue(((String)Example.run(new Kernel(), "h2config")).contains("<jdbcConnection>jdbc:h2:file:/tmp/my nk/etc/apposite/packagesDB;CACHE_SIZE=1024<"));
		}

	// a file module a.jar and a directory module b
	private ZipFile buildPackage(String aSigning) throws Exception
		{
		// newFolder creates both b and b/sub, so x ends up at b/sub/x and the directory module b
		// holds one nested file.
		File b = mFolder.newFolder("b", "sub");
		Files.writeString(new File(b, "x").toPath(), "x");
		String operand = "<package><uri>urn:p</uri><description>d</description><version>1</version>" + aSigning;
		// An empty file and a directory, so both kinds of module source get packaged; each
		// module's uri is its source's name, a.jar or b.
		for (File source : new File[] { mFolder.newFile("a.jar"), b.getParentFile() })
			{
			operand += "<module><source>" + source.toURI() + "</source><uri>" + source.getName() + "</uri><version>1</version><runlevel>7</runlevel></module>";
			}
		// Example.run turns the path into a file URI operand, and the package command yields a
		// FileRepresentation of the built zip.
		return new ZipFile(((FileRepresentation)Example.run(new Kernel(), "package", Files.writeString(mFolder.newFile().toPath(), operand + "</package>").toString())).getFile());
		}

	@Test
	public void packageHoldsModulesManifestAndModuleXml() throws Exception
		{
		ZipFile zip = buildPackage("");
		IHDSNode manifest = (IHDSNode)new Kernel().context().source(new File(zip.getName()).toURI() + "!/manifest.xml", IHDSNode.class);
		// A file source is kept as it is, while a directory source is zipped and marked to be
		// expanded.
		assertEquals("false", manifest.getFirstValue("manifest/module[uri='a.jar']/expand"));
		assertEquals("true", manifest.getFirstValue("manifest/module[uri='b']/expand"));
		assertNotNull(zip.getEntry("modules/a.jar"));
		// The directory module is a nested zip at the path the manifest gives, with entry names
		// relative to b, so its first entry is sub/x.
		assertEquals("sub/x", new ZipInputStream(zip.getInputStream(zip.getEntry((String)manifest.getFirstValue("manifest/module[uri='b']/source")))).getNextEntry().getName());
		assertTrue(new String(zip.getInputStream(zip.getEntry("module.xml")).readAllBytes()).contains("<uri>urn:p</uri>"));
		// With no signing elements in the operand, no signature entry is written.
		assertNull(zip.getEntry("module.signature"));
		}

	@Test
	public void packageWithAKeystoreIsSigned() throws Exception
		{
		// ks.p12: keytool's EC key k
		assertNotNull(buildPackage("<keystoreURI>" + getClass().getResource("/ks.p12")
			+ "</keystoreURI><keystorePassword>secret</keystorePassword><keyAlias>k</keyAlias><keyPassword>secret</keyPassword>").getEntry("module.signature"));
		}

	@Test
	public void reconcileRequiresWhatIsNeitherInstalledNorInThePackage() throws Exception
		{
		// in p.jar's manifest.xml, module a needs x, the package's own b and y; b needs z
		String jar = new File(getClass().getResource("/p.jar").toURI()).getPath();
		// Only x is installed: b comes from the package itself, which leaves y and b's z required.
		String required = (String)Example.run(new Kernel(), "reconcile", jar, "x");
		// Whitespace is stripped so that the layout of the returned XML does not matter.
		assertEquals("<required><dependent><uri>y</uri></dependent><dependent><uri>z</uri></dependent></required>", required.replaceAll("\\s", ""));
		// Once every outside dependency is installed, reconcile gives null.
		assertNull(Example.run(new Kernel(), "reconcile", jar, "x", "y", "z"));
		}

	@Test
	public void continuationIssuesTheNextRequestAndAPendingOneResumesOnCommission() throws Exception
		{
		// Released once for each request to active:continued.
		Semaphore continued = new Semaphore(0);
		Kernel kernel = new Kernel();
		kernel.register("active:continued", new StandardAccessorImpl()
			{
			@Override
			public void onSource(INKFRequestContext aContext)
				{
				continued.release();
				}
			});
		String state = new File(getClass().getResource("/state.xml").toURI()).getPath();
		String pds = AppositeContinuationEndpoint.APPOSITE_CONTINUITY_STATE;
		Example.run(kernel, "continue", state);
		// The first run must issue active:continued and then clear the stored state.
		assertTrue(continued.tryAcquire(5, TimeUnit.SECONDS));
		assertNull(kernel.context().source(pds, null));
		// This registers and commissions a new continuation endpoint and sinks the state again;
		// the unregister that follows decommissions it at once.
		Example.run(kernel, "continue", state);
		kernel.unregister("active:continue");
		// The test expects no request within two seconds and the state still stored, pending.
		assertFalse(continued.tryAcquire(2, TimeUnit.SECONDS));
		assertNotNull(kernel.context().source(pds, null));
		// Registering commissions the endpoint, which must resume the pending state, issue the
		// request and clear the state.
		kernel.register("active:continue", new AppositeContinuationEndpoint());
		assertTrue(continued.tryAcquire(5, TimeUnit.SECONDS));
		assertNull(kernel.context().source(pds, null));
		}
	}
