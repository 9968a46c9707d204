/*
 * Edits one attached document at a time in the entry fields of TEM.ATD and lists the ATD.DOC rows
 * of every item in a table. The table model keeps no copy of its own: each call walks the items
 * again through attachedDocuments, and a data listener on ITM asks the table to refresh. Buttons
 * and the double click only fire events on the document, leaving the changes to the rules that
 * handle them. updVisibleButton chooses which buttons show.
 */
package un.broker.asysad.client;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.swing.KButton;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_Itm;

/**
 * The items' attached documents: the entry fields TEM.ATD and the list of every item's documents.
 * "Add" fires 3124, "Update" 3127, "Delete" 3125 with the chosen document, a double click on a
 * document 3126 with it (R_ManageAttDoc).
 */
public class VP_AttDoc extends AWVisualTemplate {
    /**
     * Column keys: column 0 is read from the owning item's RNK, and the others are field names of
     * the document row.
     */
    private static final String[] COLUMNS = {"ITM", "COD", "NAM", "REF", "AUT", "DAT"};

    private transient ElfField fld_itm = elfFieldPool.getElfField();
    private transient ElfField fld_cod = elfFieldPool.getElfField();
    private transient ElfField fld_nam = elfFieldPool.getElfField();
    private transient ElfField fld_ref = elfFieldPool.getElfField();
    private transient ElfField fld_aut = elfFieldPool.getElfField();
    private transient ElfField fld_dat = elfFieldPool.getElfField();
    private transient ElfField fld_img = elfFieldPool.getElfField();
    private transient KButton btn_add = button(lng("Add"), 3124);
    private transient KButton btn_upd = button(lng("Update"), 3127);
    private transient KButton btn_del = button(lng("Delete"), 3125);
    private transient KTable table = new KTable(getDefaultJLabelFont(), 20, true);
    private transient AbstractTableModel model = new AbstractTableModel() {
        public int getRowCount() {
            // No rows before a document is attached, because attachedDocuments reads
            // getDocument().
            return getDocument() == null ? 0 : attachedDocuments().size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        public String getColumnName(int col) {
            return lng(new String[] {"Item", "Code", "Name", "Reference", "Authority", "Date"}[col]);
        }

        public Object getValueAt(int row, int col) {
            // The list is rebuilt on every cell read, so the cost grows with the number of items
            // and documents.
            DataSet att = attachedDocuments().get(row);
            // Column 0 climbs to the DS_Itm ancestor, so a document under item 2 shows that item's
            // RNK.
            return col == 0 ? ((DataSet) att.getAncestor(DS_Itm.class)).de("RNK").getContent() : DataField.asString(att.de(COLUMNS[col]).getContent());
        }
    };
    /**
     * Set on the first initFacets, so binding the facets again adds no second listener.
     */
    private boolean listening = false;

    public VP_AttDoc() {
        super("asybrk.SAD", 925, 600);
        table.setModel(model);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // A double click with a valid selection fires 3126 with the chosen document as the
                // source.
                if (e.getClickCount() == 2 && getSelected() != null)
                    getDocument().fire(new KernelEvent(getSelected(), 3126));
            }
        });
        initVisualControlsI18n();
    }

    /** add: the "Add" button is shown; modify: the "Update" and "Delete" buttons are shown. */
    public void updVisibleButton(boolean add, boolean modify) {
        btn_add.setVisible(add);
        btn_upd.setVisible(modify);
        btn_del.setVisible(modify);
    }

    public void initVisualControls() {
        addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Attached documents"));
        String[] labels = {"Item", "Code", "Name", "Reference", "Authority", "Date"};
        ElfField[] fields = {fld_itm, fld_cod, fld_nam, fld_ref, fld_aut, fld_dat};
        int[] widths = {50, 80, 250, 150, 150, 90};
        // x moves by the width plus 10, so the fields start at 10, 70, 160, 420, 580 and 740.
        for (int i = 0, x = 10; i < fields.length; x += widths[i] + 10, i++) {
            add(x, 40, widths[i], 18, lng(labels[i]));
            add(x, 60, widths[i], 18, fields[i], lng(labels[i]));
        }
        add(10, 90, 100, 18, lng("Scanned image"));
        add(10, 110, 120, 90, fld_img, lng("Scanned image"));
        add(150, 110, 100, 22, btn_add, lng("Add"));
        add(260, 110, 100, 22, btn_upd, lng("Update"));
        add(370, 110, 100, 22, btn_del, lng("Delete"));
        add(10, 220, 860, 350, new JScrollPane(table));
    }

    public void initFacets() {
        DataSet atd = getDocument().ds("TEM").ds("ATD");
        addFacetNumeric(fld_itm, atd.de("ITM"), "Itm_Nbr");
        // The code field offers the UN_ATD_TAB entries. The field array lines up with the listed
        // columns, leaving the code column unmapped and tying the second column to fld_nam.
        addFacetHistorizeMultipleData(fld_cod, atd.de("COD"), DHMMapManager.htI18n(getDocument(), "UN_ATD_TAB", 0), "ATD_COD * 75; ATD_DSC 320",
                new ElfField[] {null, fld_nam});
        addFacetText(fld_nam, atd.de("NAM"), "X35");
        addFacetText(fld_ref, atd.de("REF"), "X35");
        addFacetText(fld_aut, atd.de("AUT"), "X35");
        addFacetDate(fld_dat, atd.de("DAT"), "Date");
        addFacetImage(fld_img, atd.de("IMG"));
        if (!listening) {
            listening = true;
            // invokeLater moves the refresh onto the Swing event thread, whichever thread changed
            // the items.
            getDocument().ds("ITM").addDataListener(d -> SwingUtilities.invokeLater(model::fireTableDataChanged));
        }
    }

    /** Every item's attached documents, item by item. */
    private List<DataSet> attachedDocuments() {
        List<DataSet> out = new ArrayList<DataSet>();
        KNumberedSubDataSet items = (KNumberedSubDataSet) getDocument().ds("ITM");
        for (int i = 1; i <= items.countDocuments(); i++) {
            KNumberedSubDataSet docs = (KNumberedSubDataSet) items.getDocument(i).ds("ATD").ds("DOC");
            for (int j = 1; j <= docs.countDocuments(); j++)
                out.add(docs.getDocument(j));
        }
        return out;
    }

    private DataSet getSelected() {
        int row = table.getSelectedRow();
        // Returns null when nothing is chosen or the row no longer exists, for example after
        // documents were removed before the table refreshed.
        return row < 0 || row >= attachedDocuments().size() ? null : attachedDocuments().get(row);
    }

    /** A button that fires the event id on the document, with the chosen document for a delete. */
    private KButton button(String label, final int id) {
        return new KButton(label) {
            public void actionPerformed() {
                // Only Delete (3125) needs a chosen document, and with none nothing is fired. The
                // other ids use the whole document as the source.
                Object source = id == 3125 ? getSelected() : getDocument();
                if (source != null)
                    getDocument().fire(new KernelEvent(source, id));
            }
        };
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
