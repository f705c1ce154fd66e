package com.uc4.api.objects;

import com.uc4.util.XMLDocument;

import org.w3c.dom.Element;

/**
 * This class represents the SAP specific attributes of a job object.
 */

public class AttributesSAP implements IHostAttributes
{

  /**
   * Job type codes compared with sapJobType, which comes from SAP_JobType and has no setter. Most
   * setters require ABAP and throw IllegalArgumentException otherwise. The report-output,
   * agent-log and login-object setters accept any type.
   */
  final static private int JOB_TYPE_ABAP = 0;

  final static private int JOB_TYPE_PI = 1;

  final static private int JOB_TYPE_JAVA = 2;

  private boolean reportDatabase;
  private boolean reportErrorOnly;
  private boolean reportFile;

  /**
   * A two-letter code as defined by ISO-639
   */
  private String language;

  private String jobName;

  private char jobClass;

  private String targetSystem;

  private boolean deleteJob;

  private boolean noDeleteOnError;

  /**
   * If false the job starts immediately.
   */
  private boolean asap;

  /**
   * The SAP Address.
   */
  private String sapRecipent;

  private char sapAddressType;

  private boolean express;

  private boolean copy;

  private boolean blindCopy;

  private boolean noForwarding;

  private boolean noPrint;

  /**
   * Set when a value was changed; otherwise store() writes nothing.
   */
  private boolean dirty;

  private char deliver;

  private char statusByMail;

  private int sapJobType;

  private boolean agentLog;

  private boolean applicationLog;

  private boolean spoolDirectory;

  private boolean stepList;

  private boolean statistics;

  private boolean javaStatistics;

  private boolean useLoginObject;

  /**
   * Only loaded for the Java type; null when the form or its sap1 node is absent.
   */
  private OCVPanel ocvPanel;

  /**
   * Read from the form's jobtype node only so that saveOCV can write it back.
   */
  private String jobType; // SAP specific

  @Override
  public int fieldCount()
  {
    return 29;
  }

  /**
   * Loads the attributes to the local representation.
   *
   * @param xml A doc from a ATTR_R3 node containing the attributes.
   * @param node The node
   */
  @Override
  public void load( XMLDocument xml, Element node)
  {

    this.reportDatabase = xml.getBooleanValue(node, "OutputDb");

    this.reportErrorOnly = xml.getBooleanValue(node, "OutputDbErr");

    this.reportFile = xml.getBooleanValue(node, "OutputFile");

    this.language = xml.getNodeValue(node, "Language");

    this.jobName = xml.getNodeValue(node, "JobName");

    // After load an empty value is held as a blank rather than '\0'. A longer value keeps only its
    // first character.
    String s = xml.getNodeValue(node, "JobClass");
    if (s.length() > 0)
    {
      this.jobClass = s.charAt(0);
    }
    else
    {
      this.jobClass = ' ';
    }

    this.targetSystem = xml.getNodeValue(node, "TargetSystem");

    this.deleteJob = xml.getBooleanValue(node, "DeleteJob");

    this.noDeleteOnError = xml.getBooleanValue(node, "NoDelOnErr");

    this.asap = xml.getBooleanValue(node, "AsSoon");

    this.sapRecipent = xml.getNodeValue(node, "SAP_Recipent");

    s = xml.getNodeValue(node, "SAP_AddressType");
    if (s.length() == 0)
    {
      this.sapAddressType = ' ';
    }
    else
    {
      this.sapAddressType = s.charAt(0);
    }

    this.express = xml.getBooleanValue(node, "SAP_Express");

    this.copy = xml.getBooleanValue(node, "SAP_Copy");

    this.blindCopy = xml.getBooleanValue(node, "SAP_BlindCopy");

    this.noForwarding = xml.getBooleanValue(node, "SAP_NoForward");

    this.noPrint = xml.getBooleanValue(node, "SAP_NoPrint");

    s = xml.getNodeValue(node, "SAP_Deliver");
    if (s.length() == 0)
    {
      this.deliver = ' ';
    }
    else
    {
      this.deliver = s.charAt(0);
    }

    s = xml.getNodeValue(node, "SAP_StatusByMail");
    if (s.length() == 0)
    {
      this.statusByMail = ' ';
    }
    else
    {
      this.statusByMail = s.charAt(0);
    }

    // A missing node gives 0, the ABAP type.
    this.sapJobType = xml.getNodeValueInt(node, "SAP_JobType", 0);

    this.agentLog = xml.getBooleanValue(node, "OptReportPLOG");

    this.applicationLog = xml.getBooleanValue(node, "OptReportSAPL");

    this.stepList = xml.getBooleanValue(node, "OptReportSSTP");

    this.statistics = xml.getBooleanValue(node, "OptReportSSTC");

    this.spoolDirectory = xml.getBooleanValue(node, "OptReportSSPL");

    this.javaStatistics = xml.getBooleanValue(node, "OptReportSSJJI");

    this.useLoginObject = xml.getBooleanValue(node, "UseLoginObject");

    // Cleared after all reads, so a freshly loaded object writes nothing until a setter runs.
    dirty = false;

    // Must come after sapJobType is read. For other types ocvPanel keeps its previous value.
    if (isTypeJava())
    {
      this.ocvPanel = loadOCV(xml);
    }

  }

