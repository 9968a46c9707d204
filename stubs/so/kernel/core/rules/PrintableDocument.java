/* Stand-in for the host framework: what a printed form of a document gives to KR_PrintDocument. */
package so.kernel.core.rules;

import java.util.List;

import so.kernel.core.Document;

public interface PrintableDocument {

    /** The text lines to print for doc, top to bottom; a line "\f" starts a new page. */
    List<String> getPrintLines(Document doc);
}
