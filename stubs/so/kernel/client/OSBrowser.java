/* Stand-in for the host framework: shows a URL (a file: URL of a PDF, mostly) with the system's viewer. */
package so.kernel.client;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class OSBrowser {
    private static String lastURL;

    /** Opens url with java.awt.Desktop when it can; otherwise prints the file's path (or the URL) to stdout. */
    public static void displayURL(String url) {
        lastURL = url;
        String shown = url;
        try {
            URI uri = new URI(url);
            boolean file = "file".equals(uri.getScheme());
            if (file) {
                shown = new File(uri).getPath();
            }
            if (Desktop.isDesktopSupported()) {
                Desktop d = Desktop.getDesktop();
                if (file && d.isSupported(Desktop.Action.OPEN)) {
                    d.open(new File(uri));
                    return;
                }
                if (!file && d.isSupported(Desktop.Action.BROWSE)) {
                    d.browse(uri);
                    return;
                }
            }
        } catch (Exception e) {
            // no viewer: the path is printed below
        }
        System.out.println(shown);
    }

    /** The URL shown last (null before any). */
    public static String getLastURL() {
        return lastURL;
    }
}
