/* Stand-in for the host framework: a progress bar window (a handle used through ClientProgressBarFactory). */
package un.adtcommons.visual;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

public class ProgressBar {
    final JProgressBar bar = new JProgressBar(0, 100);
    final JLabel label = new JLabel(" ");
    JWindow window;
}
