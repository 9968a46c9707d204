/*
 * Lays out and binds one value-details block per item slot of the page, with as many slots as
 * DS_Itm.getNbrOfItemsInPage() gives and each slot 240 pixels high. The constructor fills a
 * 28-field grid per slot, initVisualControls places those fields with their labels, initFacets
 * binds the slots to the connected item documents, and initRules locks the item number and value
 * details text. All four methods share the same index layout of the field grid, so a change to
 * that layout must be made in each of them.
 */
package un.broker.asysad.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDocument;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_Itm;

/**
 * Value details of the items of a VF_asysad page (its sister page in VF_ValItm): for each item the
 * invoice, freight, insurance, other costs and deductions in foreign currency, currency, rate and
 * national currency, the adjustment, the statistical value and the value details text (R_SetVDT).
 */
public class VP_ValItm extends AWVisualTemplate {
    /**
     * Data set names under the item's VIT, in the same order as VIT_NAMES, so position i gives
     * both the sub data set and its label.
     */
    private static final String[] VIT = {"INV", "EFR", "IFR", "INS", "OTC", "DED"};
    private static final String[] VIT_NAMES = {"Invoice", "External freight", "Internal freight", "Insurance", "Other costs", "Deductions"};

    /** Per item slot: item number, 4 fields for each of the 6 amounts, adjustment, statistical value, value details. */
    private transient ElfField[][] fields = new ElfField[DS_Itm.getNbrOfItemsInPage()][28];

    /**
     * The page height grows with the slot count: with 3 slots it is 720.
     */
    public VP_ValItm() {
        super("asybrk.SAD", 925, 240 * DS_Itm.getNbrOfItemsInPage());
        // Every slot is filled from the field pool here, before initVisualControlsI18n, so the
        // fields that the layout and facet methods index are never null.
        for (ElfField[] slot : fields)
            for (int i = 0; i < slot.length; i++)
                slot[i] = elfFieldPool.getElfField();
        initVisualControlsI18n();
    }

    public void initVisualControls() {
        for (int s = 0; s < fields.length; s++) {
            ElfField[] f = fields[s];
            // Each slot is shifted down by its own 240-pixel band; slot 1 starts at y = 240.
            int y = s * 240;
            add(10, y + 10, 60, 18, lng("32 Item"));
            add(70, y + 10, 40, 18, f[0], lng("Item number"));
            add(170, y + 35, 110, 18, lng("Foreign currency"));
            add(290, y + 35, 60, 18, lng("Currency"));
            add(360, y + 35, 80, 18, lng("Rate"));
            add(450, y + 35, 110, 18, lng("National currency"));
            // Amount i takes fields 1+4i to 4+4i (foreign amount, currency, rate, national
            // amount); for i = 2, internal freight, that is fields 9 to 12, and its row sits at
            // y+95.
            for (int i = 0; i < VIT.length; i++) {
                add(10, y + 55 + i * 20, 150, 18, lng(VIT_NAMES[i]));
                add(170, y + 55 + i * 20, 110, 18, f[1 + 4 * i], lng(VIT_NAMES[i]) + " - " + lng("Foreign currency"));
                add(290, y + 55 + i * 20, 60, 18, f[2 + 4 * i], lng(VIT_NAMES[i]) + " - " + lng("Currency"));
                add(360, y + 55 + i * 20, 80, 18, f[3 + 4 * i], lng(VIT_NAMES[i]) + " - " + lng("Rate"));
                add(450, y + 55 + i * 20, 110, 18, f[4 + 4 * i], lng(VIT_NAMES[i]) + " - " + lng("National currency"));
            }
            // Fields 25 to 27 follow the last amount row, Deductions, which sits at y+155.
            add(10, y + 180, 150, 18, lng("45 Adjustment"));
            add(170, y + 180, 110, 18, f[25], lng("45 Adjustment"));
            add(290, y + 180, 150, 18, lng("46 Statistical value"));
            add(450, y + 180, 110, 18, f[26], lng("46 Statistical value"));
            add(10, y + 200, 150, 18, lng("Value details"));
            add(170, y + 200, 390, 18, f[27], lng("Value details"));
        }
    }

    public void initFacets() {
        // Items are sorted with ItemComparator before binding, so slot order follows the
        // comparator and not the order of the connected documents.
        List<KNumberedSubDocument> items = new ArrayList<KNumberedSubDocument>();
        for (Enumeration<?> en = getConnectedDocumentsIter(); en.hasMoreElements();)
            items.add((KNumberedSubDocument) en.nextElement());
        Collections.sort(items, new ItemComparator());
        // Only as many items as there are slots are bound; extra items get no fields, and slots
        // without an item stay unbound.
        for (int s = 0; s < items.size() && s < fields.length; s++) {
            DataSet itm = items.get(s);
            ElfField[] f = fields[s];
            addFacetNumeric(f[0], itm.de("RNK"), "Itm_Nbr");
            for (int i = 0; i < VIT.length; i++) {
                DataSet v = itm.ds("VIT").ds(VIT[i]);
                addFacetNumeric(f[1 + 4 * i], v.ds("AMT").de("FCX"), "OthCurVal");
                // The currency code is shown through the UN_CUR_TAB lookup of the document, so the
                // user picks from that table.
                addFacetHistorize(f[2 + 4 * i], v.ds("CUR").de("COD"), DHMMapManager.htI18n(getDocument(), "UN_CUR_TAB", 0), "CUR_CODNAM");
                addFacetNumeric(f[3 + 4 * i], v.ds("CUR").de("RAT"), "RAT");
                addFacetNumeric(f[4 + 4 * i], v.ds("AMT").de("NMU"), "NMU");
            }
            addFacetNumeric(f[25], itm.ds("VIT").de("ADJ"), "ADJRAT");
            // The statistical value uses the same NMU format as the national currency amounts.
            addFacetNumeric(f[26], itm.ds("VIT").de("STV"), "NMU");
            addFacetText(f[27], itm.ds("TAR").de("VDT"), "X56");
        }
    }

    public void initRules() {
        // The item number is shown only; the value details are computed (R_SetVDT).
        for (ElfField[] f : fields) {
            // This runs over every slot, so unbound slots are locked too.
            f[0].setEnabled(false);
            f[27].setEnabled(false);
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
