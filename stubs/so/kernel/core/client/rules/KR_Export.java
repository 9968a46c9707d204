/* Stand-in for the host framework: exports the whole document to an XML file chosen by the user (or named by the
   system property kernel.xml.file). */
package so.kernel.core.client.rules;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.xml.Document2XMLSpec;

public class KR_Export extends Rule {
    private final Document doc;
    private final int eventId;
    private final boolean withKeys;
    private final Document2XMLSpec spec;

    public KR_Export(Document doc, int eventId, Document2XMLSpec spec) {
        this(doc, eventId, false, spec);
    }

    /** withKeys: the file also holds the document's instanceId (the stored document it comes from). */
    public KR_Export(Document doc, int eventId, boolean withKeys, Document2XMLSpec spec) {
        this.doc = doc;
        this.eventId = eventId;
        this.withKeys = withKeys;
        this.spec = spec;
    }

    protected void apply(KernelEvent e) {
        if (e.getID() != eventId) {
            return;
        }
        File file = KR_Import.chooseFile(doc, true);
        if (file == null) {
            e.consume();
            return;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            spec.write(doc, out, withKeys);
        } catch (IOException ex) {
            KR_Import.report(doc, "The document could not be exported: " + ex.getMessage());
            e.consume();
        }
    }
}
