/*
 * JAXB-bound result of a run: output variables plus report, action report, post report and logging
 * texts. The XML element names are given on the setters, and the variable map is wrapped in an
 * OutputVariable element. ActionBase.setReport reads the package-private report field and the
 * variable map directly.
 */
package com.norvoria.robot.itpa.ae;

import java.util.Properties;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ActionReport {

    private Properties variables = new Properties();
    /**
     * The text fields start as empty strings, so a report built by the no-argument constructor
     * yields non-null values until a setter stores something else, null included.
     */
    String actReport = "";
    String report = "";
    String postReport = "";
    String logging = "";

    @XmlElementWrapper(name = "OutputVariable")
    public Properties getVariables() {
        return this.variables;
    }

    public void setVariables(Properties variables) {
        this.variables = variables;
    }

    public String getActReport() {
        return this.actReport;
    }

    @XmlElement(name = "ActionReport")
    public void setActReport(String actReport) {
        this.actReport = actReport;
    }

    public String getPostReport() {
        return this.postReport;
    }

    @XmlElement(name = "PostReport")
    public void setPostReport(String postReport) {
        this.postReport = postReport;
    }

    public String getReport() {
        if (this.report == null) {
            return "";
        }
        return this.report;
    }

    @XmlElement(name = "Report")
    public void setReport(String report) {
        this.report = report;
    }

    public String getLogging() {
        return this.logging;
    }

    @XmlElement(name = "Logging")
    public void setLogging(String logging) {
        this.logging = logging;
    }

}
