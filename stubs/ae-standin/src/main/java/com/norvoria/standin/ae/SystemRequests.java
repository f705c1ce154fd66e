// Stand-in for the automation engine, which cannot be had here: its answers to the system requests
// (rights, export and import, performance data, work process properties, prompt input help). Their
// data is the seed's <system> element.
package com.norvoria.standin.ae;

import com.uc4.util.PromptVariableEncoder;
import com.uc4.util.XMLDocument;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Answers the system requests by writing each answer under the root of the given XMLDocument.
 * Rights, performance rows and work processes are read from the system element on every request,
 * while import and set requests change the engine's state document in place, so later requests see
 * those changes. Names and filters go through matches, which turns '*' and '?' into a
 * case-insensitive regular expression and takes every other character literally: "JOB?" matches
 * "jobs" but not "JOBS1". Errors are thrown as AeError with a code, the offending value and a
 * message. Import checks every name before it stores anything, so a refused import leaves the
 * state unchanged. Performance requests need from and to times in the text form Timestamp.valueOf
 * reads, and a missing time counts as empty text and is refused. Work process requests need
 * SYSTEM_OVERVIEW among the user's comma-separated privileges, with spaces ignored.
 */
class SystemRequests {
    private static final int TRACE_FLAGS = 16;

    static void register(Map<String, AeStandIn.Handler> handlers) {
        handlers.put("checkauthorizations", (e, u, r, a) -> checkAuthorizations(e, u, r, a));
        handlers.put("getobjectproperties", (e, u, r, a) -> properties(e.object(r.getAttribute("object")), a));
        handlers.put("exportobject", (e, u, r, a) -> export(e, r, a));
        handlers.put("importobject", (e, u, r, a) -> importObjects(e, r));
        handlers.put("getissuelist", (e, u, r, a) -> performance(e, r, a, "issues", "issue"));
        handlers.put("getmetriclist", (e, u, r, a) -> performance(e, r, a, "metrics", "metric"));
        handlers.put("getproperties_wp", (e, u, r, a) -> getWP(wp(e, u, r), a));
        handlers.put("setproperties_wp", (e, u, r, a) -> setWP(wp(e, u, r), r));
        handlers.put("getpromptinputassistance", (e, u, r, a) -> inputHelp(e, r, a));
    }

    private static Element system(AeStandIn engine) {
        return XMLDocument.children(engine.state.getDocumentElement(), "system").get(0);
    }

    private static Element add(XMLDocument answer, Element parent, String name) {
        Element e = answer.createElement(name);
        (parent == null ? answer.getDocumentElement() : parent).appendChild(e);
        return e;
    }

    /** '*' any text, '?' one character, case ignored. */
    static boolean matches(String pattern, String text) {
        StringBuilder regex = new StringBuilder("(?is)");
        for (char c : pattern.toCharArray())
            regex.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
        return text.matches(regex.toString());
    }

    /** Per candidate, in order: the user's first right of that type whose name matches decides. */
    private static void checkAuthorizations(AeStandIn engine, Element user, Element request, XMLDocument answer)
            throws AeStandIn.AeError {
        Element candidates = (Element) request.getElementsByTagName("Candidates").item(0);
        Element rows = add(answer, null, "Candidates");
        for (Element c : XMLDocument.children(candidates, "row")) {
            String access = c.getAttribute("AccessCode");
            if (access.length() != 1 || "RWXDCSPML".indexOf(access.charAt(0)) < 0)
                throw new AeStandIn.AeError(1060, access, "Invalid access code '" + access + "'");
            boolean granted = false;
            for (Element right : XMLDocument.children(system(engine), "right"))
                if (right.getAttribute("user").equals(user.getAttribute("name"))
                        && matches(right.getAttribute("type"), c.getAttribute("ObjectType"))
                        && matches(right.getAttribute("name"), c.getAttribute("ObjectName"))) {
                    granted = right.getAttribute("access").contains(access);
                    break;
                }
            Element row = add(answer, rows, "row");
            row.setAttribute("ObjectName", c.getAttribute("ObjectName"));
            row.setAttribute("CheckResult", granted ? "1" : "0");
        }
    }

    private static void properties(Element object, XMLDocument answer) {
        Element p = add(answer, null, "properties");
        for (String name : new String[] { "name", "type", "folder", "idnr" })
            p.setAttribute(name, object.getAttribute(name));
    }

