/*
 * Swing form for an inspection act: it binds header fields to declaration and customs office data,
 * and an editable table to the fraud lines under FRD.LIN. initFacets binds each field to its data
 * element and finishes by binding the table, which getTable (called from initVisualControls) must
 * already have created. An entry row (item number, fraud code, examiner comments) is submitted by
 * the "New" button. That button either adds a line or, after the popup "Modify" has copied a
 * selected line into the entry row, replaces that line; updateMode carries this choice between the
 * two handlers.
 */
package un.broker.inspact.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.VisualFacetJTableSDSImpl;
import un.adtcommons.client.swing.models.RestrictHTComboBoxModelMultipleData;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.inspact.C_InspAct;
import un.broker.inspact.D_InspAct;
import un.kernel.client.FormatDictionary;

public class VP_ItmsInspAct extends AWVisualTemplate implements ActionListener,
		C_InspAct {
	private MouseAdapter popupMenuListener;
	private JMenuItem item;
	private JMenuItem update;
	private JPopupMenu popupMenu;
	/**
	 * Set to true by "Modify" once a line has been copied into the entry row; the New button reads
	 * it and resets it, so only the next click replaces a line instead of adding one.
	 */
	private boolean updateMode = false;
	private transient KButton Btn_add = null;
	private KTable table;
	private JScrollPane sp;
	/**
	 * Column widths in pixels and alignments, one entry per column in the same order as
	 * columnNames and dataNames; both arrays are passed to customizeTable.
	 */
	private int[] table_columns = { 50, 50, 320, 180 };
	private int[] table_align = { 0, 0, 0, 0 };
	String[] columnNames = { lng("Itm"), lng("Fraud Code"),
			lng("Fraud Description"),
			lng("Examiner comments") };
	String[] choice = { "" };
	/**
	 * Element paths inside each FRD.LIN line, in column order; actionPerformed reads ITM.NBR,
	 * FRD.COD and EXA.INF from a line by the same paths.
	 */
	Object[] dataNames = { "ITM.NBR", "FRD.COD", "FRD.DSC", "EXA.INF" };
	private final static long serialVersionUID = 1L;
	private transient ElfField Fcx_CuoCod = elfFieldPool.getElfField();
	private transient ElfField Fld_CuoNam = elfFieldPool.getElfField();
	private transient ElfField Fld_FrdNam5 = elfFieldPool.getElfField();
	private transient ElfField Fdt_PenDat = elfFieldPool.getElfField();
	private transient ElfField Fld_DisRef = elfFieldPool.getElfField();
	private transient ElfField Fcx_FrdCod6 = elfFieldPool.getElfField();
	private transient ElfField Fdt_DisDat = elfFieldPool.getElfField();
	private transient ElfField Fld_DecCod = elfFieldPool.getElfField();// DEC.COD
	private transient ElfField Fld_DecNam = elfFieldPool.getElfField();// DEC.NAM
	private transient ElfField Fld_DecRefYea = elfFieldPool.getElfField();// DEC.REF.YEA
	private transient ElfField Fld_DecRefNbr = elfFieldPool.getElfField();// DEC.REF.NBR
	private transient ElfField Fld_RegSer = elfFieldPool.getElfField();// REG.SER
	private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();// REG.NBR
	private transient ElfField Fdt_RegDat = elfFieldPool.getElfField();// REG.DAT
	private transient ElfField Fld_AstSer = elfFieldPool.getElfField();// AST.SER
	private transient ElfField Fld_AstNbr = elfFieldPool.getElfField();// AST.NBR
	private transient ElfField Fdt_AstDat = elfFieldPool.getElfField();// AST.DAT
	private transient ElfField Fld_Mod = elfFieldPool.getElfField();// MOD
	private transient ElfField Fld_Itm = elfFieldPool.getElfField();// ITM
	private transient ElfField Fld_AmtRfd = elfFieldPool.getElfField();
	private transient ElfField Fld_AmtRev = elfFieldPool.getElfField();
	private transient ElfField Fld_FrdNam6 = elfFieldPool.getElfField();
	private transient ElfField Fld_Cri1 = elfFieldPool.getElfField();
	private transient ElfField Fcx_FrdCod1 = elfFieldPool.getElfField();// FRD
	private transient ElfField Fld_FrdNam1 = elfFieldPool.getElfField();// FRD
	private transient ElfField Fcx_FrdCod2 = elfFieldPool.getElfField();// FRD
	private transient ElfField Fld_FrdNam2 = elfFieldPool.getElfField();
	private transient ElfField Fcx_FrdCod3 = elfFieldPool.getElfField();
	private transient ElfField Fld_FrdNam3 = elfFieldPool.getElfField();
	private transient ElfField Fcx_FrdCod4 = elfFieldPool.getElfField();
	private transient ElfField Fld_Cfm = elfFieldPool.getElfField();
	private transient ElfField Fld_PenAmt = elfFieldPool.getElfField();
	private transient ElfField Fld_FrdNam4 = elfFieldPool.getElfField();
	private transient ElfField Fld_PenRef = elfFieldPool.getElfField();
	private transient ElfField Fld_Cri2 = elfFieldPool.getElfField();
	private transient ElfField Fld_Cri3 = elfFieldPool.getElfField();
	private transient ElfField Ftx_Inf = elfFieldPool.getElfField();
	private transient ElfField Fcx_FrdCod5 = elfFieldPool.getElfField();
	/**
	 * Bound to FRD.FR3.NAM and shown as the item number of the entry row; "Modify" copies a line's
	 * ITM.NBR into it.
	 */
	private transient ElfField fld_ItmNbr = elfFieldPool.getElfField();
	/**
	 * Bound to FRD.FR2.NAM and shown as the examiner comments of the entry row; "Modify" copies a
	 * line's EXA.INF into it.
	 */
	private transient ElfField Fld_Exa_Inf = elfFieldPool.getElfField();

	public VP_ItmsInspAct() {
		super("asybrk", 850, 780);
		initVisualControlsI18n();
	}

	/**
	 * Creates the table and its scroll pane only on the first call and returns the same table
	 * afterwards, so the popup listeners are attached once. The pane's height is the panel height
	 * minus 700: a 780-pixel panel gives an 80-pixel pane, and a panel of 700 pixels or less gives
	 * no visible rows.
	 */
	public JTable getTable() {
		if (table == null) {
			table = new KTable(getDefaultJLabelFont(), 20, true);
			table.setRowHeight(15);
			table.setBackground(Color.WHITE);
			table.setFocusable(true);
			table.setEnabled(true);
			sp = new JScrollPane(table);
			sp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
					Color.LIGHT_GRAY, Color.LIGHT_GRAY, Color.LIGHT_GRAY,
					Color.LIGHT_GRAY));
			sp.setLocation(10, 400);
			sp.setSize(880, (getHeight() - 700));
			System.out.println("height " + getHeight());
			sp.getViewport().setOpaque(false);
			sp.setOpaque(false);
			add(sp);
			// Must run after table and sp are assigned, because it registers the listener on both.
			popupMenuCreation();
		}
		return table;
	}

	public void popupMenuCreation() {
		popupMenu = new JPopupMenu(lng("SAD Item"));
		item = new JMenuItem(lng("Delete Item"));
		update = new JMenuItem(lng("Modify"));
		popupMenu.add(item);
		item.addActionListener(this);
		popupMenu.add(update);
		update.addActionListener(this);
		popupMenuListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// The same listener is registered on the table and on the scroll pane, so a
				// right-click on rows or on the empty area below them opens the menu.
				// isRightMouseButton also catches platforms where the popup trigger is reported on
				// release, not on press.
				if ((e.getSource().equals(sp) || e.getSource().equals(table))
						&& (e.isPopupTrigger() || SwingUtilities
								.isRightMouseButton(e)))
					viewPopup(e);
			}

		};
		table.addMouseListener(popupMenuListener);
		sp.addMouseListener(popupMenuListener);
	}

	public void viewPopup(MouseEvent e) {

		table.add(popupMenu);
		popupMenu.show(table, e.getX(), e.getY());
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source.equals(item)) {
			int row = table.getSelectedRow();
			if (row != -1) {
				int choix = KOptionPane
						.showConfirmDialog(
								DesktopMain.sharedInstance(),
								lng("Would you like to delete this item?"),
								lng("Warning!"),

								KOptionPane.OK_CANCEL_OPTION,
								KOptionPane.QUESTION_MESSAGE);
				// Only a result of 0 from the dialog goes on to delete the row.
				if (choix == KOptionPane.OK_OPTION) {

					D_InspAct doc = (D_InspAct) getDocument();
					((KNumberedSubDataSet) doc.ds("FRD").ds("LIN")).deleteDocument(row + 1);
				}
			}
		} else if (source.equals(update)) {
			int row = table.getSelectedRow();
			if (row != -1) {
				// Copies the selected line into the entry fields (ITM.NBR to FR3.NAM, FRD.COD to
				// FR1.COD, EXA.INF to FR2.NAM). The line itself stays unchanged until the New
				// button fires the replace event.
				DataSet frd = getDocument().ds("FRD"), line = ((KNumberedSubDataSet) frd.ds("LIN")).getDocument(row + 1);
				frd.ds("FR3").de("NAM").tryToSetContent(line.ds("ITM").de("NBR").getContent());
				frd.ds("FR1").de("COD").tryToSetContent(line.ds("FRD").de("COD").getContent());
				frd.ds("FR2").de("NAM").tryToSetContent(line.ds("EXA").de("INF").getContent());
				updateMode = true;
			}
		}
	}

	/**
	 * Binds the table to a DataField named LIN on FRD, with one editor facet per column: an
	 * integer editor for the item number and text editors for the other three. Single selection
	 * ensures getSelectedRow names exactly one line for delete, modify and replace.
	 */
	public void initMainTableFacets() {
		D_InspAct doc = (D_InspAct) getDocument();
		DataSet frd = doc.ds("FRD");
		DataField d=new DataField("LIN", frd);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		VisualFacet[] visualFacet = {
				new VisualFacetJInteger(frd, new JTextField()),
				new VisualFacetJTextField(frd, new JTextField()),
				new VisualFacetJTextField(frd, new JTextField()),
				new VisualFacetJTextField(frd, new JTextField()) };
		HashMap<Integer, String> columnFormats = new HashMap<Integer, String>();
		columnFormats.put(8, "WGT");
		addVisualFacet(new VisualFacetJTableSDSImpl(d,table,
				columnNames, dataNames,
				visualFacet, false, false, columnFormats));
		table.customizeTable(table_columns, table_align);
	}

	@SuppressWarnings("deprecation")
	public void initFacets() {
		// The customs office pair is bound in one of two ways: restricted to the offices the
		// server returns for the user, or open to the whole UN_CUO_TAB lookup.
		D_InspAct doc = (D_InspAct) getDocument();
		DataSet cuo = ds("IDE").ds("CUO");
		String[] value = null;
		Data data = new Data();
		// Restrict the customs offices to those the user is authorized for
		if (cuo.de("COD").isEnabled() && doc.getTransaction() != null) {
			// Sends middle event 2578 with an empty data set; the field read from its result is
			// expected to hold a comma-separated list of office codes.
			TransactionEvent te = getDocument().applyMiddleEvent(
					2578,
					new DataSet());
			DataSet result = te.getResult();
			if (result != null) {
				String usrAuthorizedCuos = result
						.de("USR_AUTHORIZED_CUOS").getString("").trim();
				// A blank or missing list leaves value null, so the open lookup below is used.
				// Splitting does not trim the pieces: "X01,X02" gives two codes, but "X01, X02"
				// keeps the space before the second.
				if (!usrAuthorizedCuos.equals("")) {
					value = usrAuthorizedCuos.split(",");
				}
				if (value != null && value.length > 0) {
					data.tryToSetContent(value);
				}
			}
		}

		// Both combos share the same code list but read different lookup columns: 0 for the code
		// and 3 for the name.
		if (cuo.de("COD").isEnabled() && value != null) {
			addFacetHistorizeRestrictedMultipleData(Fcx_CuoCod,
					cuo.de("COD"),
					new RestrictHTComboBoxModelMultipleData(
							data,
							doc.ht("UN_CUO_TAB", 0),
							FormatDictionary.getInstance().getLookupFormat(
									"CUO_CODNAM"), "CUO_COD"), "CUO_CODNAM",
					null);

			addFacetHistorizeRestrictedMultipleData(Fld_CuoNam,
					cuo.de("NAM"),

					new RestrictHTComboBoxModelMultipleData(
							data,
							doc.ht("UN_CUO_TAB", 3),
							FormatDictionary.getInstance().getLookupFormat(
									"CUO_NAM"), "CUO_NAM"), "CUO_NAM", null);

		} else {
			addFacetHistorize(Fcx_CuoCod, cuo.de("COD"),
					doc.ht("UN_CUO_TAB", 0), "CUO_CODNAM");
			addFacetHistorize(Fld_CuoNam, cuo.de("NAM"),
					doc.ht("UN_CUO_TAB", 3), "CUO_NAM");
		}

		
		
		// Declaration header fields; each string is the format name handed to the facet.
		addFacetText(Fld_DecRefYea, ds("SAD").ds("DEC").ds("REF")
				.de("YEA"), "N4");
		addFacetText(Fld_DecRefNbr, ds("SAD").ds("DEC").ds("REF")
				.de("NBR"), "UN11");
		addFacetText(Fld_DecCod, ds("SAD").ds("DEC").de("COD"), "DecCod");
		addFacetText(Fld_DecNam, ds("SAD").ds("DEC").de("NAM"), "AX35");
		addFacetText(Fld_RegSer, ds("SAD").ds("REG").de("SER"), "UN1");
		addFacetText(Fld_RegNbr, ds("SAD").ds("REG").de("NBR"), "X11");
		addFacetDate(Fdt_RegDat, ds("SAD").ds("REG").de("DAT"), "Date");
		addFacetText(Fld_AstSer, ds("SAD").ds("AST").de("SER"), "UN1");
		addFacetText(Fld_AstNbr, ds("SAD").ds("AST").de("NBR"), "X11");
		addFacetDate(Fdt_AstDat, ds("SAD").ds("AST").de("DAT"), "Date");
		addFacetText(Fld_Itm, ds("SAD").de("ITM"), "UN3");
		addFacetText(Fld_Mod, ds("SAD").de("MOD"), "N4");
		// The entry row is bound into the FRD sub-datasets FR3, FR1 and FR2, the same elements
		// that "Modify" fills and the New button submits.
		addFacetNumericPositive(fld_ItmNbr, ds("FRD").ds("FR3").de("NAM"),"NMU");
		addFacetHistorize(Fcx_FrdCod1, ds("FRD").ds("FR1").de("COD"), doc.ht("UN_FRD_TAB", 0), "FRD_CODNAM");
		addFacetText(Fld_FrdNam1, ds("FRD").ds("FR1").de("NAM"),	"AX35");		
		addFacetHistorize(Fcx_FrdCod2, ds("FRD").ds("FR2").de("COD"), doc.ht("UN_FRD_TAB", 0), "FRD_CODNAM");
		addFacetText(Fld_Exa_Inf, ds("FRD").ds("FR2").de("NAM"), "AX35");	
		addFacetCheckBox(Fld_Cfm, de("CFM"));
		addFacetMemo(Ftx_Inf, de("INF"));
		// Must come last, and only after getTable has run, because it reads the table field.
		initMainTableFacets();
	}
	/**
	 * Some of these fields are disabled here even though initVisualControls never places them.
	 */
	public void initRules() {

		// Put the display-only fields in read only mode
		Fld_CuoNam.setEnabled(false);
		Fld_DecCod.setEnabled(false);// DEC.COD
		Fld_DecNam.setEnabled(false);// DEC.NAM
		Fld_DecRefYea.setEnabled(false);// DEC.REF.YEA
		Fld_DecRefNbr.setEnabled(false);// DEC.REF.NBR
		Fld_AstSer.setEnabled(false);// AST.SER
		Fld_AstNbr.setEnabled(false);// AST.NBR
		Fdt_AstDat.setEnabled(false);// AST.DAT
		Fld_Mod.setEnabled(false);// MOD
		Fld_Itm.setEnabled(false);// ITM
		Fld_AmtRev.setEnabled(false);
		Fld_AmtRfd.setEnabled(false);
		Fld_FrdNam1.setEnabled(false);
		Fld_FrdNam2.setEnabled(false);
		Fld_FrdNam3.setEnabled(false);
		Fld_FrdNam4.setEnabled(false);
		Fld_FrdNam5.setEnabled(false);
		Fld_FrdNam6.setEnabled(false);
	}

	/**
	 * Absolute layout on the 850-pixel-wide panel. dist moves the entry row up to y = 300 and the
	 * button to y = 360, which puts the button just above the table's scroll pane at y = 400.
	 */
	public void initVisualControls() {

		addTitleStripeAndFlag(0, 0, 850, 25, lng("Inspection Act"));
		add(20, 60, 200, 20, lng("Customs Office"));
		add(20, 80, 70, 20, Fcx_CuoCod, lng("Customs Office Code"));
		add(100, 80, 215, 20, Fld_CuoNam,
				lng("Customs Office Name"));
		addTitledBorder(10, 110, 840, 150, lng("Declaration"));
		add(20, 130, 150, 20, lng("Declarant Code"));
		add(20, 150, 150, 20, Fld_DecCod,lng("Declarant Code"));
		add(20, 170, 300, 20, lng("Name"));
		add(20, 190, 300, 20, Fld_DecNam, lng("Declarant Name"));// DEC.NAM
		add(20, 210, 240, 20, lng("Declarant reference"));
		add(20, 230, 50, 20, Fld_DecRefYea,
				lng("Declarant reference year"));// DEC.REF.YEA
		add(80, 230, 10, 20, "/");
		add(100, 230, 160, 20, Fld_DecRefNbr,
				lng("Declarant reference number"));// DEC.REF.NBR
		add(350, 210, 50, 20, lng("Model"));
		add(350, 230, 40, 20, Fld_Mod, lng("Model"));// MOD
		add(410, 210, 90, 20, lng("Items"));
		add(410, 230, 30, 20, Fld_Itm, lng("Items"));// ITM
		add(530, 170, 190, 20, lng("Customs reference"));
		add(530, 190, 20, 20, Fld_RegSer,
				lng("Customs Reference Serial Letter"));// REG.SER
		add(560, 190, 160, 20, Fld_RegNbr,
				lng("Customs Reference Number"));
		add(730, 170, 110, 20, lng("Date"));
		add(730, 190, 110, 20, Fdt_RegDat,
				lng("Customs Reference Date"));
		add(530, 210, 190, 20, lng("Assessment Reference"));
		add(530, 230, 20, 20, Fld_AstSer, lng("Assessment Serial Letter"));
		add(560, 230, 160, 20, Fld_AstNbr, lng("Assessment Number"));// AST.NBR
		add(730, 210, 110, 20, lng("Date"));
		add(730, 230, 110, 20, Fdt_AstDat, lng("Assessment Date"));
		add(690, 320, 150, 20, Fld_Cfm, lng("Conform"));
		addTitledBorder(10, 660, 840, 250, "");
		add(20, 680, 100, 20, lng("Information"));
		add(20, 700, 820, 70, Ftx_Inf, lng("Information"));
		int dist = 0;
		dist = dist + 40;
		add(45, 340 - dist, 30, 20, fld_ItmNbr,
				lng("Item Number"));
		add(80, 340 - dist, 66, 20, Fcx_FrdCod1, lng("Fraud Code."));
		add(150, 340 - dist, 248, 20, Fld_FrdNam1,
				lng("Fraud Description"));
		add(400, 340 - dist, 290, 20, Fld_Exa_Inf, lng("Examiner comments"));
		getTable();
		// Outside update mode the button fires event 4037 on the document to add a line built from
		// the entry row. In update mode it fires 4038 with the 1-based selected row as source.
		// updateMode is cleared even when no row is selected, so losing the selection after
		// "Modify" ends update mode without replacing anything.
		add(Btn_add = new KButton("New", lng("Add Fraud Item")) {
			public void actionPerformed(ActionEvent e) {

				D_InspAct doc = (D_InspAct) VP_ItmsInspAct.this.getDocument();
				if (!updateMode)
					doc.fire(new KernelEvent(doc, 4037));
				else {
					int row = table.getSelectedRow();
					if (row != -1)
						doc.fire(new KernelEvent(new Integer(row + 1), 4038));
					updateMode = false;
				}

			}
		});

		Btn_add.setLocation(10, 400 - dist);
	}

	/**
	 * Looks up texts in the "un.asybrk" message bundle; being static, it can be called from field
	 * initializers such as columnNames.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}

}
