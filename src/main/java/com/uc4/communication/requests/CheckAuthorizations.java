/*
 * Builds one batch request that checks access rights for several candidates and then records a
 * yes/no answer on each. Each Candidate names its target either by object name or by folder, plus
 * a type and a one-letter access code. createRequest writes one row per candidate in list order.
 * handleContent copies each response row's CheckResult back onto the candidate at the same index.
 * Answers are matched by position only, so they are read after the request has run, by iterating
 * the request itself.
 */
package com.uc4.communication.requests;

import com.uc4.api.UC4ObjectName;
import com.uc4.api.objects.IFolder;
import com.uc4.api.objects.UserRight;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.NoRemoveIterator;
import com.uc4.util.XMLDocument;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckAuthorizations extends XMLRequest implements Iterable<CheckAuthorizations.Candidate> {

	/**
	 * One entry to check. Exactly one of obj and folder is set, depending on the constructor used;
	 * the other stays null.
	 */
	public static class Candidate {
		private final UC4ObjectName obj;
		private final IFolder folder;
		private final UserRight.Type objectType;
		private final char access;

		/**
		 * Set only by the GetObjectProperties constructor; when present, createRequest also sends
		 * its ID as the row's idnr.
		 */
		private GetObjectProperties properties = null;

		/**
		 * Package-private so that handleContent can write it; stays false until a response row
		 * with CheckResult "1" arrives for this position.
		 */
		boolean result;

		public Candidate(UC4ObjectName obj, UserRight.Type objectType, char access) {
			if (obj.isEmpty())
				throw new IllegalArgumentException("Name of the object is empty");
			if (objectType == null)
				throw new IllegalArgumentException("Object type cannot be null");
			// The access code must be exactly one of the characters in this string; any other char
			// is rejected.
			if ("RWXDCSPML".indexOf(access) == -1)
				throw new IllegalArgumentException("Invalid access mode (RWXDCSPML):" + access);
			this.folder = null;
			this.obj = obj;
			this.objectType = objectType;
			this.access = access;
		}

		public Candidate(IFolder folder, UserRight.Type objectType, char access) {
			if (folder == null)
				throw new IllegalArgumentException("folder cannot be null");
			if (objectType == null)
				throw new IllegalArgumentException("Object type cannot be null");
			if ("RWXDCSPML".indexOf(access) == -1)
				throw new IllegalArgumentException("Invalid access mode (RWXDCSPML):" + access);
			this.obj = null;
			this.folder = folder;
			this.objectType = objectType;
			this.access = access;
		}

		/**
		 * Delegates to the name constructor, so the name taken from properties must not be empty
		 * and passes the same checks.
		 */
		public Candidate(GetObjectProperties properties, UserRight.Type objectType, char access) {
			this(properties.getName(), objectType, access);
			this.properties = properties;
		}

		GetObjectProperties getProperties() {
			return properties;
		}

		public boolean getResult() {
			return result;
		}

		public UC4ObjectName getName() {
			return obj;
		}

		public IFolder getFolder() {
			return folder;
		}

		public UserRight.Type getObjectType() {
			return objectType;
		}

		public char getAccess() {
			return access;
		}

		/**
		 * Hash uses only the object name, equality the object name and the folder; type, access and
		 * result are ignored.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((obj == null) ? 0 : obj.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			Candidate other = (Candidate) obj;
			// Two folder candidates have null names, so they are equal exactly when their folders
			// are equal.
			if (!Objects.equals(this.obj, other.obj) || !Objects.equals(this.folder, other.folder))
				return false;
			return true;
		}

		@Override
		public String toString() {
			return "Candidate [name=" + obj + ", objectType=" + objectType + ", access=" + access + ", result=" + result + "]";
		}
	}

	private List<Candidate> list;

	public CheckAuthorizations(Candidate... candidates) {
		if (candidates == null || candidates.length == 0)
			throw new IllegalArgumentException("Candiate missing");
		// Arrays.asList gives a fixed-size list backed by the caller's array, so the candidate
		// order sent is the array order.
		list = Arrays.asList(candidates);
	}

	@Override
	protected void createRequest(XMLDocument doc, Element request, ConnectionAttributes session) {
		request.setAttribute("name", "checkauthorizations");
		request.setAttribute("system", session.getSystemName());
		request.setAttribute("client", session.getClient());

		Element command = doc.createElement("CHECKAUTHORIZATIONS");
		request.appendChild(command);

		Element candidates = doc.createElement("Candidates");
		command.appendChild(candidates);
		candidates.setAttribute("rowCount", Integer.toString(list.size()));

		for (Candidate c : list) {
			Element e = doc.createElement("row");
			candidates.appendChild(e);
			// A folder candidate sends the folder's string form with every '/' turned into '\' as
			// the object name, for example "/A/B" becomes "\A\B".
			if (c.getFolder() == null)
				e.setAttribute("ObjectName", c.getName().getName());
			else
				e.setAttribute("ObjectName", c.getFolder().toString().replace('/', '\\'));
			e.setAttribute("ObjectType", c.getObjectType().name());
			e.setAttribute("AccessCode", Character.toString(c.getAccess()));
			if (c.getProperties() != null)
				e.setAttribute("idnr", c.getProperties().getID());
		}
	}

	@Override
	protected void handleContent(XMLDocument doc, ConnectionAttributes session) {
		// Collects every "row" element in the whole response in document order; row i is assumed
		// to answer candidate i.
		NodeList rows = doc.getElementsByTagName("row");
		int rc = rows.getLength();
		for (int i = 0; i < rc; i++) {
			Element row = (Element) rows.item(i);
			// Only the exact value "1" counts as granted. More response rows than candidates makes
			// list.get throw; fewer leave the remaining results false.
			list.get(i).result = row.getAttribute("CheckResult").equals("1");
		}
	}

	@Override
	protected String getSrc() {
		return "adm";
	}

	@Override
	public Iterator<Candidate> iterator() {
		return new NoRemoveIterator<>(list.iterator());
	}

	@Override
	protected boolean isAllowedInClientZero() {
		return true;
	}

	/**
	 * Returns the number of candidates sent.
	 */
	public int size() {
		return list == null ? 0 : list.size();
	}
}
