/*
 * Static helpers for path and configuration strings: collapsing slash runs, trimming values so
 * that blanks become null, placing a virtual path under a native root directory, and printing
 * properties on one line. normalizeUriValue builds on de_slashes, and the other methods stand
 * alone. The only shared state is _delimiter, which getClassPathDelimiter fills on its first call
 * and returns from then on.
 */
package com.meltatra.server.http.util;

import java.io.File;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;

public class SlashUtil {
    /**
     * Cached result of getClassPathDelimiter; it is null until the first lookup.
     */
    static String _delimiter;

    /**
     * Turns each run of '/' and '\' characters, in any mix, into one '/', so "a\/b//c" becomes
     * "a/b/c"; a null argument throws NullPointerException from s.length().
     */
    public static String de_slashes(String s) {
        StringBuffer buf = new StringBuffer(s.length());
        boolean wasSlash = false;
        for (int i = 0; i < s.length(); i++) {
            if ((s.charAt(i) == '/') || (s.charAt(i) == '\\')) {
                if (!wasSlash) {
                    buf.append('/');
                    wasSlash = true;
                }
            } else {
                wasSlash = false;
                buf.append(s.charAt(i));
            }
        }
        return buf.toString();
    }

    public static String getClassPathDelimiter() {

        if (_delimiter != null) {
            return _delimiter;
        }

        _delimiter = System.getProperty("path.separator");

        // Falls back to ":" when the system property is absent.
        if (_delimiter == null) {
            _delimiter = ":";
        }

        return _delimiter;
    }

    public static String normalizeUriValue(String value) {

        String normalValue = null;

        if (value != null) {
            String newValue = SlashUtil.de_slashes(value.trim());

            // Drops one trailing slash only when the string is longer than one character, so
            // "/app/" becomes "/app" but "/" stays "/"; de_slashes has already merged any run, so
            // at most one slash trails.
            int lastSlashIndex = newValue.length() - 1;
            if (lastSlashIndex > 0 && newValue.charAt(lastSlashIndex) == '/') {
                newValue = newValue.substring(0, lastSlashIndex);
            }

            // Input that is empty after trimming gives null, the same as null input.
            if (newValue.length() > 0) {
                normalValue = newValue;
            }
        }
        return normalValue;
    }

    /**
     * Trims surrounding whitespace, e.g. "  x " gives "x"; null, empty or all-blank input gives
     * null.
     */
    public static String normalizeValue(String value) {

        String normalValue = null;

        if (value != null) {
            String newValue = value.trim();

            if (newValue.length() > 0) {
                normalValue = newValue;
            }
        }
        return normalValue;
    }

    /**
     * Prints initialization properties.
     */
    public static void printProps(PrintWriter out, Properties props) {

        if (props == null) {
            return;
        }

        int count = 0;
        Enumeration e = props.keys();

        while (e.hasMoreElements()) {
            // A comma goes before every entry but the first, and the line is ended only if at
            // least one entry was printed; entries follow the table's key enumeration order, and
            // non-String keys or values fail the casts.
            if (count > 0) {
                out.print(',');
            }
            String name = (String) e.nextElement();
            String value = (String) props.get(name);
            out.print(name + '=' + value);
            count++;
        }
        if (count != 0) {
            out.println();
        }
    }

    /**
     * Resolve a native path, given a relative virtual path and a native directory prefix.
     * 
     * @param root
     *            native dir.
     * @param virtualPath
     *            relative path
     * 
     * @return the path delimited with native separators.
     */
    public static String resolveNativePath(String root, String virtualPath) {

        if (root == null) {
            return null;
        }

        // get string buffer for root dir.
        StringBuffer path = new StringBuffer(root);

        // A null or empty virtual path, or one made only of slashes, leaves the root as the whole
        // result.
        if (virtualPath != null && virtualPath.length() > 0) {
            int vlen = virtualPath.length();
            int i = 0;

            // strip all leading slashes.
            for (; i < vlen && virtualPath.charAt(i) == '/'; i++);

            // if at least one character remains.
            if (i < vlen) {
                // add a separating slash unless root already ends with one
                if (path.length() > 0 && root.charAt(path.length() - 1) != '/') {
                    path.append('/');
                }

                // append remaining path, without its leading slashes.
                path.append((i == 0) ? virtualPath : virtualPath.substring(i, vlen));
            }
        }

        // Every '/' is converted, including those inside root, so root "/srv" with "//a/b" gives
        // "/srv/a/b" on Unix and "\srv\a\b" on Windows; an empty root adds no separator.
        return (path.toString().replace('/', File.separatorChar));
    }

}