  /**
   * Null unless the job is of Java type and the form was found at load.
   */
  public OCVPanel ocvValues()
  {
    return ocvPanel;
  }

  /**
   * The name of the attribute.
   *
   * Can be used to verify the correct specific attribute subclass.
   */
  @Override
  public String name()
  {
    return "ATTR_R3";
  }

  /**
   * Stores the object attributes.
   *
   * @param xml
   * @param parent Parent node
   */
  @Override
  public void store(XMLDocument xml, Element parent)
  {
    // An unchanged object adds nothing: no ATTR_R3 element and no form.
    if (!dirty) return;
    Element node = xml.createElement(name());
    parent.appendChild(node);

    xml.appendTextChild(node, "OutputDb", reportDatabase);

    xml.appendTextChild(node, "OutputDbErr", reportErrorOnly);

    xml.appendTextChild(node, "OutputFile", reportFile);

    xml.appendTextChild(node, "Language", language);

    xml.appendTextChild(node, "JobName", jobName);

    // Char fields are written as one-character strings, so a blank is written as a single space.
    xml.appendTextChild(node, "JobClass", Character.toString(jobClass));

    xml.appendTextChild(node, "TargetSystem", targetSystem);

    xml.appendTextChild(node, "DeleteJob", deleteJob);

    xml.appendTextChild(node, "NoDelOnErr", noDeleteOnError);

    xml.appendTextChild(node, "AsSoon", asap);
    // Immediately is always written as the inverse of AsSoon; load reads only AsSoon.
    xml.appendTextChild(node, "Immediately", !asap);

    xml.appendTextChild(node, "SAP_Recipent", sapRecipent);

    xml.appendTextChild(node, "SAP_AddressType", Character.toString(sapAddressType));

    xml.appendTextChild(node, "SAP_Express", express);

    xml.appendTextChild(node, "SAP_Copy", copy);

    xml.appendTextChild(node, "SAP_BlindCopy", blindCopy);

    xml.appendTextChild(node, "SAP_NoForward", noForwarding);

    xml.appendTextChild(node, "SAP_NoPrint", noPrint);

    xml.appendTextChild(node, "SAP_Deliver", Character.toString(deliver));

    xml.appendTextChild(node, "SAP_StatusByMail", Character.toString(statusByMail));

    xml.appendTextChild(node, "OptReportPLOG", agentLog);
    xml.appendTextChild(node, "OptReportSAPL", applicationLog);

    xml.appendTextChild(node, "OptReportSSTP", stepList);
    xml.appendTextChild(node, "OptReportSSTC", statistics);

    xml.appendTextChild(node, "OptReportSSPL", spoolDirectory);

    xml.appendTextChild(node, "OptReportSSJJI", javaStatistics);

    xml.appendTextChild(node, "UseLoginObject", useLoginObject);

    // The form goes under parent, beside ATTR_R3 rather than inside it. loadOCV finds it by
    // searching the whole document.
    if (isTypeJava()) saveOCV(xml, parent);
  }

