/*
 * Edits the LDL loading list on a single page: six entry fields bound to LDL, a table of its rows
 * and two buttons. "Add line" hands LDL to a new LoadingListManager and, unless the result is
 * SUCCESS, shows an error dialog. The dialog text comes from the manager for BIC_CHECK_ERROR and
 * from RESULTS otherwise. "Delete line" removes the row chosen in the table. The table shows seven
 * columns, one more than the entry fields, because the package type has a column but no field.
 */
package un.broker.asysad.client;

import javax.swing.JScrollPane;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.VisualForm;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.client.rules.LoadingListManager;
import un.broker.asysad.client.rules.LoadingListManager.BusinessCheckResult;

/**
 * The loading list: a line is entered in the entry fields of LDL and added by
 * LoadingListManager.addLoadingListLine, which checks it; a chosen line can be deleted.
 */
public class VF_LoadingList extends VisualForm {
    /**
     * Data names of the table columns, matched by index with LABELS.
     */
    private static final String[] DATA_NAMES = {"ITM.NBR", "TPT.NBR", "CTN.NBR", "PCK.NBR", "PCK.TYP", "GDS.WGT", "GDS.DSC"};
    private static final String[] LABELS = {"Item", "Transport document", "Container", "Packages", "Package type", "Weight", "Goods"};
    /** The messages of the results of LoadingListManager, in the order of BusinessCheckResult. */
    private static final String[] RESULTS = {"Please fill in every field of the line", "", "Item does not exist",
            "This line is already in the loading list", "", "Container number is incorrect", ""};

    public VF_LoadingList() {
        super(lng("Loading list"));
        addPage(new AWVisualTemplate("asybrk.SAD", 925, 600) {
            // Order matches the labels in initVisualControls and the facets in initFacets; for
            // example, index 4 is the weight GDS.WGT.
            private transient ElfField[] fields = {elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(),
                    elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
            private transient KTable table = new KTable(getDefaultJLabelFont(), 20, true);
            {
                initVisualControlsI18n();
            }

            public void initVisualControls() {
                addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Loading list"));
                int[] widths = {50, 150, 110, 70, 90, 300};
                String[] labels = {"Item", "Transport document", "Container", "Packages", "Weight", "Goods"};
                // Each field starts where the previous one ends plus 5 pixels, so x is 10, 65,
                // 220, 335, 410 and 505.
                for (int i = 0, x = 10; i < fields.length; x += widths[i] + 5, i++) {
                    add(x, 40, widths[i], 18, lng(labels[i]));
                    add(x, 60, widths[i], 18, fields[i], lng(labels[i]));
                }
                add(10, 90, 120, 22, new KButton(lng("Add line")) {
                    public void actionPerformed() {
                        // A manager is made per click, and its BIC error message is read from that
                        // same instance below.
                        LoadingListManager manager = new LoadingListManager();
                        KNumberedSubDataSet ldl = (KNumberedSubDataSet) getDocument().ds("LDL");
                        BusinessCheckResult result = manager.addLoadingListLine(ldl, ldl);
                        // RESULTS is indexed by the result's ordinal, so its entries must stay in
                        // the order of BusinessCheckResult; for example, ordinal 2 shows "Item
                        // does not exist".
                        if (result != BusinessCheckResult.SUCCESS)
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), result == BusinessCheckResult.BIC_CHECK_ERROR
                                    ? manager.getBicCheckErrorMsg() : lng(RESULTS[result.ordinal()]), lng("Error"), KOptionPane.ERROR_MESSAGE);
                    }
                }, lng("Add line"));
                add(140, 90, 120, 22, new KButton(lng("Delete line")) {
                    public void actionPerformed() {
                        // Table rows count from 0 and LDL ranks from 1, hence the +1. With no row
                        // chosen the index is -1 and nothing is deleted.
                        if (table.getSelectedRow() >= 0)
                            ((KNumberedSubDataSet) getDocument().ds("LDL")).deleteDocument(table.getSelectedRow() + 1);
                    }
                }, lng("Delete line"));
                add(10, 125, 860, 420, new JScrollPane(table));
            }

            public void initFacets() {
                DataSet ldl = getDocument().ds("LDL");
                addFacetNumeric(fields[0], (DataField) ldl.getData("ITM.NBR"), "Itm_Nbr");
                addFacetText(fields[1], (DataField) ldl.getData("TPT.NBR"), "X35");
                addFacetText(fields[2], (DataField) ldl.getData("CTN.NBR"), "UX11");
                addFacetNumeric(fields[3], (DataField) ldl.getData("PCK.NBR"), "Pack_Nbr");
                addFacetNumeric(fields[4], (DataField) ldl.getData("GDS.WGT"), "INT");
                addFacetText(fields[5], (DataField) ldl.getData("GDS.DSC"), "X35");
                // Column captions are translated once, in LABELS order.
                String[] columns = new String[LABELS.length];
                for (int i = 0; i < LABELS.length; i++)
                    columns[i] = lng(LABELS[i]);
                // Binds the table to the rows of LDL, with column i showing DATA_NAMES[i].
                addVisualFacet(new VisualFacetJTableSDS(new DataField("LDL", ldl), table, columns, DATA_NAMES, null, false, false));
            }
        });
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
