/*
 * When a new exit note has a declarant code, apply sends the customs office, year, registration
 * serial and number, and the shed code to the server as middle event 2028. The server returns a
 * table of declaration items, which is shown in a modal SelectionDialog. When the user confirms
 * with OK or a double click, selectDeclaration builds a request with one item per chosen row. It
 * also adds the unselected rows that share the first row's container ID. generateExitNote then
 * sends this request as event 2029 and copies the returned item fields into the document's ITM
 * items. On a server failure, an empty table, a returned error flag or an empty selection, the
 * declarant and shed codes are cleared and an error is attached to both fields.
 */
package un.broker.detailexitnote.client.rule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.HTVerifier;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.IconResourcer;
import so.swing.KButton;
import so.swing.KOptionPane;
import so.swing.KPanel;

import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.DS_Itm;
import un.broker.detailexitnote.D_DetailExitNote;

/**
 * Rule started either by a field event, which carries a DataField, or by a document event, whose
 * source is the document. The two differ only in whether an already loaded first item stops the
 * rule.
 */
public class R_SelectDeclarations extends Rule implements C_DetailExitNote {
    /**
     * Builds the localized text for ss under the un.asybrk group through IntlObj. Every
     * user-facing string in this file, including the dialog title and column headers, goes through
     * it.
     */
    static private String lng(String ss) {
        return (IntlObj.createMessage("un.asybrk", ss));
    }

    /**
     * Does nothing unless the document runs the "New" operation and has a non-blank DEC.COD.
     * Otherwise it fetches candidate items and, on success, blocks in the selection dialog.
     */
    public void apply(KernelEvent e) {
        DataField d = e.getDataField();
        D_DetailExitNote doc;

        // A field event gives the changed field, and the document is reached through it. A
        // document event has the document itself as its source.
        if(d == null)
            doc = (D_DetailExitNote) e.getSource();
        else
            doc = (D_DetailExitNote) d.getDocument();

        if(doc == null)
            return;

        // Only documents opened by the "New" operation load declarations. Any other operation
        // leaves the items untouched.
        if(!doc.getOperationClassName().equals("New"))
            return;

        // getString is given "" as its fallback, so the blank check also covers an unset code
        // without a null test.
        if(doc.ds("DEC").de("COD").getString("").trim().equals(""))
            return;

        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        DS_Itm itm1 = (DS_Itm) itm_sds.at(1);

        // The inner if has no braces, so it returns only for a field event when item 1 already has
        // a declaration number. A document event (d null) queries again even when items are
        // loaded.
        if(!itm1.ds("SAD").ds("DEC").de("NBR").getString("").trim().equals(""))
            if(d != null)
                return;

        // The request is built in a fresh DataSet. For each path, seg creates the segment and add
        // creates the element before copyFrom fills it. Without this, ds/de would have nothing to
        // return.
        DataSet source = new DataSet();
        source.seg("IDE").seg("CUO").add("COD");
        source.ds("IDE").ds("CUO").de("COD").copyFrom(doc.ds("IDE").ds("CUO")
                                                         .de("COD"));
        source.seg("AST").add("RYR");
        source.ds("AST").de("RYR").copyFrom(doc.ds("AST").de("RYR"));

        source.ds("IDE").seg("REG").add("SER");
        source.ds("IDE").ds("REG").de("SER").copyFrom(doc.ds("IDE").ds("REG")
                                                         .de("SER"));
        // The REG segment was created by seg just above, so ds is enough to reach it here.
        source.ds("IDE").ds("REG").add("NBR");
        source.ds("IDE").ds("REG").de("NBR").copyFrom(doc.ds("IDE").ds("REG")
                                                         .de("NBR"));

        // The shed code is sent under TPT.LOC rather than under an SHD segment.
        source.seg("TPT").add("LOC");
        source.ds("TPT").de("LOC").copyFrom(doc.ds("SHD").de("COD"));

        // The returned TransactionEvent is read right away. It carries either an exception or a
        // result dataset.
        TransactionEvent te = doc.applyMiddleEvent(2028,
                                  source);

        // Success needs both no exception and a non-null result. Anything else falls to the
        // server-exception branch below.
        if((te.getException() == null) && (te.getResult() != null)) {
            if(te.getResult().de("table") == null) {
                //there are no declarations to select from server.
                doc.ds("DEC").de("COD").setString("");
                // Clearing both codes and attaching one DATA_VERIFY error to both fields makes the
                // user recapture them before going on.
                doc.ds("SHD").de("COD").tryToSetContent(null);
                setError(getList(new MessageDestination[] {
                            doc.ds("DEC").de("COD"), doc.ds("SHD").de("COD")
                        }),
                         lng(
                                 "No declarations available. Please recapture a declarant code and transit shed code (optional)"),
                         KernelEventConstants.DATA_VERIFY);
            } else {
                DataSet result = te.getResult();
                // The "table" element is read as Object[][], each row in the eleven columns named
                // by createColumnNames. Later code reads columns 0, 3, 4, 5 and 10 from it.
                Object[][] rows = (Object[][]) result.de("table")
                                                                  .getContent();

                // The dialog is modal and calls setVisible(true) in its own constructor, so this
                // line blocks until the dialog closes. All further work is started from inside the
                // dialog.
                new SelectionDialog(rows, doc, e);
            }
        } else {
            // On an exception or a null result, the same clearing and error steps run as for an
            // empty table.
            doc.ds("DEC").de("COD").setString("");
            doc.ds("SHD").de("COD").tryToSetContent(null);
            setError(getList(new MessageDestination[] {
                        doc.ds("DEC").de("COD"), doc.ds("SHD").de("COD")
                    }),
                     lng(
                             "Server exception problem. Please recapture a declarant code and transit shed code (optional)"),
                     KernelEventConstants.DATA_VERIFY);
        }
    }

