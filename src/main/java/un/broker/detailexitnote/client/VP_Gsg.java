/*
 * Builds and binds the Swing form for an exit note's general information: a fixed-position layout
 * of labelled fields, a barcode, and an items table. initVisualControls places the components and
 * creates the items table. initFacets then binds each field to a document data element and ends by
 * binding the table to the ITM sub-dataset, so it must run after the table exists. initRules makes
 * display-only fields read-only. User actions reach the document as kernel events: the button
 * fires 2031 to retrieve declaration items, and the popup's delete entry fires 2032 with the
 * selected row's twelve cell values.
 */
package un.broker.detailexitnote.client;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.client.elf.ElfField;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.SubDataSet;
import so.kernel.core.TransactionEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJDouble;
import so.kernel.core.client.facets.VisualFacetJInteger;
import so.kernel.core.client.facets.VisualFacetJTableSDS;
import so.kernel.core.client.facets.VisualFacetJTextField;
import so.swing.KBarCode;
import so.swing.KButton;
import so.swing.KOptionPane;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.models.RestrictHTComboBoxModelMultipleData;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.detailexitnote.C_DetailExitNote;
import un.broker.detailexitnote.D_DetailExitNote;
import un.kernel.client.FormatDictionary;

/**
 * Registered as the ActionListener of the popup's delete entry, so actionPerformed below only
 * reacts to that menu item.
 */
public class VP_Gsg extends AWVisualTemplate implements C_DetailExitNote, ActionListener {	
	/**
	 * Only supplies translated text to add(); the barcode caption is drawn from getText(), not
	 * from this Label itself.
	 */
	public transient Label lblBarCode=new Label();
  /**
   * Every ElfField here comes from the inherited pool during field initialization, before the
   * constructor body runs.
   */
  public transient ElfField   Fld_BarIn  = elfFieldPool.getElfField();
  /**
   * Renders the value of IDE.BAR, while Fld_BarIn edits the separate element IDE.BR1.
   */
  public transient KBarCode Lbl_BarCode=new KBarCode();
  private transient ElfField   Fld_IdeYea = elfFieldPool.getElfField();
  private transient ElfField   Fld_IdeSer = elfFieldPool.getElfField();
  private transient ElfField   Fld_RegSer = elfFieldPool.getElfField();
  private transient ElfField   Fld_RegNbr  = elfFieldPool.getElfField();
  private transient ElfField   Fld_RegYea = elfFieldPool.getElfField();
  private transient ElfField   Fld_IdeNbr = elfFieldPool.getElfField();
  private transient ElfField   Fld_CuoCod = elfFieldPool.getElfField();
  private transient ElfField   Fld_CuoNam = elfFieldPool.getElfField();
  private transient ElfField   Fdt_ValDat = elfFieldPool.getElfField();
  private transient ElfField   Fdt_ValTim = elfFieldPool.getElfField();
  private transient ElfField  Fld_ValUsr  = elfFieldPool.getElfField();
  private transient ElfField Fcx_ShdCod = elfFieldPool.getElfField();
  private transient ElfField Fcx_ShdNam = elfFieldPool.getElfField();
  private transient ElfField  Fld_DecCod  = elfFieldPool.getElfField();
  private transient ElfField   Ftx_DecNam = elfFieldPool.getElfField();
  private transient ElfField   Fld_TptIde = elfFieldPool.getElfField();
  private transient ElfField Fcx_TptNatCod = elfFieldPool.getElfField();
  private transient ElfField Fcx_TptNatNam = elfFieldPool.getElfField();
  private transient ElfField   Fld_MstInf = elfFieldPool.getElfField();
  private transient ElfField   Fld_MstNam = elfFieldPool.getElfField();
  private transient ElfField   Fld_ExitPlc = elfFieldPool.getElfField();
  private transient ElfField Fdt_ExitDat = elfFieldPool.getElfField();
  private transient ElfField Fdt_ExitTim = elfFieldPool.getElfField();
  private transient ElfField   Fld_ExitUsr = elfFieldPool.getElfField();
  
