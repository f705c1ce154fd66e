// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.objects.IFolder;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The client's folders by path ("A/B"); the root's path is "". */
public class FolderTree extends AttributeRequest {
	private final Map<String, IFolder> folders = new LinkedHashMap<>();

	public FolderTree() {
		super("foldertree");
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		NodeList list = doc.getElementsByTagName("folder");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			folders.put(e.getAttribute("path"), new IFolder(e.getAttribute("id"), e.getAttribute("path")));
		}
	}

	public IFolder root() {
		return folders.get("");
	}

	public IFolder getFolder(String path) {
		return folders.get(path);
	}
}