    /**
     * Modal window listing the returned declaration items. It keeps the document so that
     * selectDeclaration and generateExitNote can write into it after the user's choice.
     */
    class SelectionDialog extends JDialog {
        transient private JTable table = null;
        transient private DefaultTableModel model = null;
        transient private KButton buttonView = null;
        transient private KernelEvent e = null;
        transient private D_DetailExitNote doc = null;

        /**
         * The steps run in this order: build the panel, add it to the content pane, fill it with
         * the table and buttons, then pack. Centring uses the packed size, so it must come after
         * pack.
         */
        SelectionDialog(Object[][] data, D_DetailExitNote doc, KernelEvent e) {
            super(DesktopMain.sharedInstance());

            this.e = e;
            this.doc = doc;
            this.setModal(true);

            setTitle(lng(
                             "Please select declarations to be used to generate exit note"));
            // Closing with the window frame only disposes the dialog. selectDeclaration is not
            // run, and the entered codes stay as they are.
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            JPanel contentPanel = createContentPanel();
            getContentPane().add(contentPanel, BorderLayout.CENTER);
            contentPanel.add(createDeclarationsPanel(data), BorderLayout.CENTER);
            contentPanel.add(createButtonPanel(), BorderLayout.SOUTH);
            pack();

            Dimension dimension = this.getSize();
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            // Centres the dialog on the screen. For example, a 1920x1080 screen and a 920x560
            // dialog give the location (500, 260).
            setLocation((screenSize.width - dimension.width) / 2,
                        (screenSize.height - dimension.height) / 2);
            setVisible(true);
        }

        private Object[] createColumnNames() {
            // The index of each header is the model column that the selection code reads. Index
            // 10, the container ID, also drives the grouping in addAllItem.
            Object[] columnNames = new Object[11];
            columnNames[0] = lng("Customs office code");
            columnNames[1] = lng("Declarant code");
            columnNames[2] = lng("Transit shed code");
            columnNames[3] = lng("Dec. ref. year");
            columnNames[4] = lng("Dec. ref. number");
            columnNames[5] = lng("Item number");
            columnNames[6] = lng("Pck. number");
            columnNames[7] = lng("Pck. Typ. Code");
            columnNames[8] = lng("Pck. Typ. Name");
            columnNames[9] = lng("Gross Weight");
            columnNames[10] = lng("Container ID");

            return columnNames;
        }

