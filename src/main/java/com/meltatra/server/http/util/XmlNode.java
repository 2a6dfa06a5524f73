/*
 * A mutable tree of named string values for configuration, where each node also records its source
 * file and line and keeps an ordered child list that is created on first use. findConfig walks a
 * slash-separated path by taking the first child with each name, and the typed getters return a
 * caller's default only when that path is missing. save and save_webapp write the tree back as XML
 * text, turning leaf children into attributes or nested elements. XmlIterator reads the owning
 * node's child list live while walking it.
 */
package com.meltatra.server.http.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;

public class XmlNode {
    /**
     * Set from the constructor argument; addChild(key, ...) passes the new child's direct parent
     * here, and clone and destroy update it.
     */
    private XmlNode root;
    boolean isModified;
    XmlNode parentNode;
    /**
     * Null until the first child is added, so every reader checks for null first.
     */
    private ArrayList childList;
    private String xmlFile;
    private int lineNo;
    String name;
    String value;
    /**
     * Marks a leaf that save_webapp writes as an attribute inside the start tag rather than as its
     * own element.
     */
    boolean attrFlag = false;

    public XmlNode() {
        this(null, null, null, null, 0);
    }

    public XmlNode(XmlNode root, String name, String value, String xmlFile, int lineNo) {
        this.root = root;
        this.name = name;
        this.value = value;
        this.xmlFile = xmlFile;
        this.lineNo = lineNo;
    }

    /**
     * Sets the child's parentNode but leaves its root field as it was and does not remove it from
     * any earlier parent's list.
     */
    public XmlNode addChild(XmlNode childNode) {
        if (childList == null) {
            childList = new ArrayList();
        }
        childList.add(childNode);
        childNode.parentNode = this;
        return childNode;
    }

    public XmlNode addChild(String key, String value, String xmlFile, int lineNo) {
        XmlNode childNode = new XmlNode(this, key, value, xmlFile, lineNo);
        if (childList == null) {
            childList = new ArrayList();
        }
        childList.add(childNode);
        childNode.parentNode = this;
        return childNode;
    }

    public XmlNode addChild(String key, String value, String xmlFile, int lineNo, boolean attrFlag) {
        XmlNode childNode = addChild(key, value, xmlFile, lineNo);
        childNode.setAttr(attrFlag);
        return childNode;
    }

    /**
     * Appends references to newNode's children; they remain in newNode's list too and keep their
     * old parentNode, so both nodes then list the same objects.
     */
    public void append(XmlNode newNode) {
        if (newNode == null || newNode.childList == null)
            return;
        for (int i = 0; i < newNode.childList.size(); i++) {
            XmlNode n = (XmlNode) newNode.childList.get(i);
            if (childList == null)
                childList = new ArrayList();
            childList.add(n);
        }
    }

    /**
     * Shallow copy: the new list holds the same child objects, whose parentNode still points at
     * this node; a node that is its own root yields a copy that is its own root.
     */
    public Object clone() {
        XmlNode c = new XmlNode(root, name, value, xmlFile, lineNo);
        if (root == this) {
            c.root = c;
            c.parentNode = parentNode;
        } else {
            c.root = root;
            c.parentNode = parentNode;
        }
        c.isModified = false;
        if (childList != null) {
            c.childList = new ArrayList();
            for (int i = 0; i < childList.size(); i++) {
                c.childList.add(childList.get(i));
            }
        }
        return c;
    }

    /**
     * Clears every descendant depth-first and then this node; a parent that still lists it would
     * throw NullPointerException on its null name during name lookups.
     */
    public void destroy() {
        if (childList != null) {
            for (int i = 0; i < childList.size(); i++) {
                XmlNode child = (XmlNode) childList.get(i);
                child.destroy();
            }
            childList.trimToSize();
            childList = null;
        }
        parentNode = null;
        root = null;
        xmlFile = null;
        value = null;
        name = null;
    }

    /**
     * Returns the first child whose name equals key, or null; a child with a null name throws.
     */
    public XmlNode findChildNode(String key) {
        int count = (childList == null) ? 0 : childList.size();

        for (int i = 0; i < count; i++) {
            XmlNode node = (XmlNode) childList.get(i);
            if (node.name.equals(key))
                return node;
        }

        return null;
    }

    /**
     * Like findChildNode(key), but the child must also have a non-null value equal to value.
     */
    private XmlNode findChildNode(String key, String value) {
        int count = (childList == null) ? 0 : childList.size();

        for (int i = 0; i < count; i++) {
            XmlNode node = (XmlNode) childList.get(i);
            if (node.name.equals(key) && node.value != null && node.value.equals(value))
                return node;
        }

        return null;
    }

