package un.broker.asysad.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.swing.KButton;
import so.swing.KComboBox;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;

/**
 * The containers of the declaration: the entry fields TEM.CTN, the container numbers of the item's
 * bill of lading (R_ListContainers) and the list CTN. "Add/Update" fires 6579, or 6582 with the
 * rank of the container loaded for update (a double click fires 3098 with it, R_ListContainersData);
 * "Delete" fires 6580 with the chosen container's rank.
 */
public class VP_Ctn extends AWVisualTemplate {
    private static final String[] DATA_NAMES = {"IDT", "ITM.NBR", "TYP", "FUL", "WTC", "GDS", "PKG.TYP", "PKG.NBR", "PKG.WGT"};
    private static final String[] LABELS = {"Container", "Item", "Type", "Full/Empty", "Seal", "Goods", "Package type", "Packages", "Weight"};

    private transient ElfField fld_itn = elfFieldPool.getElfField();
    private transient ElfField fld_idt = elfFieldPool.getElfField();
    private transient KComboBox fld_CtnIdt2 = new KComboBox();
    private transient ElfField fld_typ = elfFieldPool.getElfField();
    private transient ElfField fld_ful = elfFieldPool.getElfField();
    private transient ElfField fld_wtc = elfFieldPool.getElfField();
    private transient ElfField fld_gds = elfFieldPool.getElfField();
    private transient ElfField fld_pkg_typ = elfFieldPool.getElfField();
    private transient ElfField fld_pkg_nbr = elfFieldPool.getElfField();
    private transient ElfField fld_pkg_wgt = elfFieldPool.getElfField();
    private transient KTable table = new KTable(getDefaultJLabelFont(), 20, true);
    /** The rank of the container being updated, or 0. */
    private int updateRank = 0;

    public VP_Ctn() {
        super("asybrk.SAD", 925, 600);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && table.getSelectedRow() >= 0) {
                    updateRank = table.getSelectedRow() + 1;
                    getDocument().fire(new KernelEvent(Integer.valueOf(updateRank), 3098));
                }
            }
        });
        initVisualControlsI18n();
    }

    /** The container numbers offered for the entry (those of the item's bill of lading). */
    public JComboBox getFld_CtnIdt2() {
        return fld_CtnIdt2;
    }

    /** In update mode "Add/Update" rewrites the container loaded last; out of it, it adds one. */
    public void setUpdateMode(boolean update) {
        if (!update)
            updateRank = 0;
    }

    public void initVisualControls() {
        addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Containers"));
        ElfField[] fields = {fld_idt, fld_itn, fld_typ, fld_ful, fld_wtc, fld_gds, fld_pkg_typ, fld_pkg_nbr, fld_pkg_wgt};
        int[] widths = {110, 40, 60, 70, 90, 200, 90, 70, 90};
        for (int i = 0, x = 10; i < fields.length; x += widths[i] + 5, i++) {
            add(x, 40, widths[i], 18, lng(LABELS[i]));
            add(x, 60, widths[i], 18, fields[i], lng(LABELS[i]));
        }
        add(10, 85, 200, 18, lng("Containers of the bill of lading"));
        add(10, 105, 200, 20, fld_CtnIdt2, lng("Containers of the bill of lading"));
        add(230, 105, 120, 22, button(lng("Add/Update"), 6579), lng("Add/Update"));
        add(360, 105, 120, 22, button(lng("Delete"), 6580), lng("Delete"));
        add(10, 140, 860, 400, new JScrollPane(table));
    }

    public void initFacets() {
        DataSet ctn = getDocument().ds("TEM").ds("CTN");
        addFacetNumeric(fld_itn, ctn.de("ITN"), "Itm_Nbr");
        addFacetText(fld_idt, ctn.de("IDT1"), "UX11");
        addFacetText(fld_typ, ctn.de("TYP"), "X4");
        addFacetText(fld_ful, ctn.de("FUL"), "X2");
        addFacetText(fld_wtc, ctn.de("WTC"), "X20");
        addFacetText(fld_gds, ctn.de("GDS"), "X35");
        addFacetText(fld_pkg_typ, ctn.ds("PKG").de("TYP"), "X4");
        addFacetNumeric(fld_pkg_nbr, ctn.ds("PKG").de("NBR"), "Pack_Nbr");
        addFacetNumeric(fld_pkg_wgt, ctn.ds("PKG").de("WGT"), "WGT");
        String[] columns = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++)
            columns[i] = lng(LABELS[i]);
        addVisualFacet(new VisualFacetJTableSDS(new DataField("CTN", getDocument().ds("CTN")), table, columns, DATA_NAMES, null, false, false));
    }

    /** Add/Update: 6579, or 6582 with the rank in update mode; Delete: 6580 with the chosen rank. */
    private KButton button(String label, final int id) {
        return new KButton(label) {
            public void actionPerformed() {
                int rank = id == 6580 ? table.getSelectedRow() + 1 : updateRank;
                if (id == 6579 && rank == 0)
                    getDocument().fire(new KernelEvent(getDocument(), 6579));
                else if (rank > 0)
                    getDocument().fire(new KernelEvent(Integer.valueOf(rank), id == 6579 ? 6582 : 6580));
            }
        };
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
