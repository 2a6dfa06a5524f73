/*
 * Unit tests for the SlashUtil string helpers. They cover collapsing runs of mixed slashes,
 * trimming values to null when blank, normalizing URIs and joining a document root with a request
 * path into a native file path. They also check that Properties print as one comma-joined line.
 * Expected paths pass through nativePath, and printed output has its line separators mapped to
 * "\n", so the assertions hold on any platform.
 */
package com.meltatra.server.http.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.junit.Test;

public class SlashUtilTest {

    @Test
    public void normalizesValues() {
        // The Java literal is //a\\b/\c/, so each run of slashes and backslashes becomes one '/'
        // and the trailing slash is kept.
        assertEquals("/a/b/c/", SlashUtil.de_slashes("//a\\\\b/\\c/"));
        assertEquals("x y", SlashUtil.normalizeValue("  x y \t"));
        assertNull(SlashUtil.normalizeValue(null));
        assertNull(SlashUtil.normalizeValue("   "));
        // Surrounding blanks are trimmed, mixed runs collapse and the trailing slash is dropped,
        // while "//" below still yields the root "/".
        assertEquals("/app/docs", SlashUtil.normalizeUriValue(" /app\\\\docs// "));
        assertEquals("/", SlashUtil.normalizeUriValue("//"));
        assertNull(SlashUtil.normalizeUriValue(null));
        assertNull(SlashUtil.normalizeUriValue(" "));
        assertEquals(System.getProperty("path.separator"), SlashUtil.getClassPathDelimiter());
    }

    @Test
    public void resolvesNativePath() {
        assertEquals(nativePath("/srv/www/a/b"), SlashUtil.resolveNativePath("/srv/www", "//a/b"));
        assertEquals(nativePath("/srv/www/a"), SlashUtil.resolveNativePath("/srv/www/", "/a"));
        // A path made only of slashes, or an empty one, resolves to the root itself with no
        // separator added.
        assertEquals(nativePath("/srv/www"), SlashUtil.resolveNativePath("/srv/www", "///"));
        assertEquals(nativePath("/srv/www"), SlashUtil.resolveNativePath("/srv/www", ""));
        // An empty root gives a relative path with no leading separator.
        assertEquals(nativePath("a/b"), SlashUtil.resolveNativePath("", "//a/b"));
        assertNull(SlashUtil.resolveNativePath(null, "/a"));
    }

    @Test
    public void printsProps() {
        Properties props = new Properties();
        assertEquals("", printed(null));
        assertEquals("", printed(props));
        props.setProperty("port", "8080");
        props.setProperty("host", "localhost");
        String line = printed(props);
        // Properties order follows hashing, so either key order is accepted.
        assertTrue(line, line.equals("port=8080,host=localhost\n") || line.equals("host=localhost,port=8080\n"));
    }

    private static String nativePath(String path) {
        return path.replace('/', File.separatorChar);
    }

    private static String printed(Properties props) {
        StringWriter out = new StringWriter();
        SlashUtil.printProps(new PrintWriter(out, true), props);
        return out.toString().replace(System.lineSeparator(), "\n");
    }
}
