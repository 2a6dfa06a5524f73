/*
 * Unit tests for the XmlNode configuration tree. They cover building with addChild (optionally
 * flagged as attribute), parent links, merging via append, shallow clone, removal and destroy.
 * They check slash-tolerant path lookup with typed getters and their defaults, iteration by child
 * name, and the exact text of the two serializers, save and save_webapp.
 */
package com.meltatra.server.http.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class XmlNodeTest {

    @Test
    public void buildsAndEditsTree() {
        XmlNode server = new XmlNode(null, "server", null, null, 0);
        // The single-node overload returns the node it adds, so it can be chained.
        XmlNode http = server.addChild(new XmlNode(null, "http", null, null, 0));
        XmlNode port = http.addChild("port", "8080", "server.xml", 3);
        XmlNode secure = http.addChild("secure", "true", "server.xml", 4, true);
        assertSame(server, http.getParentNode());
        assertSame(http, port.getParentNode());
        assertSame(http, secure.getParentNode());
        assertFalse(port.isAttr());
        assertTrue(secure.isAttr());

        XmlNode extra = new XmlNode(null, "extra", null, null, 0);
        extra.addChild("timeout", "30", null, 0);
        // The children of extra end up reachable under http, as the "http/timeout" lookup shows;
        // extra itself is not a path step.
        http.append(extra);
        assertEquals("30", server.getString("http/timeout", null));

        // The clone shares child nodes (its first child is port itself), yet removing port from
        // the copy leaves http still holding it.
        XmlNode copy = (XmlNode) http.clone();
        assertEquals("http", copy.getName());
        assertSame(port, copy.getFirstChild());
        assertSame(port, copy.removeChild(port));
        // Removing a child that is already gone returns null.
        assertNull(copy.removeChild(port));
        assertSame(port, http.findChildNode("port"));

        // Destroy reaches the whole subtree: children of server and http are cleared and even port
        // loses its value.
        server.destroy();
        assertNull(server.getFirstChild());
        assertNull(http.getFirstChild());
        assertNull(port.getValue());
    }

    @Test
    public void looksUpValues() {
        XmlNode server = new XmlNode(null, "server", null, null, 0);
        XmlNode http = server.addChild("http", null, null, 0);
        http.addChild("port", "8080", null, 0);
        http.addChild("name", "main", null, 0);
        http.addChild("keepalive", "yes", null, 0);
        http.addChild("secure", "false", null, 0);

        assertSame(http, server.findConfig("http"));
        // Leading, doubled and trailing slashes in the path are ignored.
        assertEquals("8080", server.findConfig("//http//port/").getValue());
        assertNull(server.findConfig("http/missing"));
        assertNull(server.findConfig("missing/port"));

        assertEquals("main", server.getString("http/name", "x"));
        // A found node without a value yields null; the default applies only when the path is
        // missing.
        assertNull(server.getString("http", "x"));
        assertEquals("x", server.getString("http/missing", "x"));
        assertEquals(8080, server.getInt("http/port", 7));
        assertEquals(7, server.getInt("http/missing", 7));
        // A value that is not a number, "main" here, reads as 0 rather than the default.
        assertEquals(0, server.getInt("http/name", 7));
        assertEquals(5, server.getInterval("http/missing", 5));
        // "yes" counts as true.
        assertTrue(server.getBoolean("http/keepalive", false));
        assertFalse(server.getBoolean("http/secure", true));
        assertTrue(server.getBoolean("http/missing", true));
    }

    @Test
    public void iteratesChildren() {
        XmlNode app = new XmlNode(null, "web-app", null, null, 0);
        XmlNode a = app.addChild("servlet", "a", null, 0);
        XmlNode m = app.addChild("mapping", "m", null, 0);
        XmlNode b = app.addChild("servlet", "b", null, 0);
        // Plain iteration keeps insertion order; the named form keeps only matching children and
        // is empty when none match.
        assertEquals(Arrays.asList(a, m, b), list(app.iterate()));
        assertEquals(Arrays.asList(a, b), list(app.iterate("servlet")));
        assertEquals(Arrays.asList(), list(app.iterate("filter")));
    }

    @Test
    public void savesAsXml() throws Exception {
        XmlNode server = new XmlNode(null, "server", null, null, 0);
        server.addChild("name", "main", null, 0);
        XmlNode http = server.addChild("http", null, null, 0);
        http.addChild("port", "8080", null, 0);
        http.addChild("host", "localhost", null, 0);
        server.addChild("docroot", "/srv/www", null, 0);

        StringWriter out = new StringWriter();
        server.save(new PrintWriter(out, true));
        new XmlNode(null, "empty", null, null, 0).save(new PrintWriter(out, true));
        // In save, value-only children become attributes in insertion order (docroot follows name
        // though added after http), nested nodes are indented two spaces per level, and a node
        // without children self-closes.
        assertEquals("<server name=\"main\" docroot=\"/srv/www\">\n"
                + "  <http port=\"8080\" host=\"localhost\"/>\n"
                + "</server>\n"
                + "<empty/>\n", text(out));
    }

    @Test
    public void savesAsWebapp() throws Exception {
        XmlNode app = new XmlNode(null, "web-app", null, null, 0);
        app.addChild("version", "2.4", null, 0, true);
        app.addChild("metadata-complete", null, null, 0, true);
        app.addChild("display-name", "Demo", null, 0);
        app.addChild("distributable", null, null, 0);
        XmlNode servlet = app.addChild("servlet", null, null, 0);
        servlet.addChild("servlet-name", "hello", null, 0);
        app.addChild("id", "demo", null, 0, true);
        app.addChild("welcome-file", "index.html", null, 0);

        XmlNode filter = new XmlNode(null, "filter", null, null, 0);
        filter.addChild("init-param", null, null, 0).addChild("param-name", "x", null, 0);
        filter.addChild("async", "true", null, 0, true);

        StringWriter out = new StringWriter();
        app.save_webapp(new PrintWriter(out, true), 0);
        filter.save_webapp(new PrintWriter(out, true), 0);
        // In save_webapp, a flagged attribute without a value prints as a bare name, and an
        // unflagged node without value or children self-closes. Valued nodes print inline. Flagged
        // id is written as an element, while flagged async on filter is written as an attribute.
        assertEquals("<web-app version=\"2.4\" metadata-complete>\n"
                + "  <display-name>Demo</display-name>\n"
                + "  <distributable/>\n"
                + "  <servlet>\n"
                + "    <servlet-name>hello</servlet-name>\n"
                + "  </servlet>\n"
                + "  <id>demo</id>\n"
                + "  <welcome-file>index.html</welcome-file>\n"
                + "</web-app>\n"
                + "<filter async=\"true\">\n"
                + "  <init-param>\n"
                + "    <param-name>x</param-name>\n"
                + "  </init-param>\n"
                + "</filter>\n", text(out));
    }

    /**
     * Drains any iterator into a list so node order can be compared with assertEquals.
     */
    private static List list(Iterator it) {
        List nodes = new ArrayList();
        while (it.hasNext()) {
            nodes.add(it.next());
        }
        return nodes;
    }

    /**
     * Maps platform line separators to "\n" so expected text is written once.
     */
    private static String text(StringWriter out) {
        return out.toString().replace(System.lineSeparator(), "\n");
    }
}