  /**
   * Created in initVisualControls as an anonymous KButton whose own actionPerformed fires event
   * 2031.
   */
  private transient KButton Btn_add_Dec = null;
  
	//table de d‚tail
	private KTable tableItemList;
  /**
   * Holds the table and is placed in whichever panel the first getTableListItem call receives.
   */
  private JScrollPane spItemList;
  
	/**
	 * Single delete entry; viewPopup enables or disables it on each right-click before the menu is
	 * shown.
	 */
	private MenuItem item;
  private PopupMenu popupMenu;
  private MouseAdapter popupMenuListener;
	
	/**
	 * One alignment per table column, in the same order as columnNames and dataNames;
	 * customizeTable picks each column's default renderer from it.
	 */
	private int[] table_align = {
			JLabel.CENTER,	// Item.EXT.CTN.IDE
			JLabel.CENTER,	// Item.EXT.PCK.NBR
			JLabel.CENTER, 	// Item.EXT.WGT.GRS
			JLabel.CENTER,	// Item.PCK.NBR
			JLabel.CENTER, 	// Item.WGT.GRS
			JLabel.CENTER, 	// Item.PCK.TYP.NAM
			JLabel.CENTER, 	// Item.EXT.PCK.SEL
			JLabel.CENTER, 	// Item.PCK.MK1
			JLabel.CENTER, 	// Item.PCK.MK2
			JLabel.CENTER, 	// Item.ASS.ALL
			JLabel.CENTER, 	// Item.ASS.DAT
			JLabel.CENTER, 	// Item.ITM
	};
	
	/**
	 * Maximum pixel width per column, not preferred width; the caps total 925 pixels against a
	 * 910-pixel scroll pane.
	 */
	private int[] table_columns = { 75, 75, 75, 75, 75, 75, 75, 100, 100, 75, 75, 50};
	
	/**
	 * Translated headers; viewPopup finds the item-number column by the translated "Itm no."
	 * header, so that header text and the lookup must stay identical.
	 */
	String[] columnNames = {lng("Cont. No."), lng("Pkg. exited"), lng("Wgt exited"), lng("Tot. Pkgs"), lng("Tot. wgt"), lng("Pkg. typ."), lng("Seal Nbr."), lng("Marks & nbr 1"), lng("Marks & nbr 2"), lng("Ast. ref."), lng("Ast. Date"), lng("Itm no.")};
	
	/**
	 * Data element names for the table binding; model column i holds the element at index i, which
	 * is the order actionPerformed copies into its event array.
	 */
	Object[] dataNames	= {"SAD.PCK.EXT.CTN.IDE", "SAD.PCK.EXT.NBR", "SAD.PCK.EXT.GRS", "SAD.PCK.NBR", "SAD.WGT.GRS", "SAD.PCK.TYP.NAM", "SAD.PCK.EXT.SEL", "SAD.PCK.MK1", "SAD.PCK.MK2", "SAD.ASS.ALL", "SAD.ASS.DAT", "SAD.ITM"};

  /**
   * Sets the template's module name and a 940 by 640 size before the inherited i18n initialization
   * runs.
   */
  public VP_Gsg(){
    super("asybrk", 940, 640);
    initVisualControlsI18n();
  }
  
  /**
   * Configures the barcode symbology: check character on, Code 128 set C, 1.1 cm bars, 0.1 cm left
   * and top margins, black on white, and no title text.
   */
  public void setBarcodeProperties(KBarCode xBarCode) {
      xBarCode.setBarCodeType(13);
      xBarCode.setTitle("");
      xBarCode.setCheckCharacter(true);
      xBarCode.setCode128Set('C');
      xBarCode.setUPCESytem('1');
      xBarCode.setBarHeightCM(1.1);
      xBarCode.setLeftMarginCM(0.1);
      xBarCode.setTopMarginCM(0.1);
      xBarCode.setBarCodeForeground(Color.black);
      xBarCode.setBarCodeBackground(Color.white);
  }

