package com.norvoria.sara.xml;

import com.norvoria.sara.ae.errorhandling.ParameterException;
import com.norvoria.sara.ae.errorhandling.XmlParsingException;

import org.w3c.dom.Node;

public abstract class BaseXmlTransformer<T> {

	/**
	 * Transform provided xml element to specific selected type
	 * 
	 * @param element
	 *            xml element
	 * @return specific implementation of the provided xml element
	 */
	public abstract T transformElement(Node element) throws XmlParsingException, ParameterException;

	/**
	 * These are shared mutable statics that stay null until some caller assigns them. Every
	 * transformer sees the same value.
	 */
	public static String NAMESPACE_SLA = null;
	public static String NAMESPACE_PREFIX_SLA = null;
}
