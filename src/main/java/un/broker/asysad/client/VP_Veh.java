/*
 * Builds the vehicle page of a SAD document as a Swing form. Labelled fields in two rows are bound
 * to the document's VEH data set through facets, and a table shows the VEHI data set. The add and
 * clear buttons, and a right-click popup menu on the table, fire numbered KernelEvents on the
 * document. The table and its scroll pane are created lazily by getTable. getTable must run before
 * createTableFacets, because the popup listener is attached to the scroll pane.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.AbstractOperation;
import so.kernel.core.DataField;
import so.kernel.core.KernelEvent;
import so.kernel.core.VisualFacet;
import so.kernel.core.client.facets.VisualFacetJTable;
import so.swing.IconResourcer;
import so.swing.KButton;

import un.adtcommons.client.swing.KTable;
import un.adtcommons.client.swing.SubDataSetTableFacetController;
import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.C_asysad;
import un.broker.asysad.D_asysad;

public class VP_Veh extends AWVisualTemplate {
	private static final long serialVersionUID = 1L;

	/**
	 * Fields created with getKPopupBox are the four bound by addFacetChoice in initFacets; the
	 * others take text, numeric or image facets.
	 */
	private transient ElfField fld_veh_cdn = elfFieldPool.getKPopupBox();
	private transient ElfField fld_veh_chs = elfFieldPool.getElfField();
	private transient ElfField fld_veh_typ = elfFieldPool.getKPopupBox();
	private transient ElfField fld_veh_brn = elfFieldPool.getKPopupBox();
	private transient ElfField fld_veh_col = elfFieldPool.getKPopupBox();
	private transient ElfField fld_veh_yer = elfFieldPool.getElfField();
	private transient ElfField fld_veh_vin = elfFieldPool.getElfField();
	
	private transient ElfField fld_veh_org = elfFieldPool.getElfField();
	private transient ElfField fld_veh_eng = elfFieldPool.getElfField();  //engine number
	private transient ElfField fld_veh_cc = elfFieldPool.getElfField();
	private transient ElfField fld_veh_tar = elfFieldPool.getElfField();
	private transient ElfField fld_veh_age = elfFieldPool.getElfField();
	private transient ElfField fld_veh_itm = elfFieldPool.getElfField();
	private transient ElfField fld_veh_mil = elfFieldPool.getElfField();
	private transient ElfField fld_veh_pic = elfFieldPool.getElfField();
	private transient ElfField fld_veh_cod = elfFieldPool.getElfField();
	private transient ElfField fld_veh_ton = elfFieldPool.getElfField();
	private transient ElfField fld_veh_stg = elfFieldPool.getElfField();
	
	private MouseAdapter popupMenuListener;
	private JScrollPane sp;
	/**
	 * Each entry sits at the same index as its header in the columnNames array built in
	 * initFacets, so both arrays must be reordered together.
	 */
	private static final String[] DATA_NAMES = {"ITM","TAR","CHS","ENG","VIN", "STG", "TON", "CC", "MIL", "YER", "CND", "BRN","TYP", "COL", "PIC",};
	private transient KTable item_table;
	
	private transient KButton Btn_Veh = null; 

	/**
	 * Decides whether the popup item at index cpt is shown. With one row selected every item is
	 * shown. With several rows selected only index 0 is shown. With no selection the rows array is
	 * empty, so nothing is shown. For example, in New mode with three rows selected only Remove
	 * appears.
	 */
	public boolean addMenuItem(MouseEvent event, JMenuItem item,int cpt) {
		int[] rows = item_table.getSelectedRows();
		boolean add = false;
		if (rows==null)
			add=false;
		else if (rows.length == 1)
			add = true;
		else if (rows.length > 1)
			add = cpt == 0 ? true : false;
		return add;

	}

	/**
	 * In New or Retrieve operations the menu holds Remove (event 10024) at index 0 and Retrieve
	 * (event 10026) at index 1. Otherwise it holds Retrieve alone at index 0, so it also survives
	 * a multi-row selection in addMenuItem.
	 */
	private JMenuItem[] createMenuItems() {
		D_asysad doc = (D_asysad) getDocument();
		JMenuItem[] items;
		if (doc.getOperationClassName().equals("New")
				|| doc.getOperationClassName().equals("Retrieve")) {

			items = new JMenuItem[2];
			items[0] = new JMenuItem(lng("Remove"),
					IconResourcer.getIcon("img/Delete_Operation.gif"));
			items[0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getDocument().fire(
							new KernelEvent(getDocument(), 10024));
				}
			});
			items[1] = new JMenuItem(lng("Retrieve"),
					IconResourcer.getIcon("img/Icon_Edit.gif"));
			items[1].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getDocument().fire(new KernelEvent(getDocument(), 10026));
				}
			});

		} else {
			items = new JMenuItem[1];
			items[0] = new JMenuItem(lng("Retrieve"),
					IconResourcer.getIcon("img/Icon_Edit.gif"));
			items[0].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getDocument().fire(
							new KernelEvent(getDocument(), 10026));
				}
			});

		}
		return items;
	}

	/**
	 * Passes the resource key and a 925 by 925 size to the template, then runs the template's
	 * internationalised initialisation.
	 */
	public VP_Veh() {
		super("asybrk.SAD",925 , 925);
		initVisualControlsI18n();

	}

	public void initVisualControls() {
		
		// Each row puts its labels 20 pixels above the matching fields: labels at y 60 and 120,
		// fields at y 80 and 140.
		addTitleStripeAndFlag(0, 0, 1200, 25, lng("SAD") + " - " + lng("Vehicles"));
	
		//---Vehicle information row.1 settings ----
		addTitledBorder(0, 40, 875, 150 , lng("Vehicle Information"));
		
		add(20, 60, 100, 20, lng("Item"));
		add(130, 60, 100, 20, lng("Tariff"));
		add(240, 60, 100, 20, lng("Chassis"));	
		add(350, 60, 100, 20, lng("Engine"));
		add(460, 60, 100, 20, lng("VIN")); 
		add(570, 60, 50, 20, lng("Seating"));
		add(630, 60, 50, 20, lng("Ton"));
		add(690, 60, 50, 20, lng("CC"));
	
		add(20, 80, 100, 20, fld_veh_itm,lng("Item")); 
		add(130, 80, 100, 20, fld_veh_tar,lng("Tariff"));
		add(240, 80, 100, 20, fld_veh_chs,lng("Chassis"));
		add(350, 80, 100, 20, fld_veh_eng,lng("Engine")); 
		add(460, 80, 100, 20, fld_veh_vin,lng("VIN"));
		add(570, 80, 50, 20, fld_veh_stg,lng("Seating")); 
		add(630, 80, 50, 20, fld_veh_ton,lng("Ton")); 
		add(690, 80, 50, 20, fld_veh_cc,lng("CC")); 
		
		
		//---Vehicle description row.2 settings ----
		add(20, 120, 100, 20, lng("Mileage"));
		add(130, 120, 100, 20, lng("Year"));
		add(240, 120, 100, 20, lng("Condition"));
		add(350, 120, 100, 20, lng("Brand"));
		add(460, 120, 100, 20, lng("Type"));
		add(570, 120, 100, 20, lng("Colour"));
		add(680, 120, 100, 20, lng("Picture"));
		
		
		add(20, 140, 100, 20, fld_veh_mil,lng("Mileage"));
		add(130, 140, 100, 20, fld_veh_yer,lng("Year"));
		add(240, 140, 100, 20, fld_veh_cdn,lng("Condition"));
		add(350, 140, 100, 20, fld_veh_brn,lng("Brand"));
		add(460, 140, 100, 20, fld_veh_typ,lng("Type"));
		add(570, 140, 100, 20, fld_veh_col,lng("Colour"));
		add(680, 140, 100, 20, fld_veh_pic,lng("Picture"));

		// The Add/Update button fires event 10025 on the document and sits at x 20 on y 250, above
		// the table.
		add(Btn_Veh = new KButton("New",lng("Add/Update Vehicle")) {
			private static final long serialVersionUID = 1L;
			public void actionPerformed(ActionEvent e) {
				D_asysad doc = (D_asysad) VP_Veh.this.getDocument();
				doc.fire(new KernelEvent(doc, 10025));	
			}
		});
		Btn_Veh.setLocation(20, 250); 
		
		// After this line Btn_Veh holds the Cancel button, not the Add button.
		add(Btn_Veh = new KButton("Cancel", lng("Clear Vehicle")) {
			// The Clear button fires event 10027 and is placed on the same line at x 200.
			public void actionPerformed(ActionEvent e) {
				D_asysad doc = (D_asysad) VP_Veh.this.getDocument();
				doc.fire(new KernelEvent(doc, 10027));
			}
		});
		Btn_Veh.setLocation(200, 250);

		// The table's popup listener is attached in initFacets, once the listener is built.
		getTable();
	}

	public void initFacets() {
		D_asysad doc = (D_asysad) getDocument();
		// Text facets get a format string for their data element. TON and CC use numeric facets
		// with the 0.00 pattern instead.
		addFacetText(fld_veh_itm, doc.ds("VEH").de("ITM"),"N3");
		addFacetText(fld_veh_tar, doc.ds("VEH").de("TAR"),"N11");
		addFacetText(fld_veh_chs, doc.ds("VEH").de("CHS"),"UX35");
		addFacetText(fld_veh_eng, doc.ds("VEH").de("ENG"),"UX35");
		addFacetText(fld_veh_vin, doc.ds("VEH").de("VIN"),"UX35");
		
		addFacetText(fld_veh_stg, doc.ds("VEH").de("STG"),"N2");
		addFacetNumeric(fld_veh_ton, doc.ds("VEH").de("TON"),"0.00");
		addFacetNumeric(fld_veh_cc, doc.ds("VEH").de("CC"),"0.00");	
		addFacetText(fld_veh_mil, doc.ds("VEH").de("MIL"),"N6");
		addFacetText(fld_veh_yer, doc.ds("VEH").de("YER"), "N4");
		
		// Choice facets take their allowed values from the static lists in C_asysad.
		addFacetChoice(fld_veh_cdn, doc.ds("VEH").de("CND"),
				C_asysad.veh_conditions);
		addFacetChoice(fld_veh_brn, doc.ds("VEH").de("BRN"),
				C_asysad.veh_brands);
		addFacetChoice(fld_veh_typ, doc.ds("VEH").de("TYP"),
				C_asysad.veh_types);
		addFacetChoice(fld_veh_col, doc.ds("VEH").de("COL"),
				C_asysad.veh_colours);
		 	// The picture field is bound as an image facet on VEH.PIC.
		 	addFacetImage(fld_veh_pic,doc.ds("VEH").de("PIC"));
		
		String[] columnNames = { lng("Itm"), lng("Tar"),lng("Chs"), lng("Eng"), lng("Vin"), lng("Stg"), lng("Ton"), lng("CC"),lng("Mil"),
								lng("Yer"),lng("Cnd"), lng("Brn"), lng("Typ"), lng("Col"), lng("Pic")};
		
		// getTable() is evaluated as an argument before createTableFacets runs, so sp already
		// exists when the listener is added to it.
		createTableFacets(getTable(), columnNames, DATA_NAMES, "VEHI", null );
				
	}
	

	/**
	 * Tariff stays bound to VEH.TAR but cannot be edited.
	 */
	public void initRules() {
		fld_veh_tar.setEnabled(false);
	}

	@SuppressWarnings("rawtypes")
	private void createTableFacets(JTable table, String[] columnNames,
			String[] dataNames, String dataSetName, VisualFacet[] visualFacet) {

		// Rows shown by the table come from the named data set, here VEHI, through an ITEM data
		// field and the controller's column-to-data-name mapping.
		DataField dataField = new DataField("ITEM", getDocument().ds(dataSetName));
		SubDataSetTableFacetController controller = new SubDataSetTableFacetController(columnNames, dataNames, visualFacet, false, false){};
		addVisualFacet(new VisualFacetJTable(dataField,table, controller,true));
		
		// The listener is registered on both the table and its scroll pane, so a right-click on
		// empty viewport space below the rows also opens the menu. It reacts on press, to the
		// platform popup trigger or any right button.
		popupMenuListener = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getSource().equals(sp) || e.getSource().equals(item_table)) {
					if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) 
						viewPopup(e);
				}
			}
		};
		table.addMouseListener(popupMenuListener);
		sp.addMouseListener(popupMenuListener);
		AbstractOperation started_operation = ((D_asysad) getDocument()).getStartedOperation();
			if(started_operation !=null && !started_operation.equals("New")){
				if(started_operation.equals("Retrieve")){ 
				}
		   	}
		}
				
				/**
				 * Builds the table and scroll pane only once and returns the same table
				 * afterwards. Its background alpha is 0 and it is non-opaque, so the viewport
				 * colour from getBackgroundFilter shows through. The pane at y 285 sits below the
				 * buttons at y 250.
				 */
				public JTable getTable() {
					if (item_table == null) {
						item_table = new KTable(getDefaultJLabelFont(), 20, true);
						item_table.setSelectionMode(
								ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
						item_table.setBackground(new Color(255, 255, 255, 0));
						item_table.setOpaque(false);
						sp = new JScrollPane(item_table);
						sp.setLocation(10, 285);
						sp.setSize(865, 200);
						sp.getViewport().setBackground(getBackgroundFilter());
						this.add(sp);
					}
					return item_table;
				}
				/**
				 * A new menu is built on each right-click. It is shown at the click point only if
				 * addMenuItem kept at least one item, so a click with nothing selected shows
				 * nothing.
				 */
				public void viewPopup(MouseEvent e) {
					JPopupMenu popupMenu = new JPopupMenu();
					JMenuItem[] items = createMenuItems();
					for (int cpt = 0; cpt < items.length; cpt++)
						if (addMenuItem(e, items[cpt], cpt))
							popupMenu.add(items[cpt]);
					if (popupMenu.getComponentCount() > 0)
						popupMenu.show(e.getComponent(), e.getX(), e.getY());
				}
				/**
				 * Resolves a label through IntlObj from the un.asybrk message bundle. Every
				 * caption on the panel goes through this.
				 */
				public static String lng(String property) {
					return IntlObj.createMessage("un.asybrk",
							property);
				}

			}
