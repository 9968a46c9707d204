/*
 * Keeps one numbered page per SUPL row, each bound to its row and showing the supplier name and
 * value declaration reference. A single rule, registered for 9027 and 9026, keeps rows and pages
 * in step: 9027 appends a row and a page, and 9026 removes the page and row of its source. The
 * page buttons only fire 9024, 9025 and 1924 on the declaration, leaving their handling to rules
 * registered elsewhere.
 */
package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.KVisualPage;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.interfaces.DocumentInterface;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_Viewformc75;

/**
 * The suppliers' invoices ("Scanned Invoice(s) "): one page for each supplier row of SUPL. A new
 * supplier (9027, fired by R_SupplierNew) gets a row and a page, and the first one the declaration's
 * R_Viewformc75 when DC_asysad found no row to register it; a deleted one (9026, fired by
 * R_SupplierDelete with the supplier) loses its row and page.
 */
public class VF_Invoice extends KVisualFormWithNumberedPages {

    public VF_Invoice() {
        super(lng("Scanned Invoice(s) "));
    }

    public void createPages() {
        Document doc = getVisualDocument().getDocument();
        final KNumberedSubDataSet supl = (KNumberedSubDataSet) doc.ds("SUPL");
        // Pages match the rows present at creation; rows added later get pages only through the
        // rule below.
        for (int i = 1; i <= supl.countDocuments(); i++)
            addNumberedPage(new Page(), supl.getDocument(i));
        Rule suppliers = new Rule() {
            // True once this rule has seen a supplier row, so R_Viewformc75 is registered for 1924
            // at most once here. With SUPL empty at creation, the first 9027 registers it and
            // later ones do not; with rows already present, this rule never registers it.
            private boolean viewRule = supl.countDocuments() > 0;

            protected void apply(KernelEvent e) {
                if (e.getID() == 9027) {
                    supl.addDocument();
                    // The new row has the last rank, countDocuments() right after addDocument, and
                    // its tab is then selected.
                    addNumberedPage(new Page(), supl.getDocument(supl.countDocuments()));
                    if (!viewRule)
                        doc.addRule(new R_Viewformc75((D_asysad) doc, (VD_asysad) getVisualDocument()), 1924);
                    viewRule = true;
                    setSelectedIndexAtTabbedPane(getVisualPageCount() - 1);
                    return;
                }
                // Any other event is 9026. Pages are searched from the end so that removing one
                // does not shift the indexes still to be checked, and facets are detached before
                // the page goes.
                for (int i = getVisualPageCount() - 1; i >= 0; i--) {
                    if (((KVisualPage) getVisualPageAt(i)).getAttachedDataSet() == e.getSource()) {
                        getVisualPageAt(i).removeAllFacets();
                        removePage(getVisualPageAt(i));
                    }
                }
                // The row is deleted even when no page matched the source.
                supl.deleteDocument((DocumentInterface) e.getSource());
            }
        };
        doc.addRule(suppliers, 9027);
        doc.addRule(suppliers, 9026);
    }

    /** A supplier: its name and its value declaration (C75) reference. */
    public static class Page extends AWVisualTemplate {
        private transient ElfField fld_nam = elfFieldPool.getElfField();
        private transient ElfField fld_c75_nbr = elfFieldPool.getElfField();
        private transient ElfField fld_c75_dat = elfFieldPool.getElfField();

        public Page() {
            super("asybrk.SAD", 925, 200);
            initVisualControlsI18n();
        }

        public void initVisualControls() {
            addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Supplier"));
            add(10, 40, 300, 18, lng("Supplier name"));
            add(10, 60, 300, 18, fld_nam, lng("Supplier name"));
            add(330, 40, 150, 18, lng("Value declaration number"));
            add(330, 60, 150, 18, fld_c75_nbr, lng("Value declaration number"));
            add(490, 40, 100, 18, lng("Date"));
            add(490, 60, 100, 18, fld_c75_dat, lng("Value declaration date"));
            add(10, 100, 140, 22, VF_Int.button(this, lng("New supplier"), 9024), lng("New supplier"));
            add(160, 100, 140, 22, VF_Int.button(this, lng("Delete supplier"), 9025), lng("Delete supplier"));
            add(310, 100, 160, 22, VF_Int.button(this, lng("Value declaration"), 1924), lng("Value declaration"));
        }

        public void initFacets() {
            // The SUPL row this page was added with.
            DataSet supplier = getAttachedDataSet();
            addFacetText(fld_nam, supplier.ds("INV").ds("SPL").de("NAM"), "X35");
            addFacetText(fld_c75_nbr, supplier.ds("C75").ds("REF").de("NBR"), "X17");
            addFacetDate(fld_c75_dat, supplier.ds("C75").ds("REF").de("DAT"), "Date");
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
