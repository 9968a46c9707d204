/* Stand-in for the host framework: shows progress bars in a small window over the desktop (not in a headless run). */
package un.adtcommons.visual;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

import so.kernel.client.DesktopMain;

public class ClientProgressBarFactory {
    /** The desktop's one progress bar (the documents and their rules all drive it). */
    private static final ProgressBar SHARED = new ProgressBar();

    public static ProgressBar getInstance() {
        return SHARED;
    }

    public static boolean isOpened(ProgressBar pb) {
        return pb.window != null && pb.window.isVisible();
    }

    public static void displayProgressBar(ProgressBar pb, String label) {
        pb.label.setText(label);
        pb.bar.setIndeterminate(true);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        if (pb.window == null) {
            pb.window = new JWindow(DesktopMain.sharedInstance());
            JPanel p = new JPanel(new BorderLayout(4, 4));
            p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(8, 8, 8, 8)));
            p.add(pb.label, BorderLayout.NORTH);
            p.add(pb.bar);
            pb.window.add(p);
            pb.window.setSize(360, 70);
        }
        pb.window.setLocationRelativeTo(DesktopMain.sharedInstance());
        pb.window.setVisible(true);
    }

    public static JProgressBar getProgressBar(ProgressBar pb) {
        return pb.bar;
    }

    public static void setValue(int value, ProgressBar pb) {
        pb.bar.setIndeterminate(false);
        pb.bar.setValue(value);
    }

    public static void setLabel(String label, ProgressBar pb) {
        pb.label.setText(label);
    }

    public static void hideProgressBar(ProgressBar pb) {
        if (pb.window != null) {
            pb.window.setVisible(false);
        }
    }
}
