// Stands in for the AE API, which cannot be had here: an attribute of an XML documentation node.
package com.uc4.api.objects;

/** Its name, value, default value and, for an enumerated attribute, the allowed values. */
public class XMLDocuAttribute {
	private final String name;
	private String value;
	private String defaultValue = "";
	private String[] enumValues;

	public XMLDocuAttribute(String name) {
		this.name = name;
	}

	/** A copy of the definition: name, default and allowed values; the value too. */
	public XMLDocuAttribute(XMLDocuAttribute other) {
		this.name = other.name;
		this.value = other.value;
		this.defaultValue = other.defaultValue;
		this.enumValues = other.enumValues == null ? null : other.enumValues.clone();
	}

	public String getName() {
		return name;
	}

	/** The value, or the default value when none was set. */
	public String getValue() {
		return value == null ? defaultValue : value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue == null ? "" : defaultValue;
	}

	public String[] getEnumValues() {
		return enumValues;
	}

	public void setEnumValues(String[] enumValues) {
		this.enumValues = enumValues;
	}
}
