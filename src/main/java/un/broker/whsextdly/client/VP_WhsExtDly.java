/*
 * Swing form for an extension-of-delay request, bound to a D_WhsExtDly document. Parameter fields
 * are bound to document data elements in initFacets. The Search button fires kernel event 2029 on
 * the document. The upper table shows the TMP sub-dataset as available products, and the lower
 * table shows SEL. Right-clicking the upper table opens a popup menu whose item, after
 * confirmation, replaces SEL with copies of the highlighted TMP rows. Both tables must exist
 * before their facets are bound, so initVisualControls has to run before initFacets.
 */
package un.broker.whsextdly.client;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.whsextdly.C_WhsExtDly;
import un.broker.whsextdly.D_WhsExtDly;

/**
 * The class is its own ActionListener so that it receives the popup menu item's action in
 * actionPerformed.
 */
public class VP_WhsExtDly extends AWVisualTemplate implements C_WhsExtDly,ActionListener {
	private static final long serialVersionUID = 1L;
	
	//form fields
	private transient KButton Btn_Search = null;
	
	private transient ElfField fld_WhsCod = elfFieldPool.getKTextField(); //Warehouse search code
	private transient ElfField fld_OwnCode = elfFieldPool.getKTextField(); //Owner Code
	private transient ElfField fld_OwnName = elfFieldPool.getKTextField(); //Owner Name
	
	private KTable table;
	private JScrollPane sp;
	// dimension of the table columns
	private int[]   table_columns  = {200, 50, 50, 130, 150, 100};
	// alignment of the table columns
	private int[]   table_align    = { 0, 0, 0, 0, 0,0 };

	private KTable selectedTable;
	private JScrollPane selectedSp;
	
	/**
	 * Kept as a field because actionPerformed identifies the menu action by comparing the event
	 * source with this item.
	 */
	private MenuItem item;
	private PopupMenu popupMenu;
	private MouseAdapter popupMenuListener;
	
	private transient ElfField fld_CuoCod = elfFieldPool.getKTextField(); //Customs Clearance Office - Code
	private transient ElfField fld_DecCod = elfFieldPool.getKTextField(); //Declarant - Code
	private transient ElfField fld_DecRefNbr = elfFieldPool.getKTextField(); //User reference - Number
	private transient ElfField fld_DecRefYer = elfFieldPool.getKTextField(); //User reference - Year
	private transient ElfField fld_extension = elfFieldPool.getKTextField(); //Delay of Extension - Days
	
	public VP_WhsExtDly() {
		super("asybrk", 550, 685);
		initVisualControlsI18n();
	}
	
	
	public void initVisualControls()
	{
		//title stripe and flag
		addTitleStripeAndFlag(0, 0, 550, 25, lng("Extension of Delay"));
				
		//titled border "Parameters"
		addTitledBorder(10, 55, 540, 130, lng("Parameters"));
			
		add(20, 85, 200, 20, lng("By Declaration Reference"));
		add(20, 105, 70, 20, fld_CuoCod, lng("Customs Clearance Office - Code"));
		add(100, 105, 50, 20, fld_DecRefYer, lng("User Reference - Year"));
		add(160, 105, 140, 20, fld_DecCod, lng("Declarant - Code"));
		add(310, 105, 170, 20, fld_DecRefNbr, lng("User Reference - Number"));			

		add(20, 135, 320, 20,  lng("By Product Owner (Change of Ownership Only)"));
		add(20, 155, 110, 20, fld_OwnCode, lng("Owner Code"));
		add(140, 155, 200, 20, fld_OwnName, lng("Owner Name"));
		add(350, 135, 130, 20,  lng("Warehouse Code"));
		add(350, 155, 130, 20, fld_WhsCod, lng("Warehouse Code"));
		
		//titled border "Available Products"
		addTitledBorder(10, 205, 540, 190, lng("Available Products"));
		
		// Creates the available-products table and its scroll pane, and attaches the popup menu,
		// before the later facet binding uses the table.
		getTable();
		
		addTitledBorder(10, 415, 540, 190, lng("Selected Products"));
		getSelectedTable();
		
		// The anonymous button fires event 2029 on the current document when pressed. It is
		// positioned by the add call that follows.
		add(Btn_Search = new KButton("Search", lng("Search in Warehouse")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				D_WhsExtDly doc = (D_WhsExtDly)VP_WhsExtDly.this.getDocument();
				doc.fire(new KernelEvent(doc,2029));
			}
		});
		add(495, 125, 20, 20, Btn_Search, lng("Search in Warehouse"));