  /**
   * Applies title placement to the border, then delegates to addCompForBorder to build the
   * bordered label.
   */
  void addCompForTitledBorder(TitledBorder xBorder, String xLibelle, int titreJustification, int titrePosition, Container xContainer){
    xBorder.setTitleJustification(titreJustification);
    xBorder.setTitlePosition(titrePosition);
    addCompForBorder(xBorder, xLibelle, xContainer);
  }

  /**
   * Wraps a centred label in a 1x1 grid panel carrying the border, preceded by a 10-pixel vertical
   * spacer in the target container.
   */
  void addCompForBorder(Border xBorder, String xLibelle, Container xContainer){
    JPanel xComp = new JPanel(new GridLayout(1, 1), false);

    JLabel xLabel = new JLabel(xLibelle, JLabel.CENTER);

    xComp.add(xLabel);
    xComp.setBorder(xBorder);
    xContainer.add(Box.createRigidArea(new Dimension(0, 10)));
    xContainer.add(xComp);
  }
  
  /**
   * Everything is placed at absolute pixel positions; most rows are offsets from titledBorderY
   * plus the inherited PADDING.
   */
  public void initVisualControls(){
  	int y = 84;
  	// Vertical offset of the transport and driver rows, which sit below the items table.
  	int y2 = 500;
  	int titledBorderY = 45;
    addTitleStripeAndFlag(0, 0, 940, 24, lng("Exit note general information"));
    lblBarCode.setText(lng("Barcode"));
    add(670,titledBorderY+PADDING+63,100,24,lblBarCode.getText());
    // ------------------------------ TitledBorder du Bloc1 ---------------------------
    addTitledBorder(10,titledBorderY+PADDING-10,930, PADDING + 600 + BOTTOM_PADDING, "");
  	// ------------------------------ TitledBorder du Bloc1 ---------------------------
  	addTitledBorder(15,titledBorderY+PADDING,RIGHT_PADDING + 410,PADDING + 300 + BOTTOM_PADDING, lng("Office and Declarant")); 
  	addTitledBorder(455,titledBorderY+PADDING+40,470,PADDING + 110 + BOTTOM_PADDING, lng("Identification")); 
  	addTitledBorder(455,titledBorderY+PADDING+180,470,PADDING + 125 + BOTTOM_PADDING, lng("Goods Exited from Customs Area")); 
  	// ------------------------------ Tableau des label du Bloc1 ----------------------
    add(35,titledBorderY+PADDING+12,150,24,lng("Customs office"));
  	add(35,titledBorderY+PADDING+60,206,24,lng("Customs Reference Number"));
  	add(465,titledBorderY+PADDING+63,150,24,lng("Exit Note ID"));
  	add(465,titledBorderY+PADDING+114,100,24,lng("Issued on"));
  	add(35,titledBorderY+PADDING+114,150,24,lng("Location"));
  	add(35,titledBorderY+PADDING+190,150,24,lng("Declarant"));
  	add(30,titledBorderY+PADDING+y2,245,24,lng("Transport identity and nationality"));
  	add(465,titledBorderY+PADDING+y2,240,24,lng("Driver Id and name"));
  	add(465,titledBorderY+PADDING+205,210,20,lng("Place of exit of goods"));
  	
  	// ------------------------------ Liste des composants du Bloc1 -------------------
  	Lbl_BarCode.setBounds(250,35,200,20);
  	// Bounds are set before adding because the layout is absolute and gives the barcode no size of
  	// its own.
  	add(Lbl_BarCode);
  	// Properties are applied after the barcode is added; the value it renders comes later from its
  	// facet in initFacets.
  	setBarcodeProperties(Lbl_BarCode);
  	
  	add(670,titledBorderY+PADDING+83,185,20,Fld_BarIn, lng("Barcode"));
  	add(35,titledBorderY+PADDING+39,75,20,Fld_CuoCod, lng("Customs office code"));
  	add(118,titledBorderY+PADDING+39,270,20,Fld_CuoNam, lng("Customs office name"));
  	add(35,titledBorderY+PADDING+83,60,20,Fld_RegYea, lng("Registration year"));
  	add(107,titledBorderY+PADDING+83,20,20,Fld_RegSer, lng("Registration serial"));
  	add(140,titledBorderY+PADDING+83,175,20,Fld_RegNbr, lng("Registration number"));
  	add(465,titledBorderY+PADDING+83,60,20,Fld_IdeYea, lng("Year of exit note"));
  	add(532,titledBorderY+PADDING+83,20,20,Fld_IdeSer, lng("Serial letter of exit note"));
  	add(560,titledBorderY+PADDING+83,100,20,Fld_IdeNbr, lng("Exit note number"));
  	add(465,titledBorderY+PADDING+139,100,20,Fdt_ValDat, lng("Date of validation"));
  	add(569,titledBorderY+PADDING+139,100,20,Fdt_ValTim, lng("Time of validation"));
  	add(672,titledBorderY+PADDING+139,100,20,Fld_ValUsr, lng("User"));
  	add(35,titledBorderY+PADDING+138,150,20,Fcx_ShdCod, lng("Transit shed code"));
  	add(35,titledBorderY+PADDING+168,270,20,Fcx_ShdNam, lng("Transit shed name"));
  	add(35,titledBorderY+PADDING+214,150,20,Fld_DecCod, lng("Declarant code"));
  	add(35,titledBorderY+PADDING+244,270,80,Ftx_DecNam, lng("Declarant name and address"));

  	// ------------------------------ TheTable Bloc1 ----------------------------------
    JPanel pantab=getTitledBorder(16,45+PADDING+340,920,150,"");  // ajouter par rapport a la position du bloc1
    // The first call builds the table and puts its scroll pane inside this titled panel.
    getTableListItem(pantab);
  	add(30,titledBorderY+PADDING+y2+23,345,20,Fld_TptIde, lng("Transport ID"));
  	add(30,titledBorderY+PADDING+y2+45,40,20,Fcx_TptNatCod, lng("Nationality of transport code"));
  	add(75,titledBorderY+PADDING+y2+45,300,20,Fcx_TptNatNam, lng("Nationality of transport description"));
  	add(465,titledBorderY+PADDING+23+y2,300,20,Fld_MstInf, lng("Driver ID"));
  	add(465,titledBorderY+PADDING+45+y2,300,20,Fld_MstNam, lng("Driver Name"));
  	add(465,titledBorderY+PADDING+230,100,20,Fdt_ExitDat, lng("Date of exit of goods"));
  	add(570,titledBorderY+PADDING+230,100,20,Fdt_ExitTim, lng("Time of exit of goods"));
  	add(675,titledBorderY+PADDING+230,100,20,Fld_ExitUsr, lng("User"));
  	add(465,titledBorderY+PADDING+260,310,20,Fld_ExitPlc, lng("Place of exit of goods"));
    Btn_add_Dec=new KButton("New", lng("Retrieve items of declaration")){
  		public void actionPerformed(ActionEvent e){
        D_DetailExitNote doc = (D_DetailExitNote)getDocument();
        // Passes the document itself as the event source; the code that retrieves the declaration
        // items handles 2031 outside this class.
        doc.fire(new KernelEvent(doc, 2031));
      }
    };
  	Btn_add_Dec.setLocation(364,332);
    add(Btn_add_Dec);			
    // The table already exists at this point, so this call only returns it and adds nothing to
    // this panel.
    getTableListItem(this);	    	
  }
  
