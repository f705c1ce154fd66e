/*
 * Builds a scheduler XML request that asks the server for a value list
 * ("getpromptinputassistance") for one variable of a prompt set, then turns the reply into a
 * header array and a list of row arrays. The constructors check and store the encoded variable
 * name, prompt set, object id, filter and filter column. createRequest writes these as attributes
 * and then adds either an empty dyntree or, when prompt set contents were given, a pstree carrying
 * each set's current values. handleContent fills header and rowsList, which size, getRow and
 * getColumnNames then read, so the reply must be handled before those accessors are used.
 */
package com.uc4.communication.requests;

import com.uc4.api.UC4ObjectName;
import com.uc4.api.objects.ITaskItem;
import com.uc4.api.objects.PromptElement;
import com.uc4.api.objects.UC4Object;
import com.uc4.api.prompt.LabelElement;
import com.uc4.communication.ConnectionAttributes;
import com.uc4.util.PromptVariableEncoder;
import com.uc4.util.XMLDocument;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PromptInputHelp extends XMLRequest
{
   private final String variableName;
   private final UC4ObjectName promptSet;
   private final int filterColumn;
   private final String filter;
   private final int idnr;
   /**
    * Column values of the reply's list element, ordered by column number; null until handleContent
    * has run.
    */
   private String[] header;
   /**
    * One array per row element of the reply, each ordered by column number; size and getRow throw
    * NullPointerException if called before handleContent has set it.
    */
   private List<String[]> rowsList;
   /**
    * Only tested against null in getSrc; its contents are never read here.
    */
   private TaskPromptSetNames names;
   /**
    * Prompt set contents to send in a pstree; null makes createRequest send an empty dyntree
    * instead.
    */
   private TaskPromptSetContent[] content;
   
   /**
    * Passing no promptSetContent gives an empty array, not null, so the request gets a pstree with
    * cnt="0", and the source is "eh" whenever promptSetNames is non-null.
    */
   public PromptInputHelp(String variable, UC4ObjectName promptSet, int idnr, String filter, int filterColumn, TaskPromptSetNames promptSetNames, TaskPromptSetContent ...promptSetContent)
   {
      super();
      checkID(idnr);
      // The length is checked on the raw name before encoding: an empty name or one of 33 or more
      // characters throws.
      if (variable.length() > 32 || variable.length() == 0) {
         throw new IllegalArgumentException("Variable has invalid length (1-32):" + variable.length());
      }
      checkUC4ObjectName(promptSet);
      // A null filter becomes "*", so the filter attribute is never null.
      if (filter == null) {
         filter = "*";
      }
      if (filterColumn < 0 || filterColumn > 999) {
         throw new IllegalArgumentException("Invalid filter column (0-999):" + filterColumn);
      }
      this.idnr = idnr;
      this.promptSet = promptSet;
      this.variableName = PromptVariableEncoder.encodeVariableName(variable);
      this.filter = filter;
      this.filterColumn = filterColumn;
      this.names = promptSetNames;
      this.content = promptSetContent;
   }
   
   /**
    * Leaves idnr at 0 and names and content at null, so getSrc returns "oh" and the request
    * carries a dyntree.
    */
   @Deprecated
   public PromptInputHelp(String variable, UC4ObjectName promptSet, String filter, int filterColumn)
   {
      super();
      if (variable.length() > 32 || variable.length() == 0) {
         throw new IllegalArgumentException("Variable has invalid length (1-32):" + variable.length());
      }
      checkUC4ObjectName(promptSet);
      if (filter == null) {
         filter = "*";
      }
      if (filterColumn < 0 || filterColumn > 999) {
         throw new IllegalArgumentException("Invalid filter column (0-999):" + filterColumn);
      }
      this.variableName = PromptVariableEncoder.encodeVariableName(variable);
      this.promptSet = promptSet;
      this.filter = filter;
      this.filterColumn = filterColumn;
      this.idnr = 0;
   }

   public PromptInputHelp(String variable, UC4ObjectName promptSet, String filter, int filterColumn, UC4Object object)
   {
      super();
      checkUC4ObjectName(promptSet);
      if (filter == null) {
         filter = "*";
      }
      if (filterColumn < 0 || filterColumn > 999) {
         throw new IllegalArgumentException("Invalid filter column (0-999):" + filterColumn);
      }
      this.variableName = PromptVariableEncoder.encodeVariableName(variable);
      this.promptSet = promptSet;
      this.filter = filter;
      this.filterColumn = filterColumn;
      // The object's id string is parsed as a decimal int, so a non-numeric id throws
      // NumberFormatException before checkID runs.
      this.idnr = Integer.parseInt(object.getIdnr());
      checkID(this.idnr);
   }

   public PromptInputHelp(String variable, UC4ObjectName promptSet, String filter, int filterColumn, ITaskItem item)
   {
      super();
      checkUC4ObjectName(promptSet);
      if (filter == null) {
         filter = "*";
      }
      if (filterColumn < 0 || filterColumn > 999) {
         throw new IllegalArgumentException("Invalid filter column (0-999):" + filterColumn);
      }
      this.variableName = PromptVariableEncoder.encodeVariableName(variable);
      this.promptSet = promptSet;
      this.filter = filter;
      this.filterColumn = filterColumn;
      // The task item's id string is parsed as a decimal int; a non-numeric id throws
      // NumberFormatException.
      this.idnr = Integer.parseInt(item.getIdnr());
   }
   
   @Override
   protected String getSrc()
   {
      // Both must be set; every constructor except the first leaves them null, so those requests
      // always use "oh".
      if (names != null && content != null) {
         return "eh";
      }
      return "oh";
   }
   
   @Override
   protected void createRequest(XMLDocument doc, Element schedulerElement, ConnectionAttributes conAttr)
   {
      schedulerElement.setAttribute("idnr", Integer.toString(idnr));
      schedulerElement.setAttribute("name", "getpromptinputassistance");
      schedulerElement.setAttribute("promptname", variableName);
      schedulerElement.setAttribute("promptset", promptSet.getName());
      schedulerElement.setAttribute("promptvalue", "");
      schedulerElement.setAttribute("filtercolumn", Integer.toString(filterColumn));
      schedulerElement.setAttribute("filter", filter);

      // Without prompt set contents the scheduler element only gets an empty dyntree child.
      if (content == null) {
         schedulerElement.appendChild(doc.createElement("dyntree"));
         return;
      }
      final Element pstree = doc.createElement("pstree");
      schedulerElement.appendChild(pstree);
      // cnt matches the number of node children written below, one per content entry.
      pstree.setAttribute("cnt", Integer.toString(content.length));
      for (final TaskPromptSetContent promptSetContent : content) {
         final Element node = doc.createElement("node");
         pstree.appendChild(node);
         node.setAttribute("content", "1");
         node.setAttribute("id", promptSetContent.getPromptSetName().getName());
         node.setAttribute("name", promptSetContent.getPromptSetName().getName());
         node.setAttribute("type", "PROMPTSET");
         final Element xmlPromptSet = doc.createElement("PROMPTSET");
         node.appendChild(xmlPromptSet);
         // Client and system come from the connection, not from the prompt set content.
         xmlPromptSet.setAttribute("client", conAttr.getClient());
         xmlPromptSet.setAttribute("idnr", promptSetContent.getPromptSetID());
         xmlPromptSet.setAttribute("name", promptSetContent.getPromptSetName().getName());
         xmlPromptSet.setAttribute("ontop", "1");
         xmlPromptSet.setAttribute("src", "eh");
         xmlPromptSet.setAttribute("system", conAttr.getSystemName());
         final Element xmlPRPTBOX = doc.createElement("PRPTBOX");
         xmlPromptSet.appendChild(xmlPRPTBOX);
         xmlPRPTBOX.setAttribute("promptset", promptSetContent.getPromptSetName().getName());
         xmlPRPTBOX.setAttribute("prptmode", "0");
         xmlPRPTBOX.setAttribute("promptvalue", "");
         xmlPRPTBOX.setAttribute("promptname", variableName);
         
         for (final PromptElement promptElement : promptSetContent) {
            if (promptElement instanceof LabelElement) {
               //skipping label element
               continue;
            }
            // Element names use the same encoding as variableName, so the msgnr comparison below
            // compares encoded names with encoded names.
            final String xmlVarName = PromptVariableEncoder.encodeVariableName(promptElement.getVariable());
            final Element var = doc.createElement(xmlVarName);
            xmlPRPTBOX.appendChild(var);
            var.setAttribute("ReadFromTable", "EPUD");
            var.setAttribute("msginsert", "");
            var.setAttribute("altview", "");
            // Only the element for the variable being asked about gets msgnr "0"; for example,
            // with variableName V and prompt variables V and W, V gets "0" and W gets "-1".
            var.setAttribute("msgnr", xmlVarName.equals(variableName) ? "0" : "-1");
            var.setAttribute("haslist", promptElement.hasList() ? "1" : "0");
            // The element's text is the prompt element's current value, so the server sees what is
            // already entered.
            var.appendChild(doc.createTextNode(promptElement.getValue()));
         }
      }
   }

   @Override
   protected void handleContent(XMLDocument doc, ConnectionAttributes conAttr)
   {
      // If neither list nor available exists, list stays null and attributesToArray throws
      // NullPointerException.
      Element list = (Element)doc.getElementsByTagName("list").item(0);
      if (list == null) {
         // fall back to the "available" element
         list = (Element)doc.getElementsByTagName("available").item(0);
      }
      header = attributesToArray(list);
      // getElementsByTagName on an element returns row elements at any depth below it, in document
      // order.
      final NodeList rows = list.getElementsByTagName("row");
      final int numRows = rows.getLength();
      rowsList = new ArrayList<String[]>(numRows);
      for (int i = 0; i < numRows; i++) {
         list = (Element)rows.item(i);
         rowsList.add(attributesToArray(list));
      }
   }

   /**
    * @return number of rows in the input help list
    */
   public int size()
   {
      // Number of row elements found in the reply.
      return rowsList.size();
   }
   
   /**
    * @param row line to return
    * @return column data of the chosen row
    */
   public String[] getRow(int row)
   {
      // Returns the stored array itself; an index outside 0 to size()-1 throws
      // IndexOutOfBoundsException.
      return rowsList.get(row);
   }
   
   /**
    * @return the column headers if available
    */
   public String[] getColumnNames()
   {
      if (header == null) {
         return null;
      }
      // Returns a copy, so callers cannot change the stored header.
      return Arrays.copyOf(header, header.length);
   }
   
   /**
    * Orders an element's attribute values by the number that follows the first character of each
    * attribute name, compared as integers. For example, names "c10" and "c2" give the value of c2
    * first and then c10. A name whose rest is not a decimal number throws NumberFormatException.
    */
   private static String[] attributesToArray(Element element)
   {
      final NamedNodeMap attrs = element.getAttributes();
      final List<ColumnData> list = new ArrayList<ColumnData>(attrs.getLength());
      for (int i = 0; i < attrs.getLength(); i++) {
         final Node node = attrs.item(i);
         list.add(new ColumnData(node));
      }
      // The sort is stable, so two attributes with the same column number keep the order in which
      // the DOM lists them.
      Collections.sort(list);
      final String[] result = new String[list.size()];
      for (int i = 0; i < result.length; i++) {
         result[i] = list.get(i).getValue();
      }
      return result;
   }
   
   /**
    * Pairs a column number with its value; compareTo, equals and hashCode all use only the column
    * number, so they agree with each other.
    */
   private static class ColumnData implements Comparable<ColumnData>
   {
      private final Integer col;
      private final String value;
      
      ColumnData(Node node)
      {
         // skip the first character of the node name and parse the column number
         col = Integer.parseInt(node.getNodeName().substring(1), 10);
         value = node.getNodeValue();
      }
      
      public int compareTo(ColumnData other)
      {
         return col.compareTo(other.col);
      }

      @Override
      public int hashCode()
      {
         final int prime = 31;
         int result = 1;
         result = prime * result + ((col == null) ? 0 : col.hashCode());
         return result;
      }

      @Override
      public boolean equals(Object obj)
      {
         if (this == obj) {
            return true;
         }
         if (obj == null) {
            return false;
         }
         if (getClass() != obj.getClass()) {
            return false;
         }
         final ColumnData other = (ColumnData)obj;
         if (col == null) {
            if (other.col != null) {
               return false;
            }
         } else if (!col.equals(other.col)) {
            return false;
         }
         return true;
      }

      /**
       * @return the value for the current column
       */
      String getValue()
      {
         return value;
      }
   }
}
