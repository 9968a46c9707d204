/* Stand-in for the host framework: the client settings, read from stubs/settings.properties; a -D system property of the same key wins. */
package un.globalConfig.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import so.kernel.core.Document;

public class GlobalConfigUtilities {
    private static Properties settings;

    private static synchronized Properties settings() {
        if (settings == null) {
            settings = new Properties();
            try (InputStream in = GlobalConfigUtilities.class.getResourceAsStream("/settings.properties")) {
                if (in != null) {
                    settings.load(in);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return settings;
    }

    /** The setting, or null; a key written ".X" is "Client.X". */
    public static String getProperty(String key) {
        String k = key.startsWith(".") ? "Client" + key : key;
        String v = System.getProperty(k);
        return v != null ? v : settings().getProperty(k);
    }

    public static String getProperty(Document doc, String key) {
        return getProperty(key);
    }
}
