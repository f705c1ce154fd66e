/*
 * Sends API request objects that no keyword uses, through one BridgeConnectorImpl, to an AeStandIn
 * engine that the class starts in-process from stubs/ae-standin/seed.xml on a free loopback port.
 * Two logins, admin and guest, share the bridge. The tests assert on the int that sendRequest
 * returns and on what it fills into each request object: 0 when the engine answered without an
 * error, otherwise its message number, such as 1050, 1063, 1065 or 1069. The engine's state lives
 * for the whole class, and the export and work process tests change it, so later reads see those
 * changes.
 */
package com.norvoria.sara.ae;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.norvoria.sara.ae.bridge.BridgeException;
import com.norvoria.sara.ae.bridge.impl.BridgeConnectorImpl;
import com.norvoria.sara.ae.bridge.impl.ConnectInfoImpl;
import com.norvoria.sara.ae.errorhandling.MessageBoxException;
import com.norvoria.sara.datetime.Uc4TimeZoneTransformer;
import com.norvoria.standin.ae.AeStandIn;
import com.uc4.api.PerformanceIssue;
import com.uc4.api.PerformanceMetric;
import com.uc4.api.TraceOptions;
import com.uc4.api.UC4ObjectName;
import com.uc4.api.objects.IFolder;
import com.uc4.api.objects.PromptSet;
import com.uc4.api.objects.UserRight;
import com.uc4.api.systemoverview.WPTraceOptions;
import com.uc4.communication.requests.CheckAuthorizations;
import com.uc4.communication.requests.CheckAuthorizations.Candidate;
import com.uc4.communication.requests.ExportObject;
import com.uc4.communication.requests.GetPerformanceIssue;
import com.uc4.communication.requests.GetPerformanceMetric;
import com.uc4.communication.requests.GetSessionTZ;
import com.uc4.communication.requests.GetWPProperties;
import com.uc4.communication.requests.PromptInputHelp;
import com.uc4.communication.requests.SetWPProperties;
import com.uc4.communication.requests.TaskPromptSetContent;
import com.uc4.communication.requests.TaskPromptSetNames;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The first commit's AE requests that no keyword sends, through the bridge to the AE stand-in. */
public class SystemRequestsTest {
	private static AeStandIn engine;
	private static BridgeConnectorImpl bridge;
	private static ConnectInfoImpl admin;
	private static ConnectInfoImpl guest;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the server pick a free port, and getPort passes that port on to both logins.
		engine = AeStandIn.start(0, new File("stubs/ae-standin/seed.xml"));
		bridge = new BridgeConnectorImpl();
		admin = new ConnectInfoImpl("100/ADMIN/QA", "admin", "E", "localhost", engine.getPort(), 10000, 0);
		guest = new ConnectInfoImpl("100/GUEST/QA", "guest", "E", "localhost", engine.getPort(), 10000, 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Shutting down the bridge first closes its connections; the engine's stop only closes the
		// listening socket, and its session threads end when their client goes away.
		bridge.shutDown();
		engine.stop();
	}

