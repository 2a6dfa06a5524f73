import java.io.PrintWriter;

import com.meltatra.server.http.util.SlashUtil;
import com.meltatra.server.http.util.XmlNode;

/**
 * Resolves a request path against a document root, then builds a small
 * server config tree, reads it back and prints it in both formats.
 * Arguments: document root, request path.
 */
public class ServerConfig {
    public static void main(String[] args) throws Exception {
        // Both arguments are required; fewer than two fails here with an
        // ArrayIndexOutOfBoundsException.
        String root = args[0];
        String path = args[1];
        System.out.println("uri:  " + SlashUtil.normalizeUriValue(path));
        System.out.println("file: " + SlashUtil.resolveNativePath(root, path));

        XmlNode server = new XmlNode(null, "server", null, null, 0);
        // The trailing true marks the node as an attribute, so save_webapp writes it on the
        // opening tag.
        server.addChild("name", "main", null, 0, true);
        server.addChild("docroot", root, null, 0);
        XmlNode http = server.addChild("http", null, null, 0);
        http.addChild("port", "8080", null, 0);
        http.addChild("keepalive", "true", null, 0);

        System.out.println("docroot:   " + server.getString("docroot", "/var/www"));
        System.out.println("port:      " + server.getInt("http/port", 80));
        // The path is absent, so the default is returned.
        System.out.println("secure:    " + server.getBoolean("http/secure", false) + " (missing: default)");

        // Auto-flush is on because nothing here flushes or closes this writer before main returns.
        PrintWriter out = new PrintWriter(System.out, true);
        server.save(out);
        server.save_webapp(out, 0);
    }
}
