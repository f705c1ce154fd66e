// Stand-in for the automation engine, which cannot be had here: its runs. A workflow runs its
// tasks in dependency order; a job "runs" its script: each line, with every &NAME# replaced by the
// variable's value, goes to the report, except ":WAIT n" (waits n seconds) and ":EXIT n" (ends
// the job with code n; not 0 ends it not OK).
package com.norvoria.standin.ae;

import com.norvoria.standin.ae.AeStandIn.AeError;
import com.norvoria.standin.ae.AeStandIn.Handler;
import com.uc4.util.XMLDocument;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps every run, including the START and END markers and each workflow task, in an
 * insertion-ordered map keyed by the id the engine issues, and answers run requests by looking the
 * run up by its runid attribute. Starting an object builds the whole run tree at once and then
 * performs it on a new thread, so the start answer carries the id before the run has ended. A
 * run's variables are layered in this order, later layers winning: the object's vars, the values
 * inherited from the workflow, the object's own values, a task's prompt sets, and then the start
 * descriptor. Status changes made through set happen under the engine's lock and leave an ended
 * run unchanged, so a cancel from the request thread wins over what the worker thread would set
 * next. Cancel, deactivate and rollback walk the task tree recursively; rollback only switches
 * statuses, once at once and again after a second on its own thread, and executes nothing. A
 * workflow's return code is the one from its last performed task.
 */
class Runs {
    private final AeStandIn engine;
    private final Map<Integer, Run> runs = new LinkedHashMap<>();

    Runs(AeStandIn engine) {
        this.engine = engine;
    }

    static class Run {
        final int id;
        final String name;
        final String type;
        final String script;
        final List<String> after = new ArrayList<>();
        final String lnr;
        final Map<String, String> vars = new LinkedHashMap<>();
        final List<Run> tasks = new ArrayList<>();
        final StringBuilder report = new StringBuilder();
        String status = "state_waiting";
        String text = "WAITING - waiting for start";
        int returnCode;
        boolean ended;
        boolean deactivated;

