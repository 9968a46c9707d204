/* Stand-in for the host framework: prints what the user sees: the page shown in the visual document is painted into an image,
   put on a PDF page and shown. */
package so.kernel.core.client.rules;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import so.kernel.client.OSBrowser;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualPage;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

public class KR_PrintWYSIWYG extends Rule {
    private final VisualDocument vd;

    public KR_PrintWYSIWYG(VisualDocument vd) {
        this.vd = vd;
    }

    protected void apply(KernelEvent e) {
        Component page = shownPage(vd);
        if (page == null) {
            page = vd.getContentPane();
        }
        Dimension size = page.getSize();
        if (size.width <= 0 || size.height <= 0) {
            size = page.getPreferredSize();
            page.setSize(size);
            page.doLayout();
        }
        if (size.width <= 0 || size.height <= 0) {
            return;
        }
        BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, size.width, size.height);
        page.printAll(g);
        g.dispose();
        try (PDDocument pdf = new PDDocument()) {
            PDPage p = new PDPage(new PDRectangle(size.width, size.height));
            pdf.addPage(p);
            PDImageXObject image = LosslessFactory.createFromImage(pdf, img);
            try (PDPageContentStream out = new PDPageContentStream(pdf, p)) {
                out.drawImage(image, 0, 0, size.width, size.height);
            }
            File file = File.createTempFile("page", ".pdf");
            file.deleteOnExit();
            pdf.save(file);
            OSBrowser.displayURL(file.toURI().toURL().toString());
        } catch (IOException ex) {
            System.err.println("The page could not be printed: " + ex.getMessage());
        }
    }

    /** The page on screen: the showing visual page of the selected form (else the first page found). */
    private static Component shownPage(Container c) {
        Component first = null;
        for (Component child : c.getComponents()) {
            Component found = child instanceof VisualPage ? child : child instanceof Container ? shownPage((Container) child) : null;
            if (found != null && found.isShowing()) {
                return found;
            }
            if (first == null) {
                first = found;
            }
        }
        return first;
    }
}