  public void initFacets(){
  	D_DetailExitNote doc = (D_DetailExitNote) getDocument();
  	
    //---------- Gestion des droits d'accŠs 
    String[] value = null;
    // Stays empty unless the server returns a non-empty list of authorized offices; it then feeds
    // the restricted combo models.
    Data data = new Data();
    // The access check runs only when the office code is enabled and a transaction is open;
    // otherwise value stays null and the unrestricted lookup below is used.
    if (ds("IDE").ds("CUO").de("COD").isEnabled() && doc.getTransaction() != null) {        	
      // Middle event 2030 is sent with an empty DataSet; only the "User authorized customs
      // offices" element of its result is read.
      TransactionEvent te = getDocument().applyMiddleEvent(2030,  new DataSet());
      DataSet result = te.getResult();
      if (result != null) {                	
        String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
        if (!usrAuthorizedCuos.equals("")) {
          // Example: "A01,B02" gives {"A01","B02"}; each entry is kept exactly as written between
          // the commas.
          value = usrAuthorizedCuos.split(",");
        }
        if (value != null && value.length > 0) {
          data.tryToSetContent(value);
        }
      }
    }
    if (ds("IDE").ds("CUO").de("COD").isEnabled() && value != null) {
      // Restricted branch: the code combo lists table column 0 and the name combo lists column 3,
      // both limited to the offices held in data.
      addFacetHistorizeRestrictedMultipleData(
          Fld_CuoCod, ds("IDE").ds("CUO").de("COD"), new RestrictHTComboBoxModelMultipleData(data,doc.ht("UN_CUO_TAB", 0), FormatDictionary.getInstance().getLookupFormat("CUO_CODNAM"), "CUO_COD"), "CUO_CODNAM", null);
      addFacetHistorizeRestrictedMultipleData(
          Fld_CuoNam, ds("IDE").ds("CUO").de("NAM"), new RestrictHTComboBoxModelMultipleData(data,doc.ht("UN_CUO_TAB", 3), FormatDictionary.getInstance().getLookupFormat("CUO_NAM"), "CUO_NAM"), "CUO_NAM", null);
    } else {
      // Unrestricted branch: both office fields use the full office table from column 0, differing
      // only in the lookup format.
      addFacetHistorize(Fld_CuoCod, ds("IDE").ds("CUO").de("COD"), doc.ht("UN_CUO_TAB", 0), "CUO_CODNAM");
      addFacetHistorize(Fld_CuoNam, ds("IDE").ds("CUO").de("NAM"), doc.ht("UN_CUO_TAB", 0), "CUO_NAM");
    }
  	// The registration year is read from AST.RYR, while serial and number come from IDE.REG.
  	addFacetText(Fld_RegYea,ds("AST").de("RYR"),"N4");
  	addFacetText(Fld_RegSer,ds("IDE").ds("REG").de("SER"),"UN1");
  	addFacetText(Fld_RegNbr,ds("IDE").ds("REG").de("NBR"),"N6");
  	addFacet(Lbl_BarCode, ds("IDE").de("BAR"));
  	addFacetText(Fld_IdeYea,ds("IDE").de("YEA"),"N4");
  	addFacetText(Fld_IdeSer,ds("IDE").de("SER"),"UN1");
  	addFacetText(Fld_IdeNbr,ds("IDE").de("NBR"),"N6");
  	// The typed barcode is bound to IDE.BR1, separate from IDE.BAR that the barcode component
  	// displays.
  	addFacetText(Fld_BarIn,ds("IDE").de("BR1"),"UN60");
  	addFacetDate(Fdt_ValDat,ds("VAL").de("DAT"),"Date");
  	addFacetDate(Fdt_ValTim,ds("VAL").de("TIM"),"Time");
  	addFacetText(Fld_ValUsr,ds("VAL").de("USR"),"X20");
  	addFacetHistorize(Fcx_ShdCod,ds("SHD").de("COD"),doc.ht("UN_SHD_TAB", 0),"SHD_CODNAM");
  	addFacetHistorize(Fcx_ShdNam,ds("SHD").de("NAM"),doc.ht("UN_SHD_TAB", 0),"SHD_NAM");
  	addFacetText(Fld_DecCod,ds("DEC").de("COD"),"DecCod");
  	addFacetMemo(Ftx_DecNam,ds("DEC").de("NAM"),"X179*5*35");
  	addFacetText(Fld_TptIde,ds("TPT").de("IDE"),"X35");
  	addFacetHistorize(Fcx_TptNatCod,ds("TPT").ds("NAT").de("COD"),doc.ht("UN_CTY_TAB", 0),"CTY_CODNAM");
  	// The nationality name looks up column 1 of the country table, while the code uses column 0.
  	addFacetHistorize(Fcx_TptNatNam,ds("TPT").ds("NAT").de("NAM"),doc.ht("UN_CTY_TAB", 1),"CTY_NAM");
  	addFacetText(Fld_MstInf,ds("TPT").de("INF"),"X35");
  	addFacetText(Fld_MstNam,ds("TPT").de("NAM"),"X35");
  	addFacetText(Fld_ExitPlc,ds("EXT").de("PLC"),"X35");
  	addFacetDate(Fdt_ExitDat,ds("EXT").de("DAT"),"Date");
  	addFacetDate(Fdt_ExitTim,ds("EXT").de("TIM"),"Time");
  	addFacetText(Fld_ExitUsr,ds("EXT").de("USR"),"X20");
  	// Runs last because it binds the table built by initVisualControls.
  	initItemTableFacets();
  }