  // true: The log of the agent should be stored.
  public boolean isAgentLog()
  {
    return this.agentLog;
  }

  public void setAgentLog( boolean agentLog)
  {
    this.agentLog = agentLog;
    dirty = true;
  }

  /**
   * Returns the value of the option "Output of the SAP Application Log".
   *
   * @return true: The Application Log should be output.
   */
  public boolean isApplicationLog()
  {
    return this.applicationLog;
  }

  /**
   * Sets the application log flag.
   *
   * Valid for ABAP jobs only.
   * @param appLog
   */
  public void setApplicationLog( boolean appLog)
  {
    requireABAP();
    this.applicationLog = appLog;
    dirty = true;
  }

  /**
   * Returns the value of the option "Output of the Monitor for Java".
   *
   * @return true: The load job statistics should be output.
   */
  public boolean isJavaStatistics()
  {
    return this.javaStatistics;
  }

  /**
   * Sets the Java statistics report option flag.
   *
   * Valid for Java only.
   * @param jobStats
   */
  public void setJavaStatistics( boolean jobStats)
  {
    // Unlike the other report options, this one requires the Java type.
    requireJava();
    this.javaStatistics = jobStats;
    dirty = true;
  }

  /**
   * Returns the value of the option "Output of the spool directory".
   *
   * @return true: The list of spool numbers should be output.
   */
  public boolean isSpoolDirectory()
  {
    return this.spoolDirectory;
  }

  public void setSpoolDirectory( boolean spoolDirectory)
  {
    requireABAP();
    this.spoolDirectory = spoolDirectory;
    dirty = true;
  }

  /**
   * Returns the value of the option "Output of the list of job steps".
   *
   * @return true: The list of job steps should be output.
   */
  public boolean isStepList()
  {
    return this.stepList;
  }

  public void setStepList( boolean stepList)
  {
    requireABAP();
    this.stepList = stepList;
    dirty = true;
  }

  /**
   * Returns the value of the option "Output of the job statistics".
   *
   * @return true: The load job statistics should be output.
   */
  public boolean isStatistics()
  {
    return this.statistics;
  }

  public void setStatistics( boolean stats)
  {
    requireABAP();
    this.statistics = stats;
    dirty = true;
  }

  /**
   * Returns the value of the option " no forwarding".
   *
   * @return true: The option "no forwarding" is set.
   */
  public boolean isNoForwarding()
  {
    return this.noForwarding;
  }

  public void setNoForwarding( boolean noForwarding)
  {
    requireABAP();
    this.noForwarding = noForwarding;
    dirty = true;
  }

  /**
   * Runs before value checks, so a wrong job type is reported even when the value is also invalid.
   */
  private void requireABAP()
  {
    if (sapJobType != JOB_TYPE_ABAP)
    {
      throw new IllegalArgumentException(
                                         "Wrong Job type: The called method requires the Job type ABAP, but the type of this Job is:"
                                                 + this.sapJobType);
    }
  }

  private void requireJava()
  {
    if (sapJobType != JOB_TYPE_JAVA)
    {
      throw new IllegalArgumentException(
                                         "Wrong Job type: The called method requires the Job type Java, but the type of this Job is:"
                                                 + this.sapJobType);
    }
  }

  /**
   * Returns the value of the option " no printing".
   *
   * @return true: The option "no printing" is set.
   */
  public boolean isNoPrint()
  {
    return this.noPrint;
  }

  public void setNoPrint( boolean noPrint)
  {
    requireABAP();
    this.noPrint = noPrint;
    dirty = true;
  }

  /**
   * Returns the value of the option "Sending a Message upon Delivery of the report".
   *
   * @return A, E, N or blank.
   */
  public char getDeliver()
  {
    return this.deliver;
  }

  /**
   * @param deliver A blank, A, E, N.
   */
  public void setDeliver( char deliver)
  {
    requireABAP();
    // Accepts exactly blank, A, E or N. indexOf is case-sensitive, so lower case is rejected.
    if (" AEN".indexOf(deliver) == -1)
    {
      throw new IllegalArgumentException("Invalid value for report send status:" + deliver);
    }
    this.deliver = deliver;
    dirty = true;
  }

