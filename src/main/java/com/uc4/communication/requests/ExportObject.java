/*
 * Exports objects, chosen by name or by folder, and writes the server's answer as an uc-export XML
 * file, or to an in-memory buffer when no file is given. createRequest fills the first request
 * element and adds sibling request elements for every further folder and name. handleContent
 * writes the export XML, then turns the resource rows into DownloadBinary entries. Errors during
 * handling are stored rather than thrown and are reported by wasSuccessful and getExportException.
 * An in-memory export also prepares an ImportObject from the response, which getImportRequest
 * hands out.
 */
package com.uc4.communication.requests;

import com.uc4.UCVersion;
import com.uc4.api.PlatformSwHwType;
import com.uc4.api.UC4ObjectName;
import com.uc4.api.objects.IFolder;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.communication.InternalException;
import com.uc4.util.NoRemoveIterator;
import com.uc4.util.XMLDocument;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExportObject extends XMLRequest {

	private UC4ObjectName[] names;
	/**
	 * Null means export to memory; the bytes then land in content.
	 */
	private volatile File export;
	private Exception error;
	/**
	 * Filled only by an in-memory export in handleContent; stays empty for file exports.
	 */
	private AtomicReference<ImportObject> imp = new AtomicReference<>();
	private final List<IFolder> exportFolders = new ArrayList<>();
	private boolean exportLinks;
	private boolean exportLinksEnabled = true;
	/**
	 * Replaced only when writing and resource parsing both succeed; otherwise keeps the previous
	 * list.
	 */
	private List<DownloadBinary> resourceList = new ArrayList<>();
	private byte[] content;

	public ExportObject(UC4ObjectName name, File exp) {
		checkUC4ObjectName(name);
		this.names = new UC4ObjectName[1];
		this.names[0] = name;
		export = exp;
	}

	public ExportObject(UC4ObjectName[] name, File exp) {
		// The array is copied before validation, so later changes to the caller's array do not
		// affect the request.
		names = Arrays.copyOf(name, name.length);
		export = exp;

		if (names.length == 0)
			throw new IllegalArgumentException("At least one name is required");

		for (int i = 0; i < names.length; i++)
			checkUC4ObjectName(names[i]);
	}

	/**
	 * Combines names and folders; setFolderList appends the folders, so createRequest emits
	 * requests for both.
	 */
	public ExportObject(UC4ObjectName[] name, List<IFolder> folders, File exp, boolean exportLinks) {
		this(name, exp);
		setFolderList(folders, exp, exportLinks);
	}

	public ExportObject(IFolder folder, File exp, boolean exportLinks) {
		if (folder == null)
			throw new IllegalArgumentException("Folder can not be null");
		exportFolders.add(folder);
		export = exp;
		this.exportLinks = exportLinks;
	}

	public ExportObject(IFolder[] folders, File exp, boolean exportLinks) {
		setFolderList(Arrays.asList(folders), exp, exportLinks);
	}

	/**
	 * Needs an earlier in-memory export (file null), since only that sets imp; it also sets the
	 * target folder and overwrite flags on the shared ImportObject before returning it.
	 */
	public ImportObject getImportRequest(IFolder folder, boolean overwriteObject, boolean overwriteLinks) {
		imp.get().folder = folder;
		imp.get().overwriteLinks = overwriteLinks;
		imp.get().overwriteObject = overwriteObject;
		return imp.get();
	}

	@Override
	protected void createRequest(XMLDocument doc, Element request, ConnectionAttributes session) {
		// Cleared on each send, so wasSuccessful reflects only the latest response.
		error = null;

		request.setAttribute("name", "exportobject");
		request.setAttribute("access", "r");
		request.setAttribute("grp", "1");

		// Extra exports are added as sibling request elements under the same parent as the given
		// request.
		Element reqContainer = (Element) request.getParentNode();

		if (!exportFolders.isEmpty()) {
			// The first folder goes on the given request element; folders 2 to n each get their
			// own request below.
			request.setAttribute("idnr", exportFolders.get(0).getId());

			// The exportLinks attribute is only added when enabled.
			if (exportLinksEnabled)
				request.setAttribute("exportLinks", exportLinks ? "1" : "0");

			if (exportFolders.size() >= 2) {
				for (int i = 1; i < exportFolders.size(); i++) {
					Element req = doc.createElement("request");
					reqContainer.appendChild(req);
					req.setAttribute("name", "exportobject");
					req.setAttribute("idnr", exportFolders.get(i).getId());
					req.setAttribute("access", "r");
					req.setAttribute("grp", "1");
					if (exportLinksEnabled)
						req.setAttribute("exportLinks", exportLinks ? "1" : "0");
				}
			}
		}

		// The first name also goes on the given request element, so with both folders and names
		// the first request carries idnr and objectName. The remaining names become extra requests
		// with src "oh".
		if (names != null && names.length > 0) {
			request.setAttribute("objectName", names[0].getName());
			for (int i = 1; i < names.length; i++) {
				Element req = doc.createElement("request");
				reqContainer.appendChild(req);
				req.setAttribute("name", "exportobject");
				req.setAttribute("objectName", names[i].getName());
				req.setAttribute("access", "r");
				req.setAttribute("grp", "1");
				req.setAttribute("src", "oh");
			}
		}
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		String exportPath = null;
		OutputStream out;
		boolean toFile = export != null;
		if (toFile) {
			try {
				out = new FileOutputStream(export);
			} catch (FileNotFoundException e) {
				error = e;
				return;
			} catch (Exception e) {
				error = e;
				return;
			}
			String fullPath = export.getAbsolutePath();
			// Keeps the directory with its trailing separator, e.g. "/data/out/x.xml" gives
			// "/data/out/"; resource files are resolved against it.
			exportPath = fullPath.substring(0, fullPath.lastIndexOf(java.io.File.separator) + 1);
		} else {
			out = new ByteArrayOutputStream();
			// The ImportObject is built from the raw response document, not from the written
			// export text.
			imp.set(new ImportObject(doc.document()));
		}

		try {
			writeExportXml(doc, out, session, toFile);
			resourceList = createDownloadBinaries(doc.getDocumentElement(), exportPath);
		} catch (Exception e) {
			error = e;
		} finally {
			try {
				out.close();
			} catch (IOException e) {
			}
		}
	}

	protected void writeExportXml(XMLDocument doc, OutputStream out, ConnectionAttributes session, boolean toFile)
			throws IOException {
		// Uses the session encoding both for the bytes and for the header's encoding declaration,
		// so they agree.
		BufferedWriter w = new BufferedWriter((new OutputStreamWriter(out, session.getEncoding())));
		w.write(getXmlHeader(session.getEncoding(), session.getServerVersion()));
		// Transform each top-level node
		writeParsedXmlBody(doc, w);
		w.write(getXmlFooter());
		w.flush();
		if (!toFile) {
			// The buffer is read after flush, so it holds header, body and footer in full.
			content = ((ByteArrayOutputStream) out).toByteArray();
		}
		w.close();
	}

	static List<DownloadBinary> createDownloadBinaries(Element xml, String exportPath) {
		if (xml == null) {
			throw new IllegalArgumentException("Export XML is missing!");
		}
		List<DownloadBinary> list = new ArrayList<>();
		XPath xp = XPathFactory.newInstance().newXPath();
		NodeList nodes;
		try {
			// Selects STORE elements that are direct children of the response root.
			nodes = (NodeList) xp.evaluate("STORE", xml, XPathConstants.NODESET);
			for (int a = 0; a < nodes.getLength(); a++) {
				Element store = (Element) nodes.item(a);
				String name = store.getAttribute("name");
				// Evaluated relative to each outer STORE, so this matches rows at
				// STORE/STORE/resourceList/row below the root; the outer STORE supplies the object
				// name.
				NodeList stores = (NodeList) xp.evaluate("STORE/resourceList/row", store, XPathConstants.NODESET);
				for (int b = 0; b < stores.getLength(); b++) {
					Element row = (Element) stores.item(b);
					String file = row.getAttribute("name");
					// Each '*' becomes "ALL", e.g. "*.bin" becomes "ALL.bin", before the name is
					// used as a file name.
					String resname = row.getAttribute("resname").replaceAll("\\*", "ALL");
					PlatformSwHwType type = PlatformSwHwType.parse(row.getAttribute("platform"), row.getAttribute("sw"),
							row.getAttribute("hw"));
					// Without an export path (memory export), no target file is attached to the
					// entry.
					DownloadBinary br = exportPath == null
							? new DownloadBinary(new UC4ObjectName(name), file, type, resname)
							: new DownloadBinary(new UC4ObjectName(name), file, type,
									resolveResourceFile(exportPath, resname), resname);
					list.add(br);
				}
			}
		} catch (XPathExpressionException e) {
		}
		return list;
	}

	private static File resolveResourceFile(String exportPath, String resname) {
		// Resolves both paths canonically and rejects names that leave the export directory. For
		// example, "/tmp/exp/" with "../x" resolves to "/tmp/x" and throws; the exception reaches
		// handleContent and is stored as error.
		File target = new File(exportPath + resname);
		try {
			String basePath = new File(exportPath).getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix))
				throw new IllegalArgumentException("Resource name is outside the export directory: " + resname);
		} catch (IOException e) {
			throw new IllegalArgumentException("Invalid resource name: " + resname, e);
		}
		return target;
	}

	public boolean wasSuccessful() {
		return error == null;
	}

	public Exception getExportException() {
		return error;
	}

	public ByteBuffer getBinaryContent() {
		// Returns an empty buffer before any in-memory export, and also for file exports.
		return content == null ? ByteBuffer.allocate(0) : ByteBuffer.wrap(content);
	}

	public void setExportLinksEnabled(boolean exportLinksEnabled) {
		this.exportLinksEnabled = exportLinksEnabled;
	}

	@Override
	protected String getSrc() {
		return "oh";
	}

	@Override
	protected boolean isAllowedInClientZero() {
		return true;
	};

	public Iterator<DownloadBinary> getResourceList() {
		return new NoRemoveIterator<>(resourceList.iterator());
	}

	private static String getXmlHeader(final String ENCODING, final String REMOTE_VERSION) {
		// create root node
		StringBuilder b = new StringBuilder();
		// The declaration names the given encoding. The root's clientvers is "9.00" for a "9…"
		// server; otherwise it is the remote version followed by ".", the library PATCH and
		// RELEASE_ID.
		b.append("<?xml version=\"1.0\" encoding=\"").append(ENCODING).append("\"?>").append("\n");
		b.append("<uc-export clientvers=\"");
		if (REMOTE_VERSION.startsWith("9")) {
			b.append("9.00");
		} else {
			b.append(REMOTE_VERSION).append(".").append(UCVersion.PATCH).append(UCVersion.RELEASE_ID);
		}

		b.append("\">").append("\n");
		return b.toString();
	}

	private static void writeParsedXmlBody(XMLDocument document, BufferedWriter w) {
		NodeList childNodes = document.getDocumentElement().getChildNodes();
		StreamResult result = new StreamResult(w);
		// Each child node of the response root, text nodes included, is serialized separately into
		// the same writer without its own XML declaration.
		for (int a = 0, c = childNodes.getLength(); a < c; a++) {
			Node n = childNodes.item(a);
			try {
				getXmlTransformer().transform(new DOMSource(n), result);
			} catch (TransformerException e) {
				throw (InternalException) new InternalException("Transformer Configuration Error").initCause(e);
			}
		}
	}

	private static String getXmlFooter() {
		return "</uc-export>";
	}

	/**
	 * Creates a fresh indenting transformer on every call, one per serialized node.
	 */
	private static Transformer getXmlTransformer() {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			return transformer;
		} catch (TransformerConfigurationException e) {
			throw (InternalException) new InternalException("Transformer Configuration Error").initCause(e);
		}
	}

	/**
	 * Appends to exportFolders rather than replacing it, and rejects a null or empty list.
	 */
	private void setFolderList(List<IFolder> folders, File exp, boolean exportLinks) {
		if (folders == null || folders.isEmpty())
			throw new IllegalArgumentException("At least one folder is required");

		exportFolders.addAll(folders);
		export = exp;
		this.exportLinks = exportLinks;

	}
}