    /**
     * Splits key on '/', skipping leading, trailing and repeated slashes, and descends one level
     * per segment, so "/server//port/" finds child "server" and then its child "port"; an empty or
     * all-slash key returns this node, and a null key throws.
     */
    public XmlNode findConfig(String key) {
        int startIndex = 0;
        int endIndex = 0;
        int length = key.length();
        XmlNode node = this;
        for (; startIndex < length && key.charAt(startIndex) == '/'; startIndex++);
        endIndex = startIndex;
        while (endIndex < length) {
            for (; endIndex < length && key.charAt(endIndex) != '/'; endIndex++);
            if (endIndex > startIndex) {
                String token = key.substring(startIndex, endIndex);
                node = node.findChildNode(token);
                if (node == null)
                    return null;
            }
            // startIndex marks the segment end while endIndex skips the slashes that follow;
            // reaching the end here stops the walk.
            for (startIndex = endIndex; endIndex < length && key.charAt(endIndex) == '/'; endIndex++);
            if (endIndex >= length) {
                break;
            }
            startIndex = endIndex;
        }
        return node;
    }

    /**
     * A null value is false; any other string except exactly "false" is true, so "no", "0" and
     * "FALSE" all count as true.
     */
    public boolean getBoolean() {
        String value = getValue();
        if (value == null) {
            return false;
        } else {
            return !value.equals("false");
        }
    }

    /**
     * The default applies only when the path is missing; a found node with a null value gives
     * false.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        XmlNode n = findConfig(key);

        if (n == null)
            return defaultValue;

        return n.getBoolean();
    }

    public XmlNode getFirstChild() {
        XmlNode firstChild = null;
        if (childList != null && childList.size() > 0) {
            firstChild = (XmlNode) childList.get(0);
        }

        return firstChild;
    }

    /**
     * Null, empty or unparsable values give 0; parseInt does not trim, so " 8" also gives 0.
     */
    public int getInt() {
        int intValueToReturn = 0;
        String stringValue = getValue();
        if (stringValue == null || stringValue.equals("")) {
            return intValueToReturn;
        }

        try {
            intValueToReturn = Integer.parseInt(stringValue);
        } catch (Exception e) {
            // an invalid number yields 0
        }
        return intValueToReturn;
    }

    /**
     * A node that is present but not numeric gives 0, not defaultValue.
     */
    public int getInt(String key, int defaultValue) {
        XmlNode n = findConfig(key);

        if (n == null) {
            return defaultValue;
        }
        return n.getInt();
    }

