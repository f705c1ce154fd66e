/*
 * Calls the config parser, the XML and date helpers and several API data classes directly, and
 * checks what they return. The config tests give XML text to AeConfigXMLParsingHelper, either
 * through a temp file or as a string, and read back systems keyed by their system attribute, each
 * with its connections. The XML test builds a document with DOMTreeBuilder, reads it back with
 * XmlHelper, copies it into a second document, and checks the exact message text of each helper's
 * failure. The remaining tests round-trip dates on several threads, turn API date-times into
 * Joda-Time values and ISO text, load and store SAP job attributes, parse performance rows, and
 * reach package-private XMLDocumentation members by reflection.
 */
package com.norvoria.sara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.norvoria.sara.ae.config.AeConfigXMLParsingHelper;
import com.norvoria.sara.ae.config.AeConfiguration;
import com.norvoria.sara.ae.config.AeConnectionDescription;
import com.norvoria.sara.ae.config.AeSystemDescription;
import com.norvoria.sara.ae.errorhandling.XmlParsingException;
import com.norvoria.sara.datetime.DateTimeUtils;
import com.norvoria.sara.xml.DOMTreeBuilder;
import com.norvoria.sara.xml.XmlHelper;
import com.uc4.api.PerformanceIssue;
import com.uc4.api.PerformanceMetric;
import com.uc4.api.objects.AttributesSAP;
import com.uc4.api.objects.XMLDocumentation;
import com.uc4.util.XMLDocument;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.joda.time.DateTimeZone;
import org.joda.time.IllegalInstantException;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** The first commit's config, XML, date and API data helpers, called as a caller would. */
public class HelpersTest {
	private static AeConfiguration parseConfig(String xml) throws Exception {
		// The XML is written as UTF-8 to a temp file that is deleted when the JVM exits, so that
		// parse(File) is exercised; the other cases call parse(String).
		File file = File.createTempFile("uc4config", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return new AeConfigXMLParsingHelper().parse(file);
	}

	@Test
	public void configXmlBecomesSystemsWithTheirConnections() throws Exception {
		AeConfiguration config = parseConfig("<uc4config><trace xml='3'/><connections>"
				+ "<connection name='Test' system='AE1'><cp ip='cp1.example' port='2217'/><cp ip='cp2.example' port='2218'/></connection>"
				+ "<connection name='Prod' system='AE2'><cp ip='cp9.example' port='2217'/></connection>"
				+ "</connections></uc4config>");
		// trace xml='3' sets the trace level to 3.
		assertEquals(3, config.getTraceLevel());
		// Systems are keyed by the system attribute, not by the connection name, and the assert
		// expects AE1 listed before AE2.
		assertEquals("[AE1, AE2]", config.getSystems().keySet().toString());
		AeSystemDescription ae1 = config.getSystems().get("AE1");
		// A system prints as its connection name followed by the system id in parentheses.
		assertEquals("Test (AE1)", ae1.toString());
		AeConnectionDescription second = ae1.getConnections().get(1);
		// The second cp of AE1 is cp2, so the connection list keeps document order.
		assertEquals("cp2.example:2218", second.getIp() + ":" + second.getPort());

		XmlParsingException none = assertThrows(XmlParsingException.class,
				() -> parseConfig("<uc4config><trace xml='1'/></uc4config>"));
		// The detail message is carried by the cause that the XmlParsingException wraps, not by
		// the exception itself.
		assertEquals("File does not contain a <connections> element.", none.getCause().getMessage());
		// The only connection's only cp has port 'x', so no valid system remains and the whole
		// parse throws. In the next test, by contrast, a bad cp is dropped while a valid one
		// survives.
		XmlParsingException badPort = assertThrows(XmlParsingException.class, () -> new AeConfigXMLParsingHelper()
				.parse("<c><trace xml='1'/><connections><connection system='AE1'><cp ip='cp1' port='x'/></connection></connections></c>"));
		assertEquals("File does not contain a valid system description.", badPort.getCause().getMessage());
	}

	@Test
	public void configEntriesInErrorAreSkippedAndTextKeepsItsCharacters() throws Exception {
		// The text declares ISO-8859-1 but is handed over as a Java string, and the ü in the
		// connection name must come through unchanged.
		AeConfiguration config = new AeConfigXMLParsingHelper().parse("<?xml version='1.0' encoding='ISO-8859-1'?>"
				+ "<uc4config><trace/><connections><connection name='NoId'><cp ip='cp0' port='2217'/></connection>"
				+ "<connection name='Pr\u00fcfung' system='AE1'><cp ip='cp1' port='x'/><cp ip='cp2' port='2218'/></connection>"
				+ "</connections></uc4config>");
		// An empty <trace/> element falls back to DEFAULT_TRACELEVEL.
		assertEquals(AeConfiguration.DEFAULT_TRACELEVEL, config.getTraceLevel());
		// The connection NoId has no system attribute, so it is dropped without failing the parse.
		assertEquals("[AE1]", config.getSystems().keySet().toString());
		AeSystemDescription ae1 = config.getSystems().get("AE1");
		assertEquals("Pr\u00fcfung (AE1)", ae1.toString());
		// cp1, with port x, is dropped and cp2 is kept, leaving one connection.
		assertEquals(1, ae1.getConnections().size());
		assertEquals("cp2", ae1.getConnections().get(0).getIp());
	}

	@Test
	public void xmlHelpersBuildAndReadADocument() throws Exception {
		Document doc = XmlHelper.createDocument();
		DOMTreeBuilder builder = new DOMTreeBuilder("decision", doc);
		// Each add call returns the builder, so the calls chain. The int, boolean and double
		// values come back as text: 7 as "7", true as a boolean, 2.5 as "2.5".
		builder.setAttribute("id", 7).addElement("enabled").addTextNode(true)
				.addElement("decision", "name").addTextNode(" Deploy ").addElement("decision", "weight").addTextNode(2.5);
		doc.appendChild(builder.getResult());
		Node root = doc.getDocumentElement();
		assertEquals("7", XmlHelper.getAttribute(root, "id"));
		assertTrue(XmlHelper.parseValueBoolean(root, "enabled"));
		// parseValue trims, so " Deploy " reads as "Deploy".
		assertEquals("Deploy", XmlHelper.parseValue(root, "name"));
		assertEquals("2.5", XmlHelper.getNodeValue(XmlHelper.selectNodes(root, "weight").item(0)));
		// selectNode gives null for a missing child, whereas parseValue throws for the same name
		// further down.
		assertNull(XmlHelper.selectNode(root, "missing"));
		// One day, one hour, one minute and 1.001 seconds make 86400000 + 3600000 + 60000 + 1001 =
		// 90061001 ms.
		assertEquals(90061001L, XmlHelper.xmlConvertStringToTimeSpanValue("P1DT1H1M1.001S"));

		// A comment node is added so the copy can be checked for non-element children as well.
		root.appendChild(doc.createComment("note"));
		Document other = XmlHelper.createDocument();
		Node holder = other.appendChild(other.createElement("copy"));
		// The copy into the other document keeps attributes, text and comments, as the three
		// asserts after it show.
		XmlHelper.addNodeWithoutNamespace(holder, root);
		Node copied = holder.getFirstChild();
		assertEquals("7", XmlHelper.getAttribute(copied, "id"));
		assertEquals("Deploy", XmlHelper.parseValue(copied, "name"));
		assertEquals("note", copied.getLastChild().getNodeValue());

		assertEquals("Required node 'missing' is missing. (Decision-1010)",
				assertThrows(XmlParsingException.class, () -> XmlHelper.parseValue(root, "missing")).getMessage());
		assertEquals("Required attribute 'version' is missing in node 'decision'. (Decision-1009)",
				assertThrows(XmlParsingException.class, () -> XmlHelper.getAttribute(root, "version")).getMessage());
		// The message shows the name being placed inside *[name()='...'], so the apostrophe in
		// "it's" ends the quoted string and the expression fails.
		assertEquals("The XPath expression '*[name()='it's']' could not be evaluated. (WebClient-9001)",
				assertThrows(XmlParsingException.class, () -> XmlHelper.selectNode(root, "it's")).getMessage());
		assertEquals("The value 'yesterday' is not a valid date. (WebClient-2007)", assertThrows(
				XmlParsingException.class, () -> XmlHelper.xmlConvertStringToDateValue("yesterday")).getMessage());
		// The time span parser rejects years, as this case shows.
		assertEquals("The value 'P1Y' is not a valid time span. (WebClient-2008)", assertThrows(
				XmlParsingException.class, () -> XmlHelper.xmlConvertStringToTimeSpanValue("P1Y")).getMessage());
		assertEquals("The XML document could not be built. (WebClient-9000)", assertThrows(XmlParsingException.class,
				() -> new DOMTreeBuilder("root", XmlHelper.createDocument(), "", "p")).getMessage());
	}

	@Test
	public void datesConvertOnSeveralThreadsAtOnce() throws Exception {
		// Four threads convert dates at the same moment, so a converter whose formatter state is
		// shared would be likely to show mismatches or exceptions here.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Object>> runs = new ArrayList<>();
		for (int t = 1; t <= 4; t++) {
			// Each thread gets its own range: t=1 starts at 1e12 ms, in 2001, and t=4 at 4e12 ms,
			// in 2096.
			long start = t * 1000000000000L;
			runs.add(pool.submit(() -> {
				for (int i = 0; i < 2000; i++) {
					// The step of 86400123 ms is one day plus 123 ms, so the millisecond part
					// changes from date to date and the round trip has to keep milliseconds.
					Date date = new Date(start + i * 86400123L);
					assertEquals(date, XmlHelper.xmlConvertStringToDateValue(XmlHelper.xmlConvertValueToString(date)));
				}
				return null;
			}));
		}
		// shutdown accepts no new tasks but lets the four submitted ones finish.
		pool.shutdown();
		for (Future<Object> run : runs) {
			// get rethrows a worker's assertion failure wrapped in an ExecutionException, which
			// fails this test.
			run.get();
		}
	}

	@Test
	public void aeDateTimesBecomeJodaTimesAndIsoText() {
		DateTimeZone berlin = DateTimeZone.forID("Europe/Berlin");
		com.uc4.api.DateTime summer = new com.uc4.api.DateTime("2024-07-01 12:34:56");
		// The text is read as wall time in the given zone; 1 July in Berlin is summer time, hence
		// +02:00.
		assertEquals("2024-07-01T12:34:56.000+02:00", DateTimeUtils.toIsoDateTime(summer, berlin));
		// The same instant in UTC is 10:34:56Z. This overload, given a Joda value, prints no zero
		// milliseconds and writes Z for UTC, unlike the zoned form above.
		assertEquals("2024-07-01T10:34:56Z",
				DateTimeUtils.toIsoDateTime(DateTimeUtils.uc4ToJoda(summer, berlin).withZone(DateTimeZone.UTC)));
		assertEquals("2024-07-01", DateTimeUtils.toIsoDate(summer));
		assertEquals("2024-07-01T12:34:56", DateTimeUtils.toIsoDateTimeWithoutTimeZone(summer));

		com.uc4.api.DateTime empty = new com.uc4.api.DateTime("");
		// An empty date-time gives no Joda value and an empty string from each formatter below.
		assertNull(DateTimeUtils.uc4ToJoda(empty, berlin));
		assertEquals("", DateTimeUtils.toIsoDateTime(empty, berlin));
		assertEquals("", DateTimeUtils.toIsoDate(empty));
		assertEquals("", DateTimeUtils.toIsoDateTimeWithoutTimeZone(empty));
		// 02:30 on the day summer time begins does not exist in Berlin.
		assertThrows(IllegalInstantException.class,
				() -> DateTimeUtils.uc4ToJoda(new com.uc4.api.DateTime(2024, 3, 31, 2, 30, 0), berlin));
	}

	private static Element element(String xml) {
		// Parses UTF-8 XML text and returns the root element; the API data tests below build their
		// input with it.
		return XMLDocument.parse(xml.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
	}

	@Test
	public void sapAttributesLoadAndStoreTheirChanges() {
		// Flags are given as 0/1 text, and <SAP_Deliver> is left empty on purpose.
		Element abap = element("<ATTR_R3><OutputDb>1</OutputDb><OutputDbErr>0</OutputDbErr><OutputFile>0</OutputFile>"
				+ "<Language>DE</Language><JobName>NIGHTLY</JobName><JobClass>A</JobClass><TargetSystem>SAP1</TargetSystem>"
				+ "<DeleteJob>1</DeleteJob><NoDelOnErr>0</NoDelOnErr><AsSoon>1</AsSoon><SAP_Recipent>ops</SAP_Recipent>"
				+ "<SAP_AddressType>U</SAP_AddressType><SAP_Express>0</SAP_Express><SAP_Copy>0</SAP_Copy>"
				+ "<SAP_BlindCopy>0</SAP_BlindCopy><SAP_NoForward>0</SAP_NoForward><SAP_NoPrint>0</SAP_NoPrint>"
				+ "<SAP_Deliver></SAP_Deliver><SAP_StatusByMail>E</SAP_StatusByMail><SAP_JobType>0</SAP_JobType>"
				+ "<OptReportPLOG>1</OptReportPLOG><OptReportSAPL>0</OptReportSAPL><OptReportSSTP>0</OptReportSSTP>"
				+ "<OptReportSSTC>0</OptReportSSTC><OptReportSSPL>0</OptReportSSPL><OptReportSSJJI>0</OptReportSSJJI>"
				+ "<UseLoginObject>0</UseLoginObject></ATTR_R3>");
		XMLDocument xml = new XMLDocument(abap.getOwnerDocument());
		AttributesSAP sap = new AttributesSAP();
		sap.load(xml, abap);
		assertEquals("NIGHTLY", sap.getJobName());
		// The empty SAP_Deliver loads as a space character.
		assertEquals(' ', sap.getDeliver());
		assertTrue(sap.isTypeABAP() && sap.isAsSoonAsPossible() && sap.isReportDatabase());

		Element unchanged = xml.createElement("job");
		// store writes nothing into the element when nothing has changed since load.
		sap.store(xml, unchanged);
		assertFalse(unchanged.hasChildNodes());

		sap.setJobName("weekly");
		sap.setJobClass('C');
		sap.setImmediately();
		Element stored = xml.createElement("job");
		sap.store(xml, stored);
		AttributesSAP reloaded = new AttributesSAP();
		// The changed values were stored as a child element of stored, so that child is loaded
		// into a fresh object.
		reloaded.load(xml, (Element) stored.getFirstChild());
		// setJobName upper-cases, so "weekly" comes back as "WEEKLY".
		assertEquals("WEEKLY", reloaded.getJobName());
		assertEquals('C', reloaded.getJobClass());
		assertTrue(reloaded.isImmediately() && reloaded.isAgentLog());

		// 'A' and 'C' are accepted as job classes, but 'Z' is refused.
		assertThrows(IllegalArgumentException.class, () -> sap.setJobClass('Z'));
		// The name has 33 characters, one more than the 32 allowed.
		assertThrows(IllegalArgumentException.class, () -> sap.setJobName("A_NAME_LONGER_THAN_32_CHARACTERS_"));
	}

	@Test
	public void performanceRowsAreRead() throws Exception {
		PerformanceIssue issue = new PerformanceIssue(element(
				"<row name='PERF.CPU' timestamp='2024-03-01 10:15:00' msgInsert='WP001|97%' quitComment='ok'/>"));
		assertEquals("WP001|97%", issue.getMsgInsert());
		// getTime holds the timestamp read as wall time in the default zone. Adding that zone's
		// offset back gives the UTC millis of 2024-03-01 10:15:00, which are 1709251200000 +
		// 36900000 = 1709288100000, so the assert holds in any default zone.
		assertEquals(1709288100000L, issue.getTime().getTimeInMillis()
				+ java.util.TimeZone.getDefault().getOffset(issue.getTime().getTimeInMillis()));
		PerformanceMetric metric = new PerformanceMetric(element("<row name='PERF.WP' timestamp='2024-03-01 10:00:00'"
				+ " wpName='AE1#WP001' tcpIpAddr='127.0.0.1' srvType='1' interval='60'>cpu=12;mem=3,7</row>"));
		assertEquals(60, metric.getInterval());
		// The row text is a list of name=value pairs separated by ";", and mem's "3,7" comes back
		// as 3. The TreeMap sorts the keys so the printed form is fixed.
		assertEquals("{cpu=12, mem=3}", new java.util.TreeMap<>(metric.values()).toString());

		// A row without a timestamp is refused when the issue is constructed.
		assertThrows(IllegalArgumentException.class, () -> new PerformanceIssue(element("<row name='x'/>")));
		// This metric constructs without error although it lacks a name; its text "cpu=1=2" is
		// only parsed, and rejected, when values() is called.
		PerformanceMetric bad = new PerformanceMetric(element("<row timestamp='2024-03-01 10:00:00' srvType='1'"
				+ " interval='60'>cpu=1=2</row>"));
		assertThrows(ParseException.class, bad::values);
	}

	@Test
	public void xmlDocumentationWithoutChildrenKeepsItsTextAndAttributeDefinitions() throws Exception {
		// Read and written only from its own package, as the object that owns it would.
		Constructor<XMLDocumentation> create = XMLDocumentation.class.getDeclaredConstructor(Element.class, String.class);
		Method write = XMLDocumentation.class.getDeclaredMethod("createDocuString");
		// Both members are package-private, and setAccessible lifts the access check so the test
		// can call them.
		create.setAccessible(true);
		write.setAccessible(true);
		// The CDATA section holds the documentation text, which createDocuString writes back out.
		XMLDocumentation text = create.newInstance(element("<docu><![CDATA[<Content>Call ops</Content>]]></docu>"), "1");
		String written = (String) write.invoke(text);
		assertTrue(written, written.contains("<Content>Call ops</Content>"));

		XMLDocumentation empty = create.newInstance(element("<docu/>"), "1");
		// Documentation with no content writes an empty string.
		assertEquals("", write.invoke(empty));
		// Adding an attribute definition for Content makes the otherwise empty documentation write
		// an ATTLIST with the choices de and en and the default "en".
		empty.modifyAttributeDTD("Content", "lang", new String[] { "de", "en" }, "en");
		written = (String) write.invoke(empty);
		assertTrue(written, written.contains("<!ATTLIST Content lang ( de | en ) \"en\" >"));
	}
}