  public void initRules(){
  	// Leaves editable only the codes, registration reference, barcode input, declarant, transport
  	// and exit-place fields; names, exit note identity and both date/time/user stamps become
  	// display-only.
  	Fld_CuoNam.setEnabled(false);
  	Fld_IdeYea.setEnabled(false);
  	Fld_IdeSer.setEnabled(false);
  	Fld_IdeNbr.setEnabled(false);
  	Fdt_ValDat.setEnabled(false);
  	Fdt_ValTim.setEnabled(false);
  	Fld_ValUsr.setEnabled(false);
  	Fcx_ShdNam.setEnabled(false);
  	Fcx_TptNatNam.setEnabled(false);
  	Fdt_ExitDat.setEnabled(false);
  	Fdt_ExitTim.setEnabled(false);
  	Fld_ExitUsr.setEnabled(false);
  }
  
  // ------------------------------------------------------------------------  
  // 	TABLEAU
  // ------------------------------------------------------------------------  
  public KTable getTableListItem(JPanel pan){
  	// Builds the table, its scroll pane and the popup menu only on the first call; later calls
  	// return the same table whatever panel they pass.
  	if (tableItemList == null) {
			tableItemList = new KTable(getDefaultJLabelFont(), 20, true){  
				public boolean isCellEditable(int row, int column){
					// Column 6 (seal number) is always editable.
					if (column == 6) {
						return true;
					} else if (
							(column == 1 || column == 2) && 
							getValueAt(row, 0) != null) {
						// A non-empty container number locks the exited package and weight cells;
						// a null container value falls to the final branch and also locks them.
						if (!getValueAt(row, 0).equals("")) {
							return false;
						} else {
							// Within an empty-container row, column 2 stays editable. Column 1
							// locks once its value equals Integer 0. equals matches only an
							// Integer, so a zero held as another numeric type, or no value,
							// counts as non-zero here.
							if (!new Integer(0).equals(getValueAt(row, 1)) || column != 1) {
								return true;
							} else {
								return false;
							}
						}					
					} else {
							// Every column other than 1, 2 and 6 is read-only. Example: with
							// container "" and packages exited Integer 0, column 1 is locked and
							// column 2 stays editable.
							return false;
					}								
				}
			};				
			tableItemList.setRowHeight(22);
			tableItemList.setFocusable(true);
			tableItemList.setEnabled(true);
			tableItemList.setDragEnabled(true);
			tableItemList.setOpaque(false);
			// partie de d‚tails
			spItemList = new JScrollPane(tableItemList);
			spItemList.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	    // Added to the panel passed in; setBounds below positions it because the layout is
	    // absolute.
	    pan.add(spItemList);
			// The viewport, pane and table are all non-opaque, so the panel background shows
			// through the empty table area.
			spItemList.getViewport().setOpaque(false);
			spItemList.setOpaque(false);
			// The 5-pixel inset keeps the 910 by 140 pane inside the 920 by 150 panel.
			spItemList.setBounds(5,5,910,140);
			//-- pop up menu	 		
	    popupMenuCreation();
		}
  	return tableItemList;  
  }
  