        /**
         * JDialog's constructor calls this, so it runs before the fields above are assigned. When
         * the look and feel can paint window decorations, the native frame is dropped and the root
         * pane draws a FRAME-style border.
         */
        protected void dialogInit() {
            super.dialogInit();

            boolean supportsWindowDecorations = UIManager.getLookAndFeel()
                                                         .getSupportsWindowDecorations();

            if(supportsWindowDecorations) {
                setUndecorated(true);
                getRootPane().setWindowDecorationStyle(JRootPane.FRAME);
            }
        }

        /**
         * Builds the decorated background panel that holds the table and buttons. The null layout
         * set first is replaced by BorderLayout before returning.
         */
        private JPanel createContentPanel() {
            KPanel contentPane;

            contentPane = new KPanel();
            contentPane.setLayout(null);
            contentPane.setBackgroundImage(IconResourcer.getIcon(
                                                   "img/BG_Finder.gif"), 3);
            contentPane.setOpaque(false);
            contentPane.setBackground(Color.red);
            contentPane.setBackgroundFilter(new Color(204, 204, 204, 255),
                                            false);
            contentPane.setBackgroundGradientFilter(0, 0,
                                                    new Color(255, 255, 255,
                                                              0), 0, 60,
                                                    new Color(175, 171, 205,
                                                              255), 1);

            // The constructor adds children with CENTER and SOUTH constraints, and those
            // constraints need this BorderLayout.
            contentPane.setLayout(new BorderLayout());
            return contentPane;
        }

        // Create the read-only declarations table inside a scroll pane
        private JScrollPane createDeclarationsPanel(Object[][] data) {
            model = new DefaultTableModel(data,
                                          createColumnNames());
            // Every cell reports itself as not editable, so clicks only select rows and a double
            // click does not open a cell editor.
            table = new JTable(model) {
                        public boolean isCellEditable(int row, int column) {
                            return false;
                        }
                    };
            table.setOpaque(false);
            // Any set of rows, contiguous or not, can be chosen. selectDeclaration walks every row
            // and keeps the selected ones in table order.
            table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

            table.setDragEnabled(true);

            table.addMouseListener(new MouseAdapter() {
                    public void mouseClicked(MouseEvent e) {
                        // A double click runs the same selection as the OK button, which then
                        // closes the dialog.
                        if(e.getClickCount() == 2) {
                            System.out.println(" double click");
                            selectDeclaration();
                            // The dialog is disposed even when selectDeclaration returned early
                            // after a container mismatch.
                            SelectionDialog.this.dispose();
                        }
                    }
                });

            ListSelectionModel selectionModel = table.getSelectionModel();
            selectionModel.addListSelectionListener(new ListSelectionListener() {
                        public void valueChanged(ListSelectionEvent e) {
                            if(e.getValueIsAdjusting())
                                return;

                            ListSelectionModel lsm = (ListSelectionModel) e.getSource();

                            if(lsm.isSelectionEmpty()) {
                            }
                        }
                    });

            // table.getValueAt takes view column indices. Fixed column order keeps indices 0, 3,
            // 4, 5 and 10 pointing at the intended fields.
            table.getTableHeader().setReorderingAllowed(false); // Disable reordering

            JScrollPane declarationsPanel = new JScrollPane(table);
            // The table, scroll pane and viewport are all non-opaque so that the KPanel background
            // shows through.
            declarationsPanel.setOpaque(false);
            declarationsPanel.getViewport().setOpaque(false);
            declarationsPanel.setPreferredSize(new Dimension(900, 500));

            return declarationsPanel;
        }

        /**
         * Holds the single OK button. Its action runs selectDeclaration and then disposes the
         * dialog.
         */
        private JPanel createButtonPanel() {
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout());
            buttonPanel.setOpaque(false);
            buttonPanel.add(buttonView = new KButton("OK") {
                        public void actionPerformed() {
                            selectDeclaration();
                            // The window that holds the root pane is shrunk in place over
                            // min(width, height)+1 passes before it is disposed. Pass i takes i/5
                            // pixels (integer division) off each side, so the first five passes
                            // change nothing.
                            int width = getRootPane().getParent().getSize().width;
                            int height = getRootPane().getParent()
                                                      .getSize().height;
                            int max = width < height ? width : height;

                            for(int i = 0; i <= max; i++) {
                                getRootPane().getParent()
                                             .setSize(getRootPane().getParent()
                                                                   .getSize().width -
                                                      (i / 5),
                                                      getRootPane().getParent()
                                                                   .getSize().height -
                                                      (i / 5));
                            }

                            SelectionDialog.this.dispose();
                        }
                    });

