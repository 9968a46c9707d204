/* Stand-in for the host framework: the client side of server-made reports (zipped PDFs) and the "printing" notice. */
package un.kernel.util;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import so.kernel.client.OSBrowser;

public class JasperPrintingToolClient {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Map<Integer, JWindow> WINDOWS = new ConcurrentHashMap<Integer, JWindow>();

    /** Shows a small non-modal "printing" notice (when there is a display) and returns its id. */
    public static int startPrintDialog() {
        final int id = NEXT_ID.incrementAndGet();
        if (!GraphicsEnvironment.isHeadless()) {
            SwingUtilities.invokeLater(() -> {
                JWindow w = new JWindow();
                JLabel l = new JLabel("Printing, please wait...");
                l.setBorder(BorderFactory.createEmptyBorder(12, 24, 12, 24));
                w.getContentPane().add(l);
                w.pack();
                w.setLocationRelativeTo(null);
                WINDOWS.put(Integer.valueOf(id), w);
                w.setVisible(true);
            });
        }
        return id;
    }

    /** Closes the notice of this id (if it is still open). */
    public static void endPrintDialog(final int id) {
        if (!GraphicsEnvironment.isHeadless()) {
            SwingUtilities.invokeLater(() -> {
                JWindow w = WINDOWS.remove(Integer.valueOf(id));
                if (w != null) {
                    w.dispose();
                }
            });
        }
    }

    /** Unzips the first entry of zippedPdf into a temporary .pdf file and shows it. */
    public static void showZippedPDFPrint(byte[] zippedPdf) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zippedPdf))) {
            ZipEntry entry = zip.getNextEntry();
            if (entry == null) {
                System.err.println("The report holds no file.");
                return;
            }
            File pdf = File.createTempFile("report", ".pdf");
            pdf.deleteOnExit();
            Files.copy(zip, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
            OSBrowser.displayURL(pdf.toURI().toURL().toString());
        } catch (IOException e) {
            System.err.println("The report could not be shown: " + e.getMessage());
        }
    }
}