  /**
   * Called once from inside the getTableListItem null check, so the listener is registered only
   * one time on each of the two components.
   */
  public void popupMenuCreation(){
  	 popupMenu = new PopupMenu(lng("Item"));
     item = new MenuItem(lng("Delete Item"));    
     popupMenu.add(item);    
     item.addActionListener(this);    
     popupMenuListener = new MouseAdapter(){
       public void mousePressed(MouseEvent e){  
         // The right-button test catches presses on platforms where isPopupTrigger is true only on
         // release.
         if( (e.getSource().equals(spItemList) ||  e.getSource().equals(tableItemList)) && (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e))){
           viewPopup(e);  
         }
       } 
     };
     tableItemList.addMouseListener(popupMenuListener);	
     spItemList.addMouseListener(popupMenuListener);
  }
  
  /**
   * Shows the menu whenever the table has rows; the delete entry is enabled only on an item row
   * while the document's started operation is "New".
   */
  public void viewPopup(MouseEvent e){
  	if (tableItemList.getRowCount() > 0) {
  		// A press on the scroll pane's empty area is not a KTable source, so the menu appears with
  		// delete disabled.
  		if (e.getSource() instanceof KTable) {
	    	int rowIndex = ((KTable) e.getSource()).rowAtPoint(e.getPoint());  
	      if(rowIndex != -1 ){   
	      	// getColumnIndex throws IllegalArgumentException if no column has this identifier.
	      	Object itmNbr = tableItemList.getValueAt(rowIndex, tableItemList.getColumnModel().getColumnIndex(lng("Itm no.")));
		    	if (itmNbr == null) {
		    		item.setEnabled(false);
		    		// Returning here skips showing the menu for rows with no item number.
		    		return;
		    	} else {
			    	Document doc=getDocument();	    	
			    	if(doc != null){
			     		if(doc.getStartedOperation().equals("New")){
			      		item.setEnabled(true);
			    		}
			    		else{
			      		item.setEnabled(false);
			    		}
			    	}
				  	else{
				    	item.setEnabled(false);
				  	}
	      	}
	      }
	      else{
	      	item.setEnabled(false);
	      }
	  	}
    	else{
      	item.setEnabled(false);
    	}
	    // The popup is added to the table on each call so it can be shown anchored to it at the
	    // press coordinates.
	    tableItemList.add(popupMenu);         
	    popupMenu.show(tableItemList, e.getX(), e.getY());
  	}
  	else{
      // With no rows, the menu is not shown at all.
      item.setEnabled(false);
    }
  }
  
  public void actionPerformed(ActionEvent e){  
  	Object source= e.getSource();
    if(source.equals(item)){
    	// Acts on the selected row; with several rows selected, getSelectedRow gives the lowest
    	// selected index, so only that row is sent.
    	int row = tableItemList.getSelectedRow();
      if(row!=-1 ){
        int choix = KOptionPane.showConfirmDialog(DesktopMain.sharedInstance(),lng("Would you like to delete this item ?"),lng("Warning!"), KOptionPane.OK_CANCEL_OPTION, KOptionPane.QUESTION_MESSAGE);
        if (choix == KOptionPane.OK_OPTION){
          D_DetailExitNote doc=(D_DetailExitNote)getDocument();
  				// Copies all twelve model columns in dataNames order, so the handler of 2032
  				// receives the row's full cell values.
  				Object[] lineRef=new Object[12];
          TableModel model=tableItemList.getModel();
  				for (int i=0;i<12 ;i++ ){
  	    		lineRef[i] = model.getValueAt(row, i);  	    
  				}
  				// The array, not the document, is the event source here, unlike the 2031 event
  				// fired by the button.
  				doc.fire(new KernelEvent(lineRef, 2032));
        }
      }	
    }
  }
      
  public void initItemTableFacets(){
  	D_DetailExitNote doc = (D_DetailExitNote)getDocument();
      
    // Each cell facet below reads and writes this ITM sub-dataset; the cast requires ITM to be a
    // SubDataSet.
    SubDataSet itm_ = (SubDataSet)doc.ds("ITM");
    // Les subDataSet
    DataField d = new DataField("ITM",ds("ITM"));
    // Multiple selection is allowed, although the delete action uses only the lowest selected row.
    tableItemList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    //                   IDE     NBR     GRS     NBRA    GRSA     TYPE            SEL      MK1     MK2     ASSREF    ASSDAT   ITM 
    VisualFacet[] visualFacet =	{new VisualFacetJTextField(itm_, new JTextField()), //UN1
      new VisualFacetJInteger(itm_, new JTextField_()),  // CHIFFRE ENT 
      new VisualFacetJDouble (itm_, new JTextField_()),  // CHIFFRE DOUBLE
      new VisualFacetJTextField(itm_, new JTextField()), //UN1
      new VisualFacetJTextField(itm_, new JTextField()), //UN1
      new VisualFacetJTextField(itm_, new JTextField()), //UN1
      new VisualFacetJTextField(itm_, new JTextField()), //UN1
      new VisualFacetJTextField(itm_, new JTextField()), //UN1
      new VisualFacetJTextField(itm_, new JTextField()), //UN1
      new VisualFacetJTextField(itm_, new JTextField()), //UN1
      new VisualFacetJTextField(itm_, new JTextField()), //UN1
      new VisualFacetJInteger(itm_, new JTextField())};  // NBRDIF
			// Creates the twelve table columns from the headers, data names and cell facets;
			// customizeTable needs these columns to exist.
			addVisualFacet(new VisualFacetJTableSDS(d, tableItemList, columnNames, dataNames, visualFacet, true, false));
			customizeTable();
  }
  
  /**
   * Editor used for the exited package and weight cells.
   */
  public class JTextField_ extends JTextField {
    
    JTextField_() {
      super();
      
      this.addKeyListener(new KeyAdapter() { 
        public void keyPressed(KeyEvent evt) {
          
          int key = evt.getKeyCode();
          if (key == KeyEvent.VK_ENTER) {
            // Consuming the press in a key listener stops Swing from running the Enter key
            // bindings of this field and its ancestors, so Enter triggers neither the field's
            // action nor the table's Enter action.
            evt.consume();
          }
        }
      });
    }

  }

  @SuppressWarnings("rawtypes")
	public void customizeTable(){
		// tab and cm are the same column model, so setting it back on the table keeps the same
		// instance.
		TableColumnModel tab = tableItemList.getColumnModel();
		tableItemList.setGridColor(Color.LIGHT_GRAY);	
		tableItemList.getTableHeader().setReorderingAllowed(false);
		TableColumnModel cm = tableItemList.getColumnModel();
		cm.setColumnMargin(1);
		tableItemList.setColumnModel(cm);						
		//initialisation de la taille du tableau				
		for (int i=0; i<table_columns.length; i++) {
			// Each column stays resizable but cannot grow past its cap in table_columns.
			tab.getColumn(i).setResizable(true);
			tab.getColumn(i).setMaxWidth(table_columns[i]);
			// Every entry in table_align is CENTER, so every column gets the table's shared
			// default String renderer, and centring it once affects all columns using that
			// renderer.
			DefaultTableCellRenderer tcr = (DefaultTableCellRenderer) 
				tableItemList.getDefaultRenderer(table_align[i] == JLabel.CENTER ? String.class : table_align[i] == JLabel.LEFT ? Date.class : Double.class);
			if (table_align[i] == JLabel.CENTER) {
				tcr.setHorizontalAlignment(JLabel.CENTER);
				tcr.setHorizontalTextPosition(JLabel.CENTER);
			}
			tab.getColumn(i).setCellRenderer(tcr);
		}
		// Applied after the renderers are set; the constructor's font is replaced by 12-point
		// Arial.
		tableItemList.setFont(new Font("Arial", Font.PLAIN, 12));
		// Removes the child at index 0 of the table's own component list.
		tableItemList.remove(0);	
  }

  private static String lng(String mess){
    // Every label and header goes through the "un.asybrk" message set; being static, it can also
    // serve the columnNames field initializer.
    return IntlObj.createMessage("un.asybrk", mess);
  }

  transient Border border = null;
}
