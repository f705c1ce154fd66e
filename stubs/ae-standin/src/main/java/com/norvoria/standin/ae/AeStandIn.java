// Stand-in for the automation engine (a server that commands other machines), which cannot be had
// here. It keeps users, folders, objects, agents and runs in memory, seeded from an XML file, and
// answers the AE API replacement's requests over TCP: one UTF-8 XML document a message, its length
// in 4 bytes before it. Runs.java runs the objects; SystemRequests.java answers the system requests.
package com.norvoria.standin.ae;

import static com.uc4.util.XMLDocument.children;

import com.uc4.util.XMLDocument;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.zone.ZoneOffsetTransition;
import java.time.zone.ZoneOffsetTransitionRule;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AeStandIn {
    /** Answers one request; the user is the one logged in on that connection. */
    public interface Handler {
        void handle(AeStandIn engine, Element user, Element request, XMLDocument answer) throws AeError;
    }

    /** An error that goes back as a message box. */
    public static class AeError extends Exception {
        final int number;
        final String insert;

        public AeError(int number, String insert, String text) {
            super(text);
            this.number = number;
            this.insert = insert;
        }
    }

    final Document state;
    final Runs runs = new Runs(this);
    private final Map<String, Handler> handlers = new HashMap<>();
    private final ServerSocket server;
    private int nextId = 1000;

    public static void main(String[] args) throws Exception {
        AeStandIn engine = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("AE stand-in listening on port " + engine.getPort());
    }

    /** Starts the engine on a port of this machine (0: a free one), seeded from the file. */
    public static AeStandIn start(int port, File seed) throws IOException {
        AeStandIn engine = new AeStandIn(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()),
                XMLDocument.parse(Files.readAllBytes(seed.toPath())).document());
        Thread acceptor = new Thread(engine::serve, "ae-stand-in");
        acceptor.start();
        return engine;
    }

    private AeStandIn(ServerSocket server, Document state) {
        this.server = server;
        this.state = state;
        for (Element o : all("object"))
            o.setAttribute("idnr", Integer.toString(newId()));
        handlers.put("getsessiontz", (e, u, r, a) -> timeZone(a));
        handlers.put("foldertree", (e, u, r, a) -> copyAll("folder", a));
        handlers.put("templatelist", (e, u, r, a) -> templates(a));
        handlers.put("createobject", (e, u, r, a) -> create(r));
        handlers.put("openobject", (e, u, r, a) -> append(a, object(r.getAttribute("object"))));
        handlers.put("saveobject", (e, u, r, a) -> save(r));
        handlers.put("closeobject", (e, u, r, a) -> object(r.getAttribute("object")));
        handlers.put("deleteobject", (e, u, r, a) -> delete(r.getAttribute("object")));
        handlers.put("previewvariable", (e, u, r, a) -> preview(object(r.getAttribute("object")), a));
        handlers.put("agentlist", (e, u, r, a) -> copyAll("agent", a));
        handlers.put("disconnecthost", (e, u, r, a) -> find("agent", r.getAttribute("agent")).setAttribute("active", "0"));
        handlers.put("addjobplantask", (e, u, r, a) -> append(a, task(object(r.getAttribute("object")))));
        runs.register(handlers);
        SystemRequests.register(handlers);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    synchronized int newId() {
        return ++nextId;
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                new Thread(() -> session(socket), "ae-session").start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One connection: a login first, then requests as the user who logged in. */
    private void session(Socket socket) {
        Element user = null;
        try (Socket s = socket;
                DataInputStream in = new DataInputStream(s.getInputStream());
                DataOutputStream out = new DataOutputStream(s.getOutputStream())) {
            while (true) {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                XMLDocument answer = XMLDocument.create("answer");
                for (Element request : children(XMLDocument.parse(data).getDocumentElement(), "request")) {
                    synchronized (this) {
                        try {
                            if (request.getAttribute("name").equals("login"))
                                user = login(request, answer);
                            else if (user == null)
                                throw new AeError(1045, "", "Not logged in");
                            else if (!handlers.containsKey(request.getAttribute("name")))
                                throw new AeError(1046, request.getAttribute("name"),
                                        "Unknown request '" + request.getAttribute("name") + "'");
                            else
                                handlers.get(request.getAttribute("name")).handle(this, user, request, answer);
                        } catch (AeError e) {
                            Element mbox = answer.createElement("mbox");
                            mbox.setAttribute("nr", Integer.toString(e.number));
                            mbox.setAttribute("type", "E");
                            mbox.setAttribute("insert", e.insert);
                            mbox.setAttribute("text", e.getMessage());
                            answer.getDocumentElement().appendChild(mbox);
                        }
                    }
                }
                byte[] reply = answer.toBytes();
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private Element login(Element request, XMLDocument answer) throws AeError {
        XMLDocument req = new XMLDocument(request.getOwnerDocument());
        String client = req.getNodeValue(request, "client");
        String name = req.getNodeValue(request, "name");
        String department = req.getNodeValue(request, "department");
        String password = new String(Base64.getDecoder().decode(req.getNodeValue(request, "passw")),
                StandardCharsets.UTF_8).trim();
        for (Element u : all("user")) {
            if (u.getAttribute("client").equals(client) && u.getAttribute("name").equals(name)
                    && u.getAttribute("department").equals(department == null ? "" : department)
                    && u.getAttribute("password").equals(password)) {
                Element message = answer.createElement("message");
                message.setAttribute("nr", "4000010");
                message.setAttribute("insert", name + "|" + client + "|" + system());
                answer.getDocumentElement().appendChild(message);
                Element ret = answer.createElement("loginret");
                ret.setAttribute("session", Integer.toString(newId()));
                ret.setAttribute("useridnr", Integer.toString(newId()));
                ret.setAttribute("system", system());
                answer.getDocumentElement().appendChild(ret);
                answer.appendTextChild(ret, "encoding", "UTF-8");
                answer.appendTextChild(ret, "user", name + "/" + department);
                answer.appendTextChild(ret, "version", state.getDocumentElement().getAttribute("version"));
                answer.appendTextChild(ret, "privileges", u.getAttribute("privileges"));
                return u;
            }
        }
        throw new AeError(1044, client + "|" + name + "|" + department,
                "Login refused for " + client + "/" + name + "/" + department + ": wrong user, department or password");
    }

    String system() {
        return state.getDocumentElement().getAttribute("system");
    }

    /** The engine's time zone (the seed's timezone attribute, else this machine's) with its DST rules. */
    private void timeZone(XMLDocument answer) {
        String id = state.getDocumentElement().getAttribute("timezone");
        ZoneId zone = id.isEmpty() ? ZoneId.systemDefault() : ZoneId.of(id);
        ZonedDateTime now = ZonedDateTime.now(zone);
        int offset = zone.getRules().getStandardOffset(now.toInstant()).getTotalSeconds() / 60;
        Element tz = answer.createElement("TZ");
        answer.getDocumentElement().appendChild(tz);
        answer.appendTextChild(tz, "TzName", zone.getId());
        // The year from which the zone's present rules apply: that of its last listed transition.
        List<ZoneOffsetTransition> listed = zone.getRules().getTransitions();
        answer.appendTextChild(tz, "Year", Integer.toString(listed.isEmpty() ? now.getYear()
                : listed.get(listed.size() - 1).getDateTimeAfter().getYear()));
        answer.appendTextChild(tz, "OffsetHours", Integer.toString(offset / 60));
        answer.appendTextChild(tz, "OffsetMinutes", Integer.toString(offset % 60));
        List<ZoneOffsetTransitionRule> rules = new ArrayList<>(zone.getRules().getTransitionRules());
        if (rules.size() == 2) {
            // StartDST moves the clocks forward; in the southern hemisphere that is the year's second rule.
            if (rules.get(0).getOffsetAfter().getTotalSeconds() < rules.get(0).getOffsetBefore().getTotalSeconds())
                Collections.reverse(rules);
            ZoneOffsetTransitionRule start = rules.get(0);
            answer.appendTextChild(tz, "DSTSavings", Integer.toString(
                    (start.getOffsetAfter().getTotalSeconds() - start.getOffsetBefore().getTotalSeconds()) / 60));
            for (int i = 0; i < 2; i++) {
                ZoneOffsetTransitionRule r = rules.get(i);
                // In the wall time before the change, as SimpleTimeZone reads its rules.
                java.time.LocalTime wall = r.getTimeDefinition().createDateTime(
                        java.time.LocalDate.of(2000, 1, 1).atTime(r.getLocalTime()), r.getStandardOffset(),
                        r.getOffsetBefore()).toLocalTime();
                int minutes = wall.getHour() * 60 + wall.getMinute();
                int day = r.getDayOfMonthIndicator();
                Element e = answer.appendTextChild(tz, i == 0 ? "StartDST" : "EndDST", null);
                e.setAttribute("month", Integer.toString(r.getMonth().getValue()));
                e.setAttribute("nday", Integer.toString(day > 0 && day <= 22 && (day - 1) % 7 == 0 ? (day - 1) / 7 + 1 : 5));
                e.setAttribute("weekday", Integer.toString(r.getDayOfWeek().getValue() % 7));
                e.setAttribute("hour", Integer.toString(minutes / 60));
                e.setAttribute("minute", Integer.toString(minutes % 60));
            }
        }
    }

    List<Element> all(String tag) {
        List<Element> list = new ArrayList<>();
        NodeList nodes = state.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
            if (nodes.item(i).getNodeName().equals(tag))
                list.add((Element) nodes.item(i));
        return list;
    }

    /** The folder (by path), object or agent of that name, or null. */
    Element lookup(String tag, String name) {
        for (Element e : all(tag))
            if (e.getAttribute(tag.equals("folder") ? "path" : "name").equals(name))
                return e;
        return null;
    }

    Element find(String tag, String name) throws AeError {
        Element e = lookup(tag, name);
        if (e == null)
            throw new AeError(1050, name, (tag.equals("agent") ? "Agent '" : "Object '") + name + "' does not exist");
        return e;
    }

    Element object(String name) throws AeError {
        return find("object", name);
    }

    static void append(XMLDocument answer, Node node) {
        answer.getDocumentElement().appendChild(answer.document().importNode(node, true));
    }

    private void copyAll(String tag, XMLDocument answer) {
        for (Element e : all(tag))
            append(answer, e);
    }

    private void templates(XMLDocument answer) {
        Element fold = answer.createElement("template");
        fold.setAttribute("name", "FOLD");
        answer.getDocumentElement().appendChild(fold);
        for (Element o : all("object"))
            if (o.getAttribute("template").equals("1")) {
                Element t = answer.createElement("template");
                t.setAttribute("name", o.getAttribute("name"));
                answer.getDocumentElement().appendChild(t);
            }
    }

    /** A folder (template FOLD) or a copy of the template, in the folder; a name in use is an error. */
    private void create(Element request) throws AeError {
        String name = request.getAttribute("object");
        String folder = request.getAttribute("folder");
        find("folder", folder);
        Element created;
        if (request.getAttribute("template").equals("FOLD")) {
            String path = folder.isEmpty() ? name : folder + "/" + name;
            if (lookup("folder", path) != null)
                throw new AeError(1051, path, "Folder '" + path + "' already exists");
            created = state.createElement("folder");
            created.setAttribute("path", path);
        } else {
            if (lookup("object", name) != null)
                throw new AeError(1051, name, "Object '" + name + "' already exists");
            created = (Element) object(request.getAttribute("template")).cloneNode(true);
            created.removeAttribute("template");
            created.setAttribute("name", name);
            created.setAttribute("folder", folder);
        }
        created.setAttribute("idnr", Integer.toString(newId()));
        created.setAttribute("title", request.getAttribute("title"));
        state.getDocumentElement().appendChild(created);
    }

    private void save(Element request) throws AeError {
        Element old = object(request.getAttribute("object"));
        Element saved = (Element) state.importNode(request.getElementsByTagName("object").item(0), true);
        state.getDocumentElement().replaceChild(saved, old);
    }

    private void delete(String name) throws AeError {
        Element e = lookup("object", name) != null ? object(name) : find("agent", name);
        state.getDocumentElement().removeChild(e);
    }

    private static void preview(Element vara, XMLDocument answer) throws AeError {
        if (!vara.getAttribute("type").equals("VARA"))
            throw new AeError(1052, vara.getAttribute("name"), "'" + vara.getAttribute("name") + "' is no VARA");
        for (Element row : children(vara, "row"))
            append(answer, row);
    }

    /** A task for the object, with a value for each element of the prompt sets of a job. */
    private Element task(Element object) throws AeError {
        String type = object.getAttribute("type");
        if (!type.equals("JOBS") && !type.equals("JOBP"))
            throw new AeError(1053, object.getAttribute("name"), "'" + object.getAttribute("name") + "' is not executable");
        Element task = state.createElement("task");
        task.setAttribute("name", object.getAttribute("name"));
        task.setAttribute("type", type);
        for (Element p : children(object, "promptset")) {
            Element def = (Element) task.appendChild(state.createElement("promptset"));
            def.setAttribute("name", p.getAttribute("name"));
            for (Element el : children(object(p.getAttribute("name")), "element")) {
                if (el.getAttribute("type").equals("label"))
                    continue;
                Element value = (Element) def.appendChild(state.createElement("value"));
                value.setAttribute("id", el.getAttribute("id"));
                value.setTextContent(el.getAttribute("value"));
            }
        }
        return task;
    }
}
