/* Stand-in for the host framework: loads icons from the classpath; a missing image gives a blank placeholder. */
package so.swing;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

public class IconResourcer {
    private static final Map<String, ImageIcon> ICONS = new ConcurrentHashMap<String, ImageIcon>();

    public static ImageIcon getIcon(String path) {
        return ICONS.computeIfAbsent(path, p -> {
            URL url = IconResourcer.class.getResource("/" + p);
            return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
        });
    }
}