    public int getInterval(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public int getLineNo() {
        return lineNo;
    }

    public String getName() {
        return name;
    }

    public XmlNode getParentNode() {
        return parentNode;
    }

    public String getString() {
        return getValue();
    }

    public String getString(String key, String defaultValue) {
        XmlNode n = findConfig(key);
        if (n == null) {
            return defaultValue;
        }
        return n.getString();
    }

    public String getValue() {
        return value;
    }

    public String getXmlFile() {
        return xmlFile;
    }

    public boolean isAttr() {
        return attrFlag;
    }

    /**
     * The iterator reads childList directly, so adding or removing children while iterating shifts
     * which elements it returns.
     */
    public Iterator iterate() {
        return new XmlIterator();
    }

    public Iterator iterate(String key) {
        return new XmlIterator(key);
    }

    /**
     * indexOf uses equals, which XmlNode does not override, so only the same object matches; the
     * removed child's parentNode is not cleared.
     */
    public XmlNode removeChild(XmlNode childNode) {
        if (childList != null) {
            if (childNode != null) {
                int i = childList.indexOf(childNode);
                if (i != -1) {
                    return (XmlNode) childList.remove(i);
                }
            }
        }

        return null;
    }

    public void save(PrintWriter pw) throws IOException {
        save(pw, 0);
    }

    /*
     * convert an XmlNode to its XML format.
     */
    private void save(PrintWriter pw, int indent) throws IOException {
        // Leaf children become attributes and children with their own children become nested
        // elements; a node's own value is never written, values are not escaped, and a null value
        // prints as "null".
        writeSpaces(pw, indent);

        pw.print("<" + getName());
        int count = (childList == null) ? 0 : childList.size();

        // assume there are no nested children
        boolean bHasChildNode = false;

        for (int i = 0; i < count; i++) {
            XmlNode node = (XmlNode) childList.get(i);

            if (node.childList != null && node.childList.size() != 0) {
                // finding out subelements, they are written below
                bHasChildNode = true;
                continue;
            }

            // no subelements, we print out its attributes
            pw.print(" " + node.getName() + "=\"" + node.getValue() + "\"");

        }

        // A node whose children are all leaves closes its start tag with "/>".
        if (!bHasChildNode) {
            pw.println("/>");
        } else {
            pw.println(">");

            for (int i = 0; i < count; i++) {
                XmlNode node = (XmlNode) childList.get(i);

                if (node.childList == null || node.childList.size() <= 0) {
                    continue;
                }

                node.save(pw, indent + 2);
            }
            writeSpaces(pw, indent);
            pw.println("</" + getName() + ">");
        }
    }

    /**
     * Leaves marked as attributes go into the start tag, and other leaves become
     * "<name>value</name>" lines; once the start tag has closed (write_to_new_line), even
     * attribute leaves become elements, because attributes can no longer be added.
     */
    public void save_webapp(PrintWriter pw, int indent) throws Exception {
        writeSpaces(pw, indent);

        pw.print("<" + getName());
        int count = (childList == null) ? 0 : childList.size();

        // assume there are no nested children
        boolean bHasChildNode = false;
        boolean write_to_new_line = false;

        for (int i = 0; i < count; i++) {
            XmlNode node = (XmlNode) childList.get(i);

            if (node.childList != null && node.childList.size() != 0) {
                // finding out subelements, they are written below
                bHasChildNode = true;
                continue;
            }

            // no subelements, we check if attrFlag is set and the tag is still open
            if (!node.isAttr() || write_to_new_line) {
                // After the first child that has children, leaves are left to the second loop so
                // that output keeps child order.
                if (bHasChildNode)
                    continue; // written below, in order with the subelements
                if (write_to_new_line == false) {
                    write_to_new_line = true;
                    pw.println(">");
                }
                writeSpaces(pw, indent + 2);
                if (node.getValue() != null)
                    pw.println("<" + node.getName() + ">" + node.getValue() + "</" + node.getName() + ">");
                else
                    pw.println("<" + node.getName() + "/>");

            } else { // attribute. Write it
                if (node.getValue() != null)
                    pw.print(" " + node.getName() + "=\"" + node.getValue() + "\"");
                else
                    pw.print(" " + node.getName());
            }
        }

        if (!bHasChildNode && write_to_new_line == false) {
            // A childless node with value "x" named param prints "<param>x</param>", and with a
            // null value it prints "<param/>".
            if (count == 0 && getValue() != null)
                pw.println(">" + getValue() + "</" + getName() + ">");
            else
                pw.println("/>");
        } else {
            if (write_to_new_line == false)
                pw.println(">");
            boolean bPastChildNode = false;

            for (int i = 0; i < count; i++) {
                XmlNode node = (XmlNode) childList.get(i);

                // The second loop starts at the first child that has children, and from there it
                // writes every child recursively except attribute leaves already placed in the
                // start tag while it was still open.
                if (!bPastChildNode && (node.childList == null || node.childList.size() <= 0)) {
                    continue;
                }

                bPastChildNode = true;

                if (!write_to_new_line && node.isAttr() && (node.childList == null || node.childList.size() <= 0))
                    continue; // printed as an attribute above

                node.save_webapp(pw, indent + 2);
            } //end for
            writeSpaces(pw, indent);
            pw.println("</" + getName() + ">");
        }
    }

    public void setAttr(boolean value) {
        attrFlag = value;
    }

    public void setName(String s) {
        name = s;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * For example, name "port" and value "8080" give "[XmlNode port 8080]".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("[XmlNode ");
        buf.append(name);
        buf.append(" ");
        buf.append(value);
        buf.append("]");
        return buf.toString();
    }

    private void writeSpaces(PrintWriter pw, int indent) throws IOException {
        for (int i = 0; i < indent; i++)
            pw.print(' ');
    }

    /**
     * pos is the index of the next child to return; with a key, findNext moves pos to the next
     * child of that name, and an iterator made without a key returns every child.
     */
    class XmlIterator implements Iterator {
        int pos;
        String key;
        public XmlIterator() {}
        public XmlIterator(String key) {
            this.key = key;
            findNext();
        }
        private void findNext() {
            if (key == null || childList == null)
                return;
            while (pos < childList.size()) {
                if (((XmlNode) childList.get(pos)).name.equals(key))
                    return;
                pos++;
            }
        }
        public boolean hasNext() {
            return childList != null && pos < childList.size();
        }
        /**
         * Returns null instead of throwing once the children are exhausted.
         */
        public Object next() {
            if (childList == null || pos >= childList.size())
                return null;
            Object obj = childList.get(pos++);
            findNext();
            return obj;
        }
        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

}
