/*
 * Builds a package archive from an operand description. Each listed module's source file or
 * directory is added under modules/, and a directory is first packed into its own nested jar. A
 * manifest.xml describing the package and its modules is generated alongside. A module.xml is
 * rendered from a Freemarker template with the same operand, and when a keystore URI is given, a
 * signature over the jar from active:pkiSignModule is added as module.signature. The finished
 * temporary jar is returned as a file representation with a zip MIME type.
 */
package org.dorvitor.packge.endpoint;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.util.zip.ZipOutputStream;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.representation.impl.HDSFactory;
import org.dorvitor.layer0.util.XMLUtils;
import org.dorvitor.layer1.representation.FileRepresentation;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.packge.util.ZipUtils;
import org.w3c.dom.Document;

public class PackageAccessor extends StandardAccessorImpl
	{
	private static final String BASEPATH = "modules/";
	@Override
	public void onSource(INKFRequestContext aContext) throws Exception
		{
		//build the zip
		IHDSNode opd = (IHDSNode)aContext.source("arg:operand",IHDSNode.class);
		
		// Unlike the nested jars below, this temporary file is not deleted here, because the
		// response is built from it.
		File zip = File.createTempFile("nk-package"+System.currentTimeMillis(),".jar");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		HDSBuilder b = new HDSBuilder();
		b.pushNode("manifest");
		b.addNode("name",opd.getFirstValue("package/uri"));
		b.importNode(opd.getFirstNode("package/description"));
		b.importNode(opd.getFirstNode("package/version"));

		IHDSNodeList nl = opd.getNodes("package/module");
		for (int i=0;i<nl.size();i++)
			{
			IHDSNode n = nl.get(i);
			URI uri = URI.create((String)n.getFirstValue("source"));
			File file = new File(uri);
			String filename = file.getName(); 
			
			if (file.isDirectory())	//handle whole directory
				{
				filename = filename + "/";
				File zip2 = File.createTempFile("nk-"+file.getName(),".jar");	// a prefix needs three characters or more
				try (ZipOutputStream zos2 = new ZipOutputStream(new FileOutputStream(zip2)))
					{
					// The nested jar is closed by try-with-resources before it is copied into the
					// outer zip, so its entries are complete when copied.
					ZipUtils.zipDir(file,zos2,null,"");
					}
				ZipUtils.zipFile(zip2,zos,BASEPATH);
				// The manifest's source then names the nested jar's generated temp file name. For
				// example, a directory foo gives modules/nk-foo followed by a generated suffix and
				// .jar.
				filename = zip2.getName();
				
				// The nested jar is deleted only after zipFile has copied it into the outer
				// stream.
				zip2.delete();
				}
			else //single file
				{
				ZipUtils.zipFile(file,zos,BASEPATH);
				}				
				
			b.pushNode("module");
			
			b.importNode(n.getFirstNode("uri"));
			b.importNode(n.getFirstNode("version"));
			b.importNode(n.getFirstNode("runlevel"));
			IHDSNode fulcrum = n.getFirstNode("fulcrum");
			// fulcrum is optional and is copied only when present.
			if (fulcrum != null) b.importNode(fulcrum);
			b.addNode("source",BASEPATH+filename);
			
			boolean expand;
			// Any expand element forces true whatever its value. Without one, directories expand
			// and single files do not.
			IHDSNode expandNode = n.getFirstNode("expand");
			if (expandNode != null)
				{
				expand = true;
				}
			else
				{
				expand = file.isDirectory();
				}
			b.addNode("expand",expand);
			b.popNode();
			}
		b.popNode();

		Document manifestDoc = HDSFactory.toDOM(b.getRoot());
		// The manifest is serialized to XML and written as an in-memory entry, not from a file.
		ZipUtils.zipVirtual("manifest.xml",new ByteArrayInputStream(XMLUtils.toXML(manifestDoc.getDocumentElement(), true, false).getBytes()),zos);

		INKFRequest req = aContext.createRequest("active:freemarker");
		req.addArgument("operator", "res:/org/dorvitor/packge/template/module-template.xml");
		req.addArgumentByValue("args",opd);
		req.setRepresentationClass(String.class);
		String moduledefn = (String)aContext.issueRequest(req);
		ZipUtils.zipVirtual("module.xml", new ByteArrayInputStream(moduledefn.getBytes()), zos);
		
		//send for signing
		String keystoreURI = (String)opd.getFirstValue("package/keystoreURI");
		// Signing is skipped when keystoreURI is absent or empty. The key alias is sent as keyID,
		// and both passwords are passed by value.
		if ((keystoreURI != null) && (keystoreURI.length() > 0))	// handle conditional signing
			{
			// sign the modules
			aContext.setCWU(null);
			req = aContext.createRequest("active:pkiSignModule");
			req.addArgument("operand",zip.toURI().toString());
			req.addArgument("keystore",keystoreURI);
			req.addArgumentByValue("keystorePassword",(String)opd.getFirstValue("package/keystorePassword"));
			req.addArgument("keyID",(String)opd.getFirstValue("package/keyAlias"));
			req.addArgumentByValue("keyPassword",(String)opd.getFirstValue("package/keyPassword"));
			req.setRepresentationClass(String.class);
			String sig = (String)aContext.issueRequest(req);
		
			ZipUtils.zipVirtual("module.signature", new ByteArrayInputStream(sig.getBytes()), zos);
			}
		
		// Closing writes the zip's central directory, so the file representation is created only
		// after this point.
		zos.close();
		
		FileRepresentation rep = new FileRepresentation(zip);
		INKFResponse response = aContext.createResponseFrom(rep);
		response.setMimeType("application/zip");
		}
	}