  /**
   * Returns the value of the option "Sending a Message upon Completion of the Run".
   *
   * @return A, E, N or blank.
   */
  public char getStatusByMail()
  {
    return this.statusByMail;
  }

  /**
   * @param statusByMail A blank, A, E, N.
   */
  public void setStatusByMail( char statusByMail)
  {
    requireABAP();
    if (" AEN".indexOf(statusByMail) == -1)
    {
      throw new IllegalArgumentException("Invalid value for report status by mail:" + statusByMail);
    }
    this.statusByMail = statusByMail;
    dirty = true;
  }

  public boolean isBlindCopy()
  {
    return this.blindCopy;
  }

  public void setBlindCopy( boolean blindCopy)
  {
    requireABAP();
    this.blindCopy = blindCopy;
    dirty = true;
  }

  public boolean isCopy()
  {
    return this.copy;
  }

  public void setCopy( boolean copy)
  {
    requireABAP();
    this.copy = copy;
    dirty = true;
  }

  /**
   * Returns the value of the option "Express/Registered Priority".
   *
   * @return true: Send report by express / false: Standard.
   */
  public boolean isExpress()
  {
    return this.express;
  }

  public void setExpress( boolean express)
  {
    requireABAP();
    this.express = express;
    dirty = true;
  }

  /**
   * Returns the value of the field "Type addresses: Options.
   *
   * @return  The SAP Address type.
   */
  public char getSapAddressType()
  {
    return this.sapAddressType;
  }

  /**
   * Sets the "Type addresses" value
   * @param addressType A blank or one of "PCOBUXRAFDLHJGK9"
   */
  public void setSapAddressType( char addressType)
  {
    requireABAP();
    // The leading blank in the set makes blank a valid address type.
    if (" PCOBUXRAFDLHJGK9".indexOf(addressType) == -1)
    {
      throw new IllegalArgumentException("Invalid address type ( PCOBUXRAFDLHJGK9):" + addressType);
    }
    this.sapAddressType = addressType;
    dirty = true;
  }

  /**
   * Returns the value of the field "Address".
   *
   * @return The SAP Recipent.
   */
  public String getSapRecipent()
  {
    return this.sapRecipent;
  }

  /**
   * Sets the Address ("Recipent").
   *
   * @param recipentString Valid maximum is 241 characters.
   */
  public void setSapRecipent( String recipentString)
  {
    requireABAP();
    // The limit is inclusive: 241 characters pass. A null address throws NullPointerException
    // here.
    if (recipentString.length() > 241)
    {
      throw new IllegalArgumentException("Receiver too long (241):" + recipentString.length());
    }
    this.sapRecipent = recipentString;
    dirty = true;
  }

  public boolean isImmediately()
  {
    // Derived from asap. setImmediately and setAsSoonAsPossible write this one flag, so each
    // undoes the other.
    return !asap;
  }

  public void setImmediately()
  {
    requireABAP();
    this.asap = false;
    dirty = true;
  }

  // If false the job starts immediately.
  public boolean isAsSoonAsPossible()
  {
    return this.asap;
  }

  // Setting the asap flag is equivalent to the choice "Job start as soon as possible"
  public void setAsSoonAsPossible()
  {
    requireABAP();
    this.asap = true;
    dirty = true;
  }

  public boolean isNoDeleteOnError()
  {
    return this.noDeleteOnError;
  }

  public void setNoDeleteOnError( boolean value)
  {
    requireABAP();
    this.noDeleteOnError = value;
    dirty = true;
  }

  public boolean isDeleteJob()
  {
    return this.deleteJob;
  }

  public void setDeleteJob( boolean value)
  {
    requireABAP();
    this.deleteJob = value;
    dirty = true;
  }

  public String getTargetSystem()
  {
    return this.targetSystem;
  }

  public void setTargetSystem( String targetSystem)
  {
    requireABAP();
    if (targetSystem.length() > 32)
    {
      throw new IllegalArgumentException("Target system too long (32):" + targetSystem.length());
    }
    this.targetSystem = targetSystem;
    dirty = true;
  }