        Run(int id, String name, String type, String script, String lnr) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.script = script;
            this.lnr = lnr;
        }
    }

    void register(Map<String, Handler> handlers) {
        handlers.put("executeobject", (e, u, r, a) -> ((Element) a.getDocumentElement()
                .appendChild(a.createElement("quitt"))).setAttribute("idnr", Integer.toString(execute(r))));
        handlers.put("jobplanmonitor", (e, u, r, a) -> {
            for (Run t : run(r).tasks)
                item(a, "task", t).setAttribute("type", t.type);
        });
        handlers.put("taskstatistics", (e, u, r, a) -> {
            String name = run(r).name;
            for (Run t : runs.values())
                if (t.name.equals(name))
                    item(a, "item", t);
        });
        handlers.put("report", (e, u, r, a) -> a.appendTextChild(a.getDocumentElement(), "report", run(r).report.toString()));
        handlers.put("taskdetails", (e, u, r, a) -> {
            Run run = run(r);
            Element group = (Element) a.getDocumentElement().appendChild(a.createElement("group"));
            run.vars.put("RETURN_CODE", Integer.toString(run.returnCode));
            for (Map.Entry<String, String> v : run.vars.entrySet()) {
                Element d = (Element) group.appendChild(a.createElement("detail"));
                d.setAttribute("name", v.getKey());
                d.setAttribute("value", v.getValue());
            }
        });
        handlers.put("canceltask", (e, u, r, a) -> cancel(active(run(r))));
        handlers.put("deactivatetask", (e, u, r, a) -> deactivate(ended(run(r))));
        handlers.put("rollbacktask", (e, u, r, a) -> rollback(ended(run(r))));
    }

    private static Element item(XMLDocument a, String tag, Run run) {
        Element e = (Element) a.getDocumentElement().appendChild(a.createElement(tag));
        e.setAttribute("runid", Integer.toString(run.id));
        e.setAttribute("status", run.status);
        e.setAttribute("statustext", run.text);
        return e;
    }

    private Run run(Element request) throws AeError {
        Run run = runs.get(Integer.parseInt(request.getAttribute("runid")));
        if (run == null)
            throw new AeError(1060, request.getAttribute("runid"), "Run " + request.getAttribute("runid") + " does not exist");
        return run;
    }

    private static Run active(Run run) throws AeError {
        if (run.ended)
            throw new AeError(1061, Integer.toString(run.id), "Run " + run.id + " has already ended");
        return run;
    }

    private static Run ended(Run run) throws AeError {
        if (!run.ended || run.deactivated)
            throw new AeError(1062, Integer.toString(run.id), "Run " + run.id + " is " + (run.ended ? "deactivated" : "still active"));
        return run;
    }

    /** Starts the object with the variables of a modified start's descriptor, if any. */
    private int execute(Element request) throws AeError {
        Map<String, String> descriptor = new LinkedHashMap<>();
        NodeList generate = request.getElementsByTagName("generateTask");
        if (generate.getLength() > 0) {
            NodeList list = ((Element) generate.item(0)).getElementsByTagName("variable");
            for (int i = 0; i < list.getLength(); i++) {
                Element v = (Element) list.item(i);
                descriptor.put(var(v.getAttribute("name")), v.getAttribute("value"));
            }
        }
        Run run = build(engine.object(request.getAttribute("objectName")), null, new LinkedHashMap<>(), descriptor);
        new Thread(() -> perform(run), "ae-run-" + run.id).start();
        return run.id;
    }

    /** A run for the object, in a workflow's task if task is not null, with all its variables set. */
    private Run build(Element object, Element task, Map<String, String> values, Map<String, String> descriptor)
            throws AeError {
        String type = object.getAttribute("type");
        if (!type.equals("JOBS") && !type.equals("JOBP"))
            throw new AeError(1053, object.getAttribute("name"), "'" + object.getAttribute("name") + "' is not executable");
        List<Element> script = XMLDocument.children(object, "script");
        Run run = new Run(engine.newId(), object.getAttribute("name"), type,
                script.isEmpty() ? "" : script.get(0).getTextContent(), task == null ? "" : task.getAttribute("lnr"));
        runs.put(run.id, run);
        for (Element v : XMLDocument.children(object, "var"))
            run.vars.put(var(v.getAttribute("name")), v.getTextContent());
        Map<String, String> inner = new LinkedHashMap<>(values);
        for (Element list : XMLDocument.children(object, "values"))
            for (Element v : XMLDocument.children(list, "value"))
                inner.put(var(v.getAttribute("name")), v.getTextContent());
        run.vars.putAll(inner);
        if (task != null)
            for (Element p : XMLDocument.children(task, "promptset"))
                for (Element v : XMLDocument.children(p, "value"))
                    run.vars.put(var(v.getAttribute("id")), v.getTextContent());
        run.vars.putAll(descriptor);
        for (Element t : XMLDocument.children(object, "task")) {
            String name = t.getAttribute("name");
            Run child = name.equals("START") || name.equals("END")
                    ? new Run(engine.newId(), name, "<" + name + ">", "", t.getAttribute("lnr"))
                    : build(engine.object(name), t, inner, descriptor);
            runs.put(child.id, child);
            for (Element dep : XMLDocument.children(t, "dep"))
                child.after.add(dep.getAttribute("lnr"));
            run.tasks.add(child);
        }
        return run;
    }

    static String var(String name) {
        return name.startsWith("&") ? name : "&" + name.replaceAll("#$", "") + "#";
    }

    private void perform(Run run) {
        set(run, "state_running", "RUNNING - running", false);
        boolean ok = run.type.equals("JOBP") ? performWorkflow(run) : performJob(run);
        set(run, ok ? "state_ended" : "state_abended", ok ? "ENDED_OK - ended normally" : "ENDED_NOT_OK - aborted", true);
    }

    /** Tasks in dependency order; after a task that ended not OK the rest stay inactive. */
    private boolean performWorkflow(Run run) {
        List<Run> todo = new ArrayList<>(run.tasks);
        List<String> done = new ArrayList<>();
        boolean ok = true;
        while (!todo.isEmpty()) {
            Run next = todo.get(0);
            for (Run t : todo)
                if (done.containsAll(t.after)) {
                    next = t;
                    break;
                }
            todo.remove(next);
            done.add(next.lnr);
            if (!ok || isEnded(run))
                set(next, "state_inactive", "ENDED_INACTIVE - inactive", true);
            else if (next.type.startsWith("<"))
                set(next, "state_ended", "ENDED_OK - ended normally", true);
            else {
                perform(next);
                ok = next.returnCode == 0 && next.status.equals("state_ended");
                run.returnCode = next.returnCode;
            }
        }
        return ok;
    }

    private boolean performJob(Run run) {
        String script = run.script;
        for (Map.Entry<String, String> v : run.vars.entrySet())
            script = script.replace(v.getKey(), v.getValue());
        for (String line : script.split("\n")) {
            line = line.trim();
            if (line.startsWith(":EXIT ")) {
                run.returnCode = Integer.parseInt(line.substring(6).trim());
                break;
            } else if (line.startsWith(":WAIT ")) {
                long until = System.currentTimeMillis() + 1000L * Integer.parseInt(line.substring(6).trim());
                while (System.currentTimeMillis() < until && !isEnded(run))
                    sleep(100);
            } else if (!line.isEmpty()) {
                synchronized (engine) {
                    run.report.append(line).append('\n');
                }
            }
        }
        return run.returnCode == 0;
    }

    private boolean isEnded(Run run) {
        synchronized (engine) {
            return run.ended;
        }
    }

    /** Sets the status unless the run has ended already (a cancel wins over what was running). */
    private void set(Run run, String status, String text, boolean end) {
        synchronized (engine) {
            if (!run.ended) {
                run.status = status;
                run.text = text;
                run.ended = end;
            }
        }
    }

    private void cancel(Run run) {
        set(run, "state_ended", "ENDED_CANCEL - manually canceled", true);
        for (Run t : run.tasks)
            cancel(t);
    }

    private void deactivate(Run run) {
        run.deactivated = true;
        for (Run t : run.tasks)
            deactivate(t);
    }

    /** The run and its tasks roll back, and a second later have ended rolled back. */
    private void rollback(Run run) {
        List<Run> all = new ArrayList<>();
        collect(run, all);
        for (Run t : all) {
            t.status = "state_rollback";
            t.text = "ROLLBACK - rolling back";
        }
        new Thread(() -> {
            sleep(1000);
            synchronized (engine) {
                for (Run t : all) {
                    t.status = "state_ended_rollbacked";
                    t.text = "ENDED_ROLLBACKED - rolled back";
                }
            }
        }, "ae-rollback-" + run.id).start();
    }

    private static void collect(Run run, List<Run> all) {
        all.add(run);
        for (Run t : run.tasks)
            collect(t, all);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