            return buttonPanel;
        }

        /**
         * Turns the selected rows into a request for event 2029. The request carries DEC.COD,
         * IDE.CUO.COD and a numbered ITM list. Then either the fields are locked and
         * generateExitNote runs, or the codes are cleared when nothing was chosen.
         */
        private void selectDeclaration() {
            KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
            // counter only marks whether an earlier selected row exists. nbrSelected counts the
            // selected rows, and its value of 1 tells that the first selected row was just added.
            int counter = 1;
            int nbrSelected = 0;
            KNumberedSubDataSet source_itm_sds = null;
            DataSet source = new DataSet();
            DataSet dec = source.seg("DEC");
            dec.add("COD");
            dec.de("COD").tryToSetContent(doc.ds("DEC").de("COD").getContent());
            (source.seg("IDE").seg("CUO")).add("COD")
                                          .tryToSetContent(doc.ds("IDE")
                                                              .ds("CUO").de("COD")
                                                              .getContent());
            // ITM is registered as a numbered list of DS_Itm. Each new row is written to position
            // countDocuments()+1, one past the current last item.
            source.numberedItm("ITM", new DS_Itm());
            source_itm_sds = (KNumberedSubDataSet) source.ds("ITM");

            // prev_cont is null until the first selected row. The counter check skips the
            // comparison for that row, so the null is never dereferenced.
            String prev_cont = null;

            for(int i = 0; i < table.getRowCount(); i++) {
                ListSelectionModel lsm = table.getSelectionModel();

                if(lsm.isSelectedIndex(i)) {
                    if(counter != 1) {
                        // Example: rows 2 and 5 are selected with the container IDs "C1" and "C2".
                        // Row 2 sets prev_cont to "C1", and row 5 differs, so a message is shown,
                        // event 2031 is fired on the document, and nothing is sent.
                        if(!prev_cont.equals(table.getValueAt(i, 10))) {
                            KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),
                                                          lng(
                                                                  "Please select declarations with the same containers ID"));
                            doc.fire(new KernelEvent(doc,
                                                     2031));

                            return;
                        }
                    }

                    // Column 10 is cast to String, and the equals call below needs it to be
                    // non-null.
                    prev_cont = (String) table.getValueAt(i, 10);

                    DS_Itm source_itm = (DS_Itm) source_itm_sds.at(source_itm_sds.countDocuments() +
                                                                   1);
                    counter++;
                    nbrSelected++;

                    // Column 0 goes to SAD.CUO.COD, 3 to SAD.DEC.YEA, 4 to SAD.DEC.NBR, 5 to
                    // SAD.ITM and 10 to SAD.PCK.EXT.CTN.IDE. Columns 1, 2 and 6 to 9 are shown but
                    // not sent.
                    source_itm.ds("SAD").ds("CUO").de("COD")
                              .tryToSetContent(table.getValueAt(i, 0));
                    System.out.println("Office code " +
                                       table.getValueAt(i, 0));
                    source_itm.ds("SAD").ds("DEC").de("YEA")
                              .tryToSetContent(table.getValueAt(i, 3));
                    System.out.println("Year " + table.getValueAt(i, 3));
                    source_itm.ds("SAD").ds("DEC").de("NBR")
                              .tryToSetContent(table.getValueAt(i, 4));
                    System.out.println("Dec ref " + table.getValueAt(i, 4));
                    source_itm.ds("SAD").de("ITM")
                              .tryToSetContent(table.getValueAt(i, 5));
                    System.out.println("Dec Item Number  " +
                                       table.getValueAt(i, 5));
                    source_itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE")
                              .tryToSetContent(table.getValueAt(i, 10));
                    System.out.println("Dec Container ID  " +
                                       table.getValueAt(i, 10));

                    // A non-empty container ID also pulls in the unselected rows of that
                    // container, once, with its first selected row. With an empty ID, only the
                    // selected row itself is sent.
                    if((nbrSelected == 1) && !prev_cont.equals("")) {
                        // addAllItem appends right after the first selected item. Later selected
                        // rows therefore follow that container's unselected rows in the request.
                        addAllItem(table, source_itm_sds, i);
                    }
                }
            }

            // With any selection, DEC.COD, SHD.COD and IDE.CUO.COD are locked before the server
            // call. On error, generateExitNote re-enables the first two.
            if(nbrSelected > 0) {
                doc.ds("DEC").de("COD").setEnabled(false);
                doc.ds("SHD").de("COD").setEnabled(false);
                doc.ds("IDE").ds("CUO").de("COD").setEnabled(false);
            } else {
                // Reached when OK or a double click came with no row selected.
                doc.ds("DEC").de("COD").setString("");
                doc.ds("SHD").de("COD").tryToSetContent(null);

                setError(getList(new MessageDestination[] {
                            doc.ds("DEC").de("COD"), doc.ds("SHD").de("COD")
                        }),
                         lng(
                                 "No declarations selected. Please recapture a declarant code and transit shed code (optional)"),
                         KernelEventConstants.DATA_VERIFY);
            }

            if(nbrSelected > 0) {
                generateExitNote(source);
            }
        }

        /**
         * Reads the container ID of the last request item, which is the first selected row just
         * added. It then appends every unselected row with the same column 10. Example: row 0 (C1,
         * selected), row 1 (C1), row 2 (C2) and row 3 (C1) give the items from rows 0, 1 and 3.
         */
        private void addAllItem(JTable table,
                                KNumberedSubDataSet source_itm_sds,
                                int indiceTab) {
            // at(countDocuments()) is the last item, which is the one selectDeclaration filled
            // just before this call.
            DS_Itm source_itm = (DS_Itm) source_itm_sds.at(source_itm_sds.countDocuments());
            String strCtnRef = source_itm.ds("SAD").ds("PCK").ds("EXT")
                                         .ds("CTN").de("IDE").getString("");
            DS_Itm source_itmNew;
            ListSelectionModel lsm = table.getSelectionModel();
            boolean selected = false;

            for(int i = 0; i < table.getRowCount(); i++) {
                //search by the containers ID
                if(((String) table.getValueAt(i, 10)).equals(strCtnRef)) {
                    //only rows that are not selected themselves
                    if(!lsm.isSelectedIndex(i)) {
                        source_itmNew = (DS_Itm) source_itm_sds.at(source_itm_sds.countDocuments() +
                                                                   1);
                        source_itmNew.ds("SAD").ds("CUO").de("COD")
                                     .tryToSetContent(table.getValueAt(i, 0));
                        source_itmNew.ds("SAD").ds("DEC").de("YEA")
                                     .tryToSetContent(table.getValueAt(i, 3));
                        source_itmNew.ds("SAD").ds("DEC").de("NBR")
                                     .tryToSetContent(table.getValueAt(i, 4));
                        source_itmNew.ds("SAD").de("ITM")
                                     .tryToSetContent(table.getValueAt(i, 5));
                        source_itmNew.ds("SAD").ds("PCK").ds("EXT").ds("CTN")
                                     .de("IDE")
                                     .tryToSetContent(table.getValueAt(i, 10));
                    }
                }
            }
        }

        /**
         * Sends the request as event 2029. If the result has no error flag, result item i is
         * copied into document item i for i from 1 to the number of returned items. Derived
         * package counts and bill references are then set on each item.
         */
        private void generateExitNote(DataSet source) {
            TransactionEvent te = doc.applyMiddleEvent(2029,
                                      source);

            if((te.getException() == null) && (te.getResult() != null)) {
                // A non-blank RES.Err_flg is itself the error text. The codes are cleared and
                // re-enabled so the user can enter new ones.
                if(!te.getResult().ds("RES").de("Err_flg").getString("").trim()
                      .equals("")) {
                    doc.ds("DEC").de("COD").setString("");
                    doc.ds("SHD").de("COD").tryToSetContent(null);
                    doc.ds("DEC").de("COD").setEnabled(true);
                    doc.ds("SHD").de("COD").setEnabled(true);
                    setError(getList(new MessageDestination[] {
                                doc.ds("DEC").de("COD"),
                                doc.ds("SHD").de("COD")
                            }),
                             lng(te.getResult().ds("RES").de("Err_flg")
                                   .getString("").trim() +
                             lng(
                                     ". Please recapture a declarant code and transit shed code (optional)")),
                             KernelEventConstants.DATA_VERIFY);

                    return;
                }

                // The returned items and the error flag both sit under the RES segment of the
                // result.
                DataSet result = te.getResult().ds("RES");

                KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds(
                                                      "ITM");
                KNumberedSubDataSet res_itm_sds = (KNumberedSubDataSet) result.ds(
                                                          "ITM");

                // Items are matched by position only. Document items past the returned count are
                // not touched by this loop.
                for(int i = 1; i <= res_itm_sds.countDocuments(); i++) {
                    DS_Itm itm = (DS_Itm) itm_sds.at(i);
                    DS_Itm res_itm = (DS_Itm) res_itm_sds.at(i);
                    itm.ds("SAD").ds("ASS").de("INS")
                       .copyFrom(res_itm.ds("SAD").ds("ASS").de("INS"));
                    itm.ds("SAD").ds("DEC").de("YEA")
                       .copyFrom(res_itm.ds("SAD").ds("DEC").de("YEA"));
                    itm.ds("SAD").ds("CUO").de("COD")
                       .copyFrom(res_itm.ds("SAD").ds("CUO").de("COD"));
                    itm.ds("SAD").ds("CUO").de("NAM")
                       .copyFrom(res_itm.ds("SAD").ds("CUO").de("NAM"));
                    itm.ds("SAD").ds("DEC").de("NBR")
                       .copyFrom(res_itm.ds("SAD").ds("DEC").de("NBR"));
                    itm.ds("SAD").ds("ASS").de("ALL")
                       .copyFrom(res_itm.ds("SAD").ds("ASS").de("ALL"));
                    itm.ds("SAD").ds("ASS").de("SER")
                       .copyFrom(res_itm.ds("SAD").ds("ASS").de("SER"));
                    itm.ds("SAD").ds("REG").de("NBR")
                       .copyFrom(res_itm.ds("SAD").ds("REG").de("NBR"));
                    itm.ds("SAD").ds("REG").de("SER")
                       .copyFrom(res_itm.ds("SAD").ds("REG").de("SER"));
                    itm.ds("SAD").ds("ASS").de("NBR")
                       .copyFrom(res_itm.ds("SAD").ds("ASS").de("NBR"));
                    itm.ds("SAD").ds("ASS").de("YEA")
                       .copyFrom(res_itm.ds("SAD").ds("ASS").de("YEA"));
                    itm.ds("SAD").ds("ASS").de("DAT")
                       .copyFrom(res_itm.ds("SAD").ds("ASS").de("DAT"));
                    itm.ds("SAD").ds("REG").de("DAT")
                       .copyFrom(res_itm.ds("SAD").ds("REG").de("DAT"));
                    itm.ds("SAD").ds("ASS").de("INS")
                       .copyFrom(res_itm.ds("SAD").ds("ASS").de("INS"));
                    itm.ds("SAD").de("ITM")
                       .copyFrom(res_itm.ds("SAD").de("ITM"));
                    itm.ds("SAD").ds("PCK").de("MK1")
                       .copyFrom(res_itm.ds("SAD").ds("PCK").de("MK1"));
                    itm.ds("SAD").ds("PCK").de("MK2")
                       .copyFrom(res_itm.ds("SAD").ds("PCK").de("MK2"));
                    itm.ds("SAD").ds("PCK").de("NBR")
                       .copyFrom(res_itm.ds("SAD").ds("PCK").de("NBR"));
                    itm.ds("SAD").ds("PCK").ds("TYP").de("COD")
                       .copyFrom(res_itm.ds("SAD").ds("PCK").ds("TYP").de("COD"));
                    itm.ds("SAD").ds("PCK").ds("TYP").de("NAM")
                       .copyFrom(res_itm.ds("SAD").ds("PCK").ds("TYP").de("NAM"));
                    itm.ds("SAD").ds("WGT").de("GRS")
                       .copyFrom(res_itm.ds("SAD").ds("WGT").de("GRS"));
                    itm.ds("MAN").de("REF").copyFrom(res_itm.ds("MAN").de("REF"));
                    itm.ds("BOL").de("REF").copyFrom(res_itm.ds("BOL").de("REF"));
                    itm.ds("TAR").de("NB1").copyFrom(res_itm.ds("TAR").de("NB1"));
                    itm.ds("TAR").de("GDS").copyFrom(res_itm.ds("TAR").de("GDS"));
                    itm.ds("RCP").de("NBR").copyFrom(res_itm.ds("RCP").de("NBR"));
                    itm.ds("RCP").de("SER").copyFrom(res_itm.ds("RCP").de("SER"));
                    itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE")
                       .copyFrom(res_itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN")
                                        .de("IDE"));
                    // EXT.GRS takes the returned SAD.WGT.GRS, the same gross weight copied into
                    // SAD.WGT.GRS above.
                    itm.ds("SAD").ds("PCK").ds("EXT").de("GRS")
                       .copyFrom(res_itm.ds("SAD").ds("WGT").de("GRS"));

                    // The current time is passed as the date for the UN_PKG_TAB lookup of the
                    // returned package type code.
                    HTVerifier verifier = HTVerifier.HTVerifierFactory.getCurrentFactory()
                                                                      .getVerifier(doc);
                    Date wde = new Date(System.currentTimeMillis());

                    // find is called only when contains reports a row with this PKG_COD, so next()
                    // is read only when a match exists.
                    boolean found = verifier.contains("UN_PKG_TAB", wde,
                                                      new String[] {
                                    "PKG_COD"
                                },
                                                      new Object[] {
                                    res_itm.ds("SAD").ds("PCK").ds("TYP").de("COD")
                                           .getContent()
                                });

                    String pkg_blk = null;

                    if(found) {
                        pkg_blk = (String) verifier.find("UN_PKG_TAB",
                                                         wde,
                                                         "PKG_BLK",
                                                         "PKG_COD",
                                                         res_itm.ds("SAD").ds("PCK").ds("TYP")
                                                                .de("COD")
                                                                .getContent())
                                 .next();
                    }

                    // EXT.NBR is set in one of three ways. With a container ID it is 1. Without
                    // one it is 0 when PKG_BLK is "1", and otherwise it is the package count.
                    // Example: no container, PKG_BLK "0" and SAD.PCK.NBR 12 give 12. "1".equals
                    // also copes with a null pkg_blk.
                    if(!itm.ds("SAD").ds("PCK").ds("EXT").ds("CTN").de("IDE")
                           .getString("").equals("")) {
                        itm.ds("SAD").ds("PCK").ds("EXT").de("NBR")
                           .tryToSetContent(new Integer(1));
                    } else {
                        if("1".equals(pkg_blk)) {
                            itm.ds("SAD").ds("PCK").ds("EXT").de("NBR")
                               .tryToSetContent(new Integer(0));
                        } else {
                            itm.ds("SAD").ds("PCK").ds("EXT").de("NBR")
                               .tryToSetContent(itm.ds("SAD").ds("PCK").de("NBR")
                                                   .getInt(0));
                        }
                    }

                    // BOL.REF, already copied above, is kept only when the returned MAN.REF is
                    // non-empty. Otherwise it is blanked.
                    if((res_itm.ds("MAN").de("REF") != null) &&
                               (!"".equals(res_itm.ds("MAN").de("REF")
                                                  .getString("")))) {
                        itm.ds("BOL").de("REF").copyFrom(res_itm.ds("BOL")
                                                                .de("REF"));
                    } else {
                        itm.ds("BOL").de("REF").tryToSetContent("");
                    }
                }
            } else {
                // On an exception or a null result, the codes are cleared and re-enabled, and the
                // server-exception error is attached.
                doc.ds("DEC").de("COD").setString("");
                doc.ds("SHD").de("COD").tryToSetContent(null);
                doc.ds("DEC").de("COD").setEnabled(true);
                doc.ds("SHD").de("COD").setEnabled(true);
                setError(getList(new MessageDestination[] {
                            doc.ds("DEC").de("COD"), doc.ds("SHD").de("COD")
                        }),
                         lng(
                                 "Server exception problem. Please recapture a declarant code and transit shed code (optional)"),
                         KernelEventConstants.DATA_VERIFY);
            }
        }
    }
}