  public char getJobClass()
  {
    return this.jobClass;
  }

  public void setJobClass( char jobClass)
  {
    requireABAP();
    // Blank is accepted too, though the message lists only A, B and C.
    if ("ABC ".indexOf(jobClass) == -1)
    {
      throw new IllegalArgumentException("Unsupported Job class (A,B,C):" + jobClass);
    }
    this.jobClass = jobClass;
    dirty = true;
  }

  // The name is stored in upper case
  public String getJobName()
  {
    return this.jobName;
  }

  public void setJobName( String value)
  {
    requireABAP();
    // Length is checked on the value as given, before upper-casing with the default locale.
    if (value.length() > 32)
    {
      throw new IllegalArgumentException("Job name too long (32):" + value);
    }
    this.jobName = value.toUpperCase();
    dirty = true;
  }

  public String getLanguage()
  {
    return this.language;
  }

  /**
   * Sets the language.
   *
   * ABAP only.
   * @param language Empty or two-letter code as defined by ISO-639
   */
  public void setLanguage( String language)
  {
    // Null is rejected before the type check, so it throws for any job type. An empty string
    // leaves both the language and the dirty flag unchanged. Any other value is upper-cased and
    // stored.
    if (language == null)
    {
      throw new IllegalArgumentException(
                                         "language must be a Empty or two-letter code as defined by ISO-639");
    }
    requireABAP();
    if ("".equals(language)) {
      return; // keep the default
    }
    this.language = language.toUpperCase();
    dirty = true;
  }

  // 0/1
  public boolean isReportDatabase()
  {
    return this.reportDatabase;
  }

  public void setReportDatabase( boolean reportDatabase)
  {
    this.reportDatabase = reportDatabase;
    dirty = true;
  }

  // 0/1
  public boolean isReportErrorOnly()
  {
    return this.reportErrorOnly;
  }

  public void setReportErrorOnly( boolean reportErrorOnly)
  {
    this.reportErrorOnly = reportErrorOnly;
    dirty = true;
  }

  // 0/1
  public boolean isReportFile()
  {
    return this.reportFile;
  }

  public void setReportFile( boolean reportFile)
  {
    this.reportFile = reportFile;
    dirty = true;
  }

  public boolean isUseLoginObject()
  {
    return useLoginObject;
  }

  public void setUseLoginObject( boolean useLoginObject)
  {
    this.useLoginObject = useLoginObject;
    dirty = true;
  }

  public boolean isTypeABAP()
  {
    return sapJobType == JOB_TYPE_ABAP;
  }

  public boolean isTypePI()
  {
    return sapJobType == JOB_TYPE_PI;
  }

  public boolean isTypeJava()
  {
    return sapJobType == JOB_TYPE_JAVA;
  }

  private OCVPanel loadOCV( XMLDocument xml)
  {
    // Searches the whole document and takes the first match, not a child of the ATTR_R3 node.
    Element formNode = (Element) xml.getElementsByTagName("ATTR_R3_FORM").item(0);

    if (formNode == null) return null;

    Element sap1Node = (Element) formNode.getElementsByTagName("sap1").item(0);

    if (sap1Node == null) return null;

    // valuesNode is null when sap1 has no values child; it is passed on as is.
    Element valuesNode = (Element) sap1Node.getElementsByTagName("values").item(0);
    ocvPanel = new OCVPanel(xml, valuesNode, null);

    jobType = xml.getNodeValue(sap1Node, "jobtype");

    return ocvPanel;
  }

  private void saveOCV( XMLDocument xml, Element node)
  {
    // Nothing is written when no form was loaded, even for a Java job.
    if (ocvPanel == null) return;

    Element form = xml.createElement("ATTR_R3_FORM");
    form.setAttribute("state", "2");

    node.appendChild(form);

    Element fieldnode = xml.createElement("sap1");
    form.appendChild(fieldnode);

    xml.appendTextChild(fieldnode, "jobtype", jobType);

    Element ocv = xml.createElement("values");
    fieldnode.appendChild(ocv);

    ocvPanel.save(xml, ocv, null, "0");
  }

}
