/* Stand-in for the host framework: prints a document through its printable form: the lines go into a PDF that is then shown.
   The server's reports are written the same way (pdf). */
package so.kernel.core.rules;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import so.kernel.client.OSBrowser;
import so.kernel.core.Data;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class KR_PrintDocument extends Rule {
    private static final float MARGIN = 40, SIZE = 9, LEADING = 11;

    private final PrintableDocument printable;
    private final int copies;

    public KR_PrintDocument(PrintableDocument printable, int copies) {
        this.printable = printable;
        this.copies = Math.max(1, copies);
    }

    protected void apply(KernelEvent e) {
        Object src = e.getSource();
        Document doc = src instanceof Data ? ((Data) src).getDocument() : null;
        if (doc == null) {
            return;
        }
        try {
            File file = File.createTempFile("print", ".pdf");
            file.deleteOnExit();
            Files.write(file.toPath(), pdf(printable.getPrintLines(doc), copies));
            OSBrowser.displayURL(file.toURI().toURL().toString());
        } catch (IOException ex) {
            System.err.println("The document could not be printed: " + ex.getMessage());
        }
    }

    /** The PDF of the lines, copies times, on A4 pages in a fixed-width font; a line "\f" starts a new page. */
    public static byte[] pdf(List<String> lines, int copies) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PDDocument pdf = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.COURIER);
            float top = PDRectangle.A4.getHeight() - MARGIN;
            for (int c = 0; c < copies; c++) {
                PDPageContentStream out = null;
                float y = 0;
                for (String line : lines) {
                    boolean formFeed = "\f".equals(line);
                    if (out == null || formFeed || y < MARGIN) {
                        out = newPage(pdf, font, out, top);
                        y = top;
                    }
                    if (!formFeed) {
                        out.showText(printable(line));
                        out.newLine();
                        y -= LEADING;
                    }
                }
                if (out == null) {
                    out = newPage(pdf, font, null, top);
                }
                out.endText();
                out.close();
            }
            pdf.save(bytes);
        }
        return bytes.toByteArray();
    }

    private static PDPageContentStream newPage(PDDocument pdf, PDType1Font font, PDPageContentStream previous, float top)
            throws IOException {
        if (previous != null) {
            previous.endText();
            previous.close();
        }
        PDPage page = new PDPage(PDRectangle.A4);
        pdf.addPage(page);
        PDPageContentStream out = new PDPageContentStream(pdf, page);
        out.beginText();
        out.setFont(font, SIZE);
        out.setLeading(LEADING);
        out.newLineAtOffset(MARGIN, top);
        return out;
    }

    /** The line with the characters the standard font cannot show replaced by '?'. */
    private static String printable(String s) {
        StringBuilder b = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            b.append(ch == '\t' ? ' ' : (ch >= 0x20 && ch < 0x7F) || (ch >= 0xA0 && ch <= 0xFF) ? ch : '?');
        }
        return b.toString();
    }
}