	private static Calendar utc(int year, int month, int day, int hour) {
		// clear() zeroes every field, including milliseconds, before set, so the calendar marks
		// the exact hour in UTC. The month argument is 1-based and set with month - 1 because
		// Calendar counts from 0.
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day, hour, 0, 0);
		return c;
	}

	@Test
	public void checkAuthorizationsAnswersFromTheUsersRights() throws Exception {
		IFolder itpa = new IFolder("2", "ITPA");
		CheckAuthorizations check = new CheckAuthorizations(
				new Candidate(new UC4ObjectName("JOB.GREET"), UserRight.Type.JOBS, 'X'),
				new Candidate(new UC4ObjectName("JOB.GREET"), UserRight.Type.JOBS, 'C'),
				new Candidate(new UC4ObjectName("VARA.HOSTS"), UserRight.Type.VARA, 'R'),
				new Candidate(new UC4ObjectName("VARA.HOSTS"), UserRight.Type.VARA, 'W'),
				new Candidate(itpa, UserRight.Type.FOLD, 'W'),
				new Candidate(new UC4ObjectName("PRPT.GREET"), UserRight.Type.PRPT, 'R'));
		// One request carries all six candidates, and the engine fills in each candidate's result.
		assertEquals(0, bridge.sendRequest(admin, check));
		List<Boolean> results = new ArrayList<>();
		List<Candidate> sent = new ArrayList<>();
		for (Candidate c : check) {
			results.add(c.getResult());
			sent.add(c);
		}
		// The results follow the candidate order: X on JOB.GREET is allowed and C refused, R on
		// VARA.HOSTS allowed and W refused, W on the ITPA folder allowed, and R on PRPT.GREET
		// refused.
		assertEquals("[true, false, true, false, true, false]", results.toString());
		// A folder candidate is found by its folder among the name candidates.
		assertEquals(4, sent.indexOf(new Candidate(itpa, UserRight.Type.FOLD, 'W')));
		assertEquals(-1, sent.indexOf(new Candidate(new IFolder("1", ""), UserRight.Type.FOLD, 'W')));

		// 'Q' is refused when the candidate is constructed, before anything is sent.
		assertThrows(IllegalArgumentException.class,
				() -> new Candidate(new UC4ObjectName("JOB.GREET"), UserRight.Type.JOBS, 'Q'));
	}

	@Test
	public void exportObjectWritesAFileOrKeepsTheXmlInMemory() throws Exception {
		File file = File.createTempFile("export", ".xml");
		file.deleteOnExit();
		UC4ObjectName[] names = { new UC4ObjectName("JOB.GREET"), new UC4ObjectName("VARA.HOSTS") };
		ExportObject toFile = new ExportObject(names, file);
		assertEquals(0, bridge.sendRequest(admin, toFile));
		assertTrue(toFile.wasSuccessful());
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The export file starts with the uc-export element and its clientvers attribute, and it
		// contains both named objects.
		assertTrue(xml, xml.contains("<uc-export clientvers=\"12.1.0.0+build.8578\">"));
		assertTrue(xml, xml.contains("name=\"JOB.GREET\"") && xml.contains("name=\"VARA.HOSTS\""));

		// With a null file the XML stays in memory, and getBinaryContent holds the same bytes that
		// were written to the file.
		ExportObject inMemory = new ExportObject(names, null);
		bridge.sendRequest(admin, inMemory);
		assertEquals(xml, new String(inMemory.getBinaryContent().array(), StandardCharsets.UTF_8));
		// Imported over the originals (into another folder), then a second time without overwriting.
		assertEquals(0, bridge.sendRequest(admin, inMemory.getImportRequest(new IFolder("1", ""), true, false)));
		// After the import, VARA.HOSTS is in the folder given, whose name is empty.
		assertEquals("", bridge.openObject(admin, "VARA.HOSTS", false).element().getAttribute("folder"));
		// With false as the third argument, the bridge throws a BridgeException on an error answer
		// instead of returning its message number.
		BridgeException refused = assertThrows(BridgeException.class,
				() -> bridge.sendRequest(admin, inMemory.getImportRequest(new IFolder("1", ""), false, false), false));
		assertTrue(refused.getMessage(), refused.getMessage().contains("already exists"));

		ExportObject unknown = new ExportObject(new UC4ObjectName("NO.SUCH.OBJECT"), null);
		// 1050 is the engine's number for an object that does not exist, and the message box keeps
		// its text.
		assertEquals(1050, bridge.sendRequest(admin, unknown));
		assertEquals("Object 'NO.SUCH.OBJECT' does not exist", unknown.getMessageBox().getText());
		MessageBoxException mb = assertThrows(MessageBoxException.class, () -> MessageBoxException.provoke(unknown));
		assertEquals("Object 'NO.SUCH.OBJECT' does not exist", mb.getMessageBoxText());
		// inMemory was answered without a message box, so provoke returns without throwing.
		MessageBoxException.provoke(inMemory);
	}

	@Test
	public void performanceDataComesFromThePeriodOnly() throws Exception {
		// null is passed for the third argument, and over 1 to 5 March two issues come back.
		GetPerformanceIssue all = new GetPerformanceIssue(utc(2024, 3, 1, 0), utc(2024, 3, 5, 23), null);
		bridge.sendRequest(admin, all);
		List<String> names = new ArrayList<>();
		for (PerformanceIssue i : all.getResult())
			names.add(i.getName());
		assertEquals("[PERF.CPU_HIGH, PERF.QUEUE_LONG]", names.toString());
		assertEquals("Backup run", all.getResult().get(0).getQuitComment());

		// false is passed and the period runs one hour longer, to 6 March 00:00; PERF.DB_SLOW
		// appears as the second of two results.
		GetPerformanceIssue open = new GetPerformanceIssue(utc(2024, 3, 1, 0), utc(2024, 3, 6, 0), false);
		bridge.sendRequest(admin, open);
		assertEquals(2, open.getResult().size());
		assertEquals("PERF.DB_SLOW", open.getResult().get(1).getName());

		// Work process 1 over one day gives two rows, and values() maps each figure's name to an
		// Integer.
		GetPerformanceMetric metric = new GetPerformanceMetric(1, utc(2024, 3, 1, 0), utc(2024, 3, 2, 0));
		bridge.sendRequest(admin, metric);
		assertEquals(2, metric.getResult().size());
		PerformanceMetric first = metric.getResult().get(0);
		assertEquals("AE1#WP001", first.getWpName());
		assertEquals(Integer.valueOf(3), first.values().get("mem"));
		assertEquals(Integer.valueOf(85), metric.getResult().get(1).values().get("cpu"));

		GetPerformanceIssue backwards = new GetPerformanceIssue(utc(2024, 3, 5, 0), utc(2024, 3, 1, 0), null);
		// A period whose end lies before its start is answered with 1063 and leaves the result
		// null rather than empty.
		assertEquals(1063, bridge.sendRequest(admin, backwards));
		assertNull(backwards.getResult());
	}

	@Test
	public void workProcessPropertiesChangeAndNeedThePrivilege() throws Exception {
		GetWPProperties get = new GetWPProperties(new UC4ObjectName("AE1#WP001"));
		bridge.sendRequest(admin, get);
		assertTrue(get.isServerAlive());
		assertEquals("localhost", get.getWPProperty("Host"));
		assertEquals(100, get.getMaxTraceSize());
		// Trace flag 1 has the value 2 and the label "Communication".
		assertEquals(2, get.getTraceFlag(1));
		assertEquals("Communication", get.getTraceFlagText(1));

		WPTraceOptions options = get.getWPTraceOptions();
		options.setTraceFlag(0, 4);
		options.setMaxTraceSize(250);
		options.setTraceType(TraceOptions.TraceType.MEMORY_TRACE);
		options.setTriggerText("U0011*");
		// The setter is built from the get request, so the properties not changed below are sent
		// back as they were read; isDirty reports that something has changed.
		SetWPProperties set = new SetWPProperties(get);
		set.setWPTraceOptions(options);
		set.setLoggingDays(30);
		assertTrue(set.isDirty());
		assertEquals(0, bridge.sendRequest(admin, set));

		// A fresh read confirms every change. MEMORY_TRACE reads back as the text "MEMORY".
		GetWPProperties again = new GetWPProperties(new UC4ObjectName("AE1#WP001"));
		bridge.sendRequest(admin, again);
		assertEquals(4, again.getTraceFlag(0));
		assertEquals(250, again.getMaxTraceSize());
		assertEquals("MEMORY", again.getTraceType());
		assertEquals("U0011*", again.getTriggerText());
		assertEquals(30, again.getLoggingDays());

		// Without the privilege, sendRequest throws a SecurityException rather than returning a
		// message number.
		assertThrows(SecurityException.class,
				() -> bridge.sendRequest(guest, new GetWPProperties(new UC4ObjectName("AE1#WP001"))));
		GetWPProperties unknown = new GetWPProperties(new UC4ObjectName("AE1#WP999"));
		// An unknown work process is answered with 1065.
		assertEquals(1065, bridge.sendRequest(admin, unknown));
	}

	@Test
	public void promptInputHelpGivesTheMatchingRowsOfTheDataReference() throws Exception {
		PromptSet prompts = (PromptSet) bridge.openObject(admin, "PRPT.HOSTS", false);
		TaskPromptSetContent content = new TaskPromptSetContent(prompts);
		// The prompt set's idnr is read as text and parsed to an int for this constructor. Three
		// rows match "*01", and each row is a key followed by its values.
		PromptInputHelp help = new PromptInputHelp("HOST#", new UC4ObjectName("PRPT.HOSTS"),
				Integer.parseInt(prompts.getIdnr()), "*01", 1,
				new TaskPromptSetNames(new UC4ObjectName("PRPT.HOSTS")), content);
		assertEquals(0, bridge.sendRequest(admin, help));
		assertArrayEquals(new String[] { "Key", "Value 1", "Value 2" }, help.getColumnNames());
		assertEquals(3, help.size());
		assertArrayEquals(new String[] { "CACHE", "cache01", "web01" }, help.getRow(2));

		// The shorter constructor takes the PromptSet itself; "w*" matches only the row whose
		// second column is web01.
		PromptInputHelp keys = new PromptInputHelp("HOST#", new UC4ObjectName("PRPT.HOSTS"), "w*", 0, prompts);
		bridge.sendRequest(admin, keys);
		assertEquals(1, keys.size());
		assertEquals("web01", keys.getRow(0)[1]);

		PromptInputHelp noList = new PromptInputHelp("NAME#", new UC4ObjectName("PRPT.GREET"), null, 0, prompts);
		// NAME# in PRPT.GREET has no list of values to choose from, and the answer is 1069.
		assertEquals(1069, bridge.sendRequest(admin, noList));
		// An empty element name is refused when the request is constructed.
		assertThrows(IllegalArgumentException.class,
				() -> new PromptInputHelp("", new UC4ObjectName("PRPT.HOSTS"), 1, "*", 0, null));
	}

	@Test
	public void sessionTimeZoneBecomesAJodaZoneWithTheSameRules() throws Exception {
		GetSessionTZ tz = new GetSessionTZ();
		bridge.sendRequest(admin, tz);
		// The engine's session time zone attributes, with their offsets and daylight saving rules,
		// are turned into a Joda zone.
		DateTimeZone zone = Uc4TimeZoneTransformer.convertToJodaTimeZone("AE1", tz.attributes());
		DateTimeZone berlin = DateTimeZone.forID("Europe/Berlin");
		// The loop starts at 1 January 00:00 UTC of the year the rules are given for and compares
		// offsets every 15 minutes for 400 days, which is 38400 checks covering both clock changes
		// of that year and some of the next.
		long start = new org.joda.time.DateTime(tz.attributes().getYear(), 1, 1, 0, 0, DateTimeZone.UTC).getMillis();
		for (long t = start; t < start + 400L * 24 * 3600 * 1000; t += 15 * 60 * 1000)
			assertEquals("at " + new org.joda.time.DateTime(t, DateTimeZone.UTC), berlin.getOffset(t), zone.getOffset(t));
		// The rules hold before the current year too: summer time in 2024.
		long summer = utc(2024, 7, 1, 12).getTimeInMillis();
		// 2 * 3600 * 1000 = 7200000 ms is the +02:00 summer offset, and the java.util.TimeZone
		// from getTimeZone gives the same value.
		assertEquals(2 * 3600 * 1000, zone.getOffset(summer));
		assertEquals(2 * 3600 * 1000, tz.getTimeZone().getOffset(summer));
	}
}