    /** The named object, or the objects of the folder with that id; one request element each. */
    private static void export(AeStandIn engine, Element request, XMLDocument answer) throws AeStandIn.AeError {
        if (request.hasAttribute("idnr")) {
            String path = null;
            for (Element f : engine.all("folder"))
                if (f.getAttribute("id").equals(request.getAttribute("idnr")))
                    path = f.getAttribute("path");
            if (path == null)
                throw new AeStandIn.AeError(1061, request.getAttribute("idnr"),
                        "Folder with id " + request.getAttribute("idnr") + " does not exist");
            for (Element o : engine.all("object"))
                if (o.getAttribute("folder").equals(path))
                    AeStandIn.append(answer, o);
        }
        if (request.hasAttribute("objectName"))
            AeStandIn.append(answer, engine.object(request.getAttribute("objectName")));
    }

    /** Stores the objects sent in the folder; a name in use is refused unless overwriteObject is 1. */
    private static void importObjects(AeStandIn engine, Element request) throws AeStandIn.AeError {
        String folder = request.getAttribute("folder");
        engine.find("folder", folder);
        List<Element> objects = XMLDocument.children(request, "object");
        boolean overwrite = request.getAttribute("overwriteObject").equals("1");
        for (Element o : objects)
            if (!overwrite && engine.lookup("object", o.getAttribute("name")) != null)
                throw new AeStandIn.AeError(1051, o.getAttribute("name"),
                        "Object '" + o.getAttribute("name") + "' already exists");
        for (Element o : objects) {
            Element copy = (Element) engine.state.importNode(o, true);
            copy.setAttribute("folder", folder);
            copy.setAttribute("idnr", Integer.toString(engine.newId()));
            Element old = engine.lookup("object", o.getAttribute("name"));
            if (old == null)
                engine.state.getDocumentElement().appendChild(copy);
            else
                engine.state.getDocumentElement().replaceChild(copy, old);
        }
    }

    private static Timestamp time(Element filter, String name) throws AeStandIn.AeError {
        String text = filter.getElementsByTagName(name).item(0) == null ? ""
                : filter.getElementsByTagName(name).item(0).getTextContent().trim();
        try {
            return Timestamp.valueOf(text);
        } catch (IllegalArgumentException e) {
            throw new AeStandIn.AeError(1062, text, "Invalid time '" + text + "' in the filter");
        }
    }

    /** The seed's rows of that kind whose time lies in the period (ends included), filtered further. */
    private static void performance(AeStandIn engine, Element request, XMLDocument answer, String list, String tag)
            throws AeStandIn.AeError {
        Element filter = (Element) request.getElementsByTagName("filter").item(0);
        Timestamp from = time(filter, "from");
        Timestamp to = time(filter, "to");
        if (from.after(to))
            throw new AeStandIn.AeError(1063, from + "|" + to, "The period ends before it begins");
        Node quitted = filter.getElementsByTagName("quitted").item(0);
        Node definition = filter.getElementsByTagName("pmmdIdnr").item(0);
        Element rows = add(answer, null, list);
        for (Element e : XMLDocument.children(system(engine), tag)) {
            Timestamp t = Timestamp.valueOf(e.getAttribute("timestamp"));
            if (t.before(from) || t.after(to)
                    || quitted != null && !quitted.getTextContent().trim().equalsIgnoreCase(e.getAttribute("quitted"))
                    || definition != null && !definition.getTextContent().trim().equals(e.getAttribute("definition")))
                continue;
            Element row = (Element) rows.appendChild(answer.document().importNode(e, true));
            answer.document().renameNode(row, null, "row");
        }
    }

    /** The work process named, for a user with the system overview privilege. */
    private static Element wp(AeStandIn engine, Element user, Element request) throws AeStandIn.AeError {
        if (!(',' + user.getAttribute("privileges").replace(" ", "") + ',').contains(",SYSTEM_OVERVIEW,"))
            throw new AeStandIn.AeError(1064, user.getAttribute("name"),
                    "User '" + user.getAttribute("name") + "' lacks the privilege for the system overview");
        String name = request.getAttribute("objectName");
        for (Element wp : XMLDocument.children(system(engine), "wp"))
            if (wp.getAttribute("name").equals(name))
                return wp;
        throw new AeStandIn.AeError(1065, name, "Work process '" + name + "' does not exist");
    }

