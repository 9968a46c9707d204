/* Stand-in for the host framework: imports an XML file chosen by the user (or named by the system property kernel.xml.file)
   into the document, through its visual document (VisualDocument.importFromXML) when it has one. */
package so.kernel.core.client.rules;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import so.kernel.client.VisualDocument;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.xml.Document2XMLSpec;
import so.kernel.core.xml.XmlParseException;

public class KR_Import extends Rule {
    private final Document doc;
    private final int eventId;
    private final Document2XMLSpec spec;

    public KR_Import(Document doc, int eventId, Document2XMLSpec spec) {
        this.doc = doc;
        this.eventId = eventId;
        this.spec = spec;
    }

    /** The import runs before the project's rules of the same event, which work on the imported data. */
    protected int defaultPriority() {
        return 0;
    }

    /** The data is read once: by the visual document when there is one, else here. */
    protected void apply(KernelEvent e) {
        if (e.getID() != eventId) {
            return;
        }
        File file = chooseFile(doc, false);
        if (file == null) {
            e.consume();
            return;
        }
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            VisualDocument vd = doc.getVisualDocument();
            if (vd != null) {
                vd.importFromXML(new ByteArrayInputStream(bytes), spec);
            } else {
                spec.read(new ByteArrayInputStream(bytes), doc);
            }
        } catch (IOException | XmlParseException ex) {
            report(doc, "The file could not be imported: " + ex.getMessage());
            e.consume();
        }
    }

    /** The file named by kernel.xml.file, else the one picked in a file chooser; null when none. */
    static File chooseFile(Document doc, boolean save) {
        String named = System.getProperty("kernel.xml.file");
        if (named != null) {
            return new File(named);
        }
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("XML", "xml"));
        int answer = save ? chooser.showSaveDialog(doc.getVisualDocument()) : chooser.showOpenDialog(doc.getVisualDocument());
        return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    static void report(Document doc, String msg) {
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(msg);
        } else {
            JOptionPane.showMessageDialog(doc.getVisualDocument(), msg, "XML", JOptionPane.ERROR_MESSAGE);
        }
    }
}
