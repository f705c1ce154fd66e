// Stands in for the AE API, which cannot be had here.
package com.uc4.communication.requests;

import com.uc4.api.objects.Variable;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.XMLDocument;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** A VARA's rows: key first, then the values. */
public class PreviewVariable extends AttributeRequest {
	private final List<String[]> rows = new ArrayList<>();

	public PreviewVariable(Variable variable) {
		super("previewvariable", "object", variable.getName());
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		NodeList list = doc.getElementsByTagName("row");
		for (int i = 0; i < list.getLength(); i++) {
			NodeList cols = ((Element) list.item(i)).getElementsByTagName("col");
			String[] row = new String[cols.getLength()];
			for (int c = 0; c < row.length; c++)
				row[c] = cols.item(c).getTextContent();
			rows.add(row);
		}
	}

	public int size() {
		return rows.size();
	}

	public String[] getRow(int index) {
		return rows.get(index);
	}
}