		//titled border "Delay of Extension"
		addTitledBorder(10, 625, 510, 60, lng("Delay of Extension"));
		add(20, 655, 150, 20, fld_extension, "Delay of Extension - Days");



	}
	
	/**
	 * Binds the available-products table to the TMP sub-dataset. It needs table to be non-null,
	 * which getTable ensures during initVisualControls.
	 */
	public void initMainTableFacets (){
		D_WhsExtDly doc = (D_WhsExtDly) getDocument(); 
		SubDataSet itm = (SubDataSet) doc.ds("TMP");
		DataField d = new DataField("TMP", ds("TMP"));
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		String[] columnNames = new String[] {
			lng("Commodity code"), lng("Spec."), lng("UOM"), lng("Cty of origin"), lng("Quantity"),lng("End date") };
		// Data keys match the column headers by position, and so does the facet array below: "COD"
		// fills "Commodity code", "DAT" fills "End date", and so on.
		Object[] dataNames = new Object[]{"COD","SPC","UOM","CTY","QTY","DAT"};
		// Each column gets its own text-field facet, so the array length must stay equal to the
		// six headers and keys.
		VisualFacet[] visualFacet = new VisualFacet[] {
			new VisualFacetJTextField(itm, new JTextField()), new VisualFacetJTextField(itm, new JTextField()),
			new VisualFacetJTextField(itm, new JTextField()), new VisualFacetJTextField(itm, new JTextField()),
			new VisualFacetJTextField(itm, new JTextField()), new VisualFacetJTextField(itm, new JTextField())
			}; 
		addVisualFacet(new VisualFacetJTableSDS(d, table, columnNames, dataNames, visualFacet,false, false));
    		
	    //customization of table
	    table.customizeTable(table_columns, table_align);		
	}



	/**
	 * Same binding as initMainTableFacets, but for the SEL sub-dataset and selectedTable, so both
	 * tables show the same six columns.
	 */
	public void initSelectedTableFacets (){
		D_WhsExtDly doc = (D_WhsExtDly) getDocument(); 
		SubDataSet itm = (SubDataSet) doc.ds("SEL");
		
		DataField d = new DataField("SEL", ds("SEL"));
		selectedTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		String[] columnNames = new String[] {
			lng("Commodity code"), lng("Spec."), lng("UOM"), lng("Cty of origin"), lng("Quantity"),lng("End date") };
		Object[] dataNames = new Object[]{"COD","SPC","UOM","CTY","QTY","DAT"};
		VisualFacet[] visualFacet = new VisualFacet[] {
			new VisualFacetJTextField(itm, new JTextField()), new VisualFacetJTextField(itm, new JTextField()),
			new VisualFacetJTextField(itm, new JTextField()), new VisualFacetJTextField(itm, new JTextField()),
			new VisualFacetJTextField(itm, new JTextField()), new VisualFacetJTextField(itm, new JTextField())
			}; 

		
		addVisualFacet(new VisualFacetJTableSDS(d, selectedTable, columnNames, dataNames, visualFacet,false, false)); //selectedSDS
    		
	    //customization of table
	    selectedTable.customizeTable(table_columns, table_align);		
	}

	
	/**
	 * Binds each parameter field to its data element with the given format string, and binds both
	 * tables in between.
	 */
	public void initFacets()
	{
		D_WhsExtDly doc = (D_WhsExtDly) getDocument();

		// The office code field is historized against the lookup table that DHMMapManager builds
		// from UN_CUO_TAB.
		addFacetHistorize(fld_CuoCod, ds("IDE").ds("CUO").de("COD"), DHMMapManager.htI18n(doc, "UN_CUO_TAB", 0), "CUO_CODNAM"); 
		addFacetText(fld_DecRefYer, ds("DEC").ds("REF").de("YER"),"N4");
		addFacetText(fld_DecCod, ds("DEC").de("COD"),"UX17");
		addFacetText(fld_DecRefNbr, ds("DEC").ds("REF").de("NBR"),"UX11");
		initMainTableFacets();
		initSelectedTableFacets ();
		addFacetText(fld_OwnCode, ds("OWN").de("COD"),"UX17");
		addFacetText(fld_OwnName, ds("OWN").de("NAM"),"UX50");
    		
		// The warehouse code is historized against the document's UN_WHS_TAB table, and its last
		// argument sets the lookup columns.
		addFacetHistorize(fld_WhsCod, de("COD"), doc.ht("UN_WHS_TAB", 0),"WHS_COD [UN17] * 75; WHS_NAM 200;");

    		

		// The extension days field is bound to the top-level DLY element.
		addFacetText(fld_extension, de("DLY"),"N4");

	}
	
	public void initRules()
	{
	    	// The owner name is shown read-only, so only the owner code is typed by the user.
	    	fld_OwnName.setEnabled(false);
	}
	
	//TABLE OF SELECTABLE PRODUCTS
	/**
	 * This method initializes table	
	 * 	
	 * @return un.adtcommons.client.swing.KTable	
	 */
	public KTable getTable() {
		// The table and scroll pane are created only on the first call. popupMenuCreation runs
		// after this block because it registers listeners on both.
		if (table == null) {
			table = new KTable(getDefaultJLabelFont(),20,true);
			table.setRowHeight(15);
			table.setFocusable(true);
			table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			sp = new JScrollPane(table);
			// Places the scroll pane inside the "Available Products" border drawn just before
			// getTable is called.
			add(20, 235, 510, 150,sp);
		}
		popupMenuCreation();
		return table;
	}
	
	/**
	 * Built like getTable, but without a popup menu, because products are only chosen from the
	 * available table.
	 */
	public KTable getSelectedTable() {
		if (selectedTable == null) {
			selectedTable = new KTable(getDefaultJLabelFont(),20,true);
			selectedTable.setRowHeight(15);
			selectedTable.setFocusable(true);
			selectedTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			selectedSp = new JScrollPane(selectedTable);
			add(20, 435, 510, 150,selectedSp);
		}
		return selectedTable;
	}

	/**
	 * Builds a one-item popup menu that reports to this class. It registers one mouse adapter on
	 * both the table and its scroll pane, so a right-click works over rows and over the empty
	 * viewport alike.
	 */
	public void popupMenuCreation() {

		popupMenu = new PopupMenu(lng("Goods"));
		item = new MenuItem(lng("Select product"));
		popupMenu.add(item);
		item.addActionListener(this);
		popupMenuListener = new MouseAdapter() {
		 public void mousePressed(MouseEvent e) {
		   // The popup trigger test covers platforms that flag it on press, and the right-button
		   // test catches the rest.
		   if((e.getSource().equals(sp) || e.getSource().equals(table)) && (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))) {
	         viewPopup(e);
		   }
		 }
		};
		table.addMouseListener(popupMenuListener);
		sp.addMouseListener(popupMenuListener);		
	}
	
	public void viewPopup(MouseEvent e) {
			// An AWT PopupMenu must have a parent component before show, so it is attached to the
			// table first.
			table.add(popupMenu);
			popupMenu.show(table, e.getX(), e.getY());
	}

	
	/**
	 * Reacts only to the popup menu item. It needs at least one highlighted row and an OK in the
	 * dialog before it touches SEL.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source.equals(item)){
			int[] rows = table.getSelectedRows();
			if(rows == null || rows.length <= 0){
				return;
			}
				
			int choix = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(), 
					lng("Would you like to select these good(s)?"), 
					lng("Warning!"), 
					KOptionPane.OK_CANCEL_OPTION, 
					KOptionPane.QUESTION_MESSAGE);
			
			// Cancel or closing the dialog leaves SEL exactly as it was.
			if(choix != KOptionPane.OK_OPTION) return;
			
			D_WhsExtDly doc = (D_WhsExtDly)getDocument();

			KNumberedSubDataSet prod_sds = (KNumberedSubDataSet) doc.ds("TMP");
				
			KNumberedSubDocument prod = null;
			KNumberedSubDataSet prod_sel = (KNumberedSubDataSet) doc.ds("SEL");
				
			// clear the previous selection
			int erase = prod_sel.countDocuments();
			for (int j=0; j<erase ; j++) 
				prod_sel.deleteDocument(1);
			
			KNumberedSubDocument prodSel = null;
			for(int i=0;i<rows.length;i++){
				// Table rows are numbered from 0 and the sub-dataset from 1, so row 0 maps to TMP
				// entry 1. With rows {0, 2} highlighted, TMP entries 1 and 3 are read.
				prod = prod_sds.at(rows[i]+1);
				
				String commCode = prod.ds("normal").de("COD").getString("");
				String spc = prod.ds("normal").de("SPC").getString("");
				String uom = prod.ds("normal").de("UOM").getString("");
				String cty = prod.ds("normal").de("CTY").getString("");
				String qty = prod.ds("normal").de("QTY").getString("");
				String endDate = prod.ds("normal").de("DAT").getString("");
				// INSTANCE_ID is copied along with the six visible columns, although no table
				// column shows it.
				String instId = prod.ds("normal").de("INSTANCE_ID").getString("");
				
				// Copies go into consecutive SEL entries whatever the source rows, so rows {0, 2}
				// fill SEL entries 1 and 2.
				prodSel = prod_sel.at(i+1);
				prodSel.ds("normal").de("COD").tryToSetContent(commCode);
				prodSel.ds("normal").de("SPC").tryToSetContent(spc);
				prodSel.ds("normal").de("UOM").tryToSetContent(uom);
				prodSel.ds("normal").de("CTY").tryToSetContent(cty);
				prodSel.ds("normal").de("QTY").tryToSetContent(qty);
				prodSel.ds("normal").de("DAT").tryToSetContent(endDate);
				prodSel.ds("normal").de("INSTANCE_ID").tryToSetContent(instId);
			}
		}
	}


	/**
	 * Resolves every label on this form through IntlObj under the "un.asybrk" key space. Being
	 * static, it can be used from the anonymous button and the field initialisers alike.
	 */
	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}	
}