    /** Each property (an attribute of the wp element) as an element, the 16 trace flags, the details. */
    private static void getWP(Element wp, XMLDocument answer) {
        Element props = add(answer, null, "PROPERTIES_WP");
        props.setAttribute("ServerIsAlive", wp.getAttribute("alive"));
        NamedNodeMap attributes = wp.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr a = (Attr) attributes.item(i);
            if (!a.getName().equals("name") && !a.getName().equals("alive"))
                answer.appendTextChild(props, a.getName(), a.getValue());
        }
        Element trace = add(answer, props, "SRVTrace");
        for (int i = 0; i < TRACE_FLAGS; i++) {
            Element flag = add(answer, trace, "int");
            flag.setAttribute("value", "0");
            flag.setAttribute("text", "Trace flag " + i);
            for (Element t : XMLDocument.children(wp, "trace"))
                if (t.getAttribute("index").equals(Integer.toString(i))) {
                    flag.setAttribute("value", t.getAttribute("value"));
                    flag.setAttribute("text", t.getAttribute("text"));
                    flag.setTextContent(t.getTextContent());
                }
        }
        Element details = add(answer, props, "ServerDetail");
        for (Element d : XMLDocument.children(wp, "detail")) {
            Element row = add(answer, details, "row");
            row.setAttribute("text", d.getAttribute("text"));
            row.setAttribute("value", d.getAttribute("value"));
        }
        add(answer, props, "OPTIONS");
    }

    /** A changed set (dirty="1") overwrites the properties sent and the trace flags, in order. */
    private static void setWP(Element wp, Element request) throws AeStandIn.AeError {
        Element props = (Element) request.getElementsByTagName("PROPERTIES_WP").item(0);
        if (props == null)
            throw new AeStandIn.AeError(1066, "", "No properties sent");
        if (!props.getAttribute("dirty").equals("1"))
            return;
        for (Node p = props.getFirstChild(); p != null; p = p.getNextSibling())
            if (p instanceof Element && wp.hasAttribute(p.getNodeName()))
                wp.setAttribute(p.getNodeName(), p.getTextContent().trim());
        List<Element> flags = XMLDocument.children(XMLDocument.children(props, "SRVTrace").get(0), "int");
        for (int i = 0; i < flags.size() && i < TRACE_FLAGS; i++) {
            Element t = null;
            for (Element old : XMLDocument.children(wp, "trace"))
                if (old.getAttribute("index").equals(Integer.toString(i)))
                    t = old;
            if (t == null) {
                t = (Element) wp.appendChild(wp.getOwnerDocument().createElement("trace"));
                t.setAttribute("index", Integer.toString(i));
                t.setAttribute("text", "Trace flag " + i);
            }
            t.setAttribute("value", flags.get(i).getAttribute("value"));
        }
    }

    /**
     * The rows of the VARA that the prompt element's list names, whose column filtercolumn (0: the
     * key) matches the filter, with the column names: Key, Value 1, Value 2, ...
     */
    private static void inputHelp(AeStandIn engine, Element request, XMLDocument answer) throws AeStandIn.AeError {
        int id = Integer.parseInt(request.getAttribute("idnr"));
        if (id != 0) {
            boolean known = false;
            for (Element o : engine.all("object"))
                known |= o.getAttribute("idnr").equals(Integer.toString(id));
            if (!known)
                throw new AeStandIn.AeError(1067, Integer.toString(id), "No object with id " + id);
        }
        Element promptSet = engine.object(request.getAttribute("promptset"));
        String variable = request.getAttribute("promptname");
        Element element = null;
        for (Element el : XMLDocument.children(promptSet, "element"))
            if (PromptVariableEncoder.encodeVariableName(el.getAttribute("variable")).equals(variable))
                element = el;
        if (element == null)
            throw new AeStandIn.AeError(1068, variable,
                    "Prompt set '" + promptSet.getAttribute("name") + "' has no element for that variable");
        if (element.getAttribute("list").isEmpty())
            throw new AeStandIn.AeError(1069, element.getAttribute("variable"),
                    "Prompt element '" + element.getAttribute("variable") + "' has no data reference");
        Element vara = engine.object(element.getAttribute("list"));
        List<Element> rows = XMLDocument.children(vara, "row");
        int columns = 1;
        for (Element row : rows)
            columns = Math.max(columns, XMLDocument.children(row, "col").size());
        Element list = add(answer, null, "list");
        for (int c = 0; c < columns; c++)
            list.setAttribute("c" + c, c == 0 ? "Key" : "Value " + c);
        int filterColumn = Integer.parseInt(request.getAttribute("filtercolumn"));
        for (Element row : rows) {
            List<Element> cols = XMLDocument.children(row, "col");
            String value = filterColumn < cols.size() ? cols.get(filterColumn).getTextContent() : "";
            if (!matches(request.getAttribute("filter"), value))
                continue;
            Element out = add(answer, list, "row");
            for (int c = 0; c < columns; c++)
                out.setAttribute("c" + c, c < cols.size() ? cols.get(c).getTextContent() : "");
        }
    }
}
