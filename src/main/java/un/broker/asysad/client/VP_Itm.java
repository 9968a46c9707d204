/*
 * Builds the item page of a declaration form and keeps it tied to the declaration document. The
 * constructor takes pooled fields for up to three item positions and eight declaration-level tax
 * rows. initVisualControls places them at fixed pixel coordinates. initFacets binds each one to a
 * data element of the declaration or of a connected item sub-document, and initRules disables
 * read-only fields and attaches tariff and quota rules. A configuration property, read once in the
 * constructor, fixes whether the page shows one item or three. Connected item sub-documents stay
 * sorted in subDocuments, so list index i feeds every per-item array at index i.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.interfaces.DocumentInterface;
import so.kernel.core.persistence.DesktopInputStream;
import so.kernel.core.persistence.DesktopOutputStream;
import so.swing.KBarCode;

import un.adtcommons.client.visual.AbstractAWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_AstTax;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.DS_Tax;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_ChkQuota;
import un.broker.asysad.client.rules.R_OpenTar;
import un.broker.asysad.client.rules.R_OpenTsc;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * Visual template for item data. Per-item arrays are indexed by item position, 0 to 2, and the tax
 * arrays by line, 0 to 7. An instance serves either the one-item or the three-item layout, never
 * both, because isOneItemPage is assigned only in the constructor.
 */
public class VP_Itm extends AbstractAWVisualTemplate
{
	/**
	 * Barcode bound to the declaration reference number; it is laid out and bound only on the
	 * one-item page.
	 */
	private		transient KBarCode 					Lbl_BarCode;
    /**
     * Each per-item array below holds one pooled field per item position, index 0 to 2. When
     * facets are bound, the same index selects the sub-document in subDocuments.
     */
    private 	transient ElfField[]				Ftx_31b1;                          //Mark&Numbers of Packages
	private 	transient ElfField[]				Fld_32;                            //Item number
	private 	transient ElfField[]				Fld_33a;                           //HS code
	private 	transient ElfField[]				Fld_33b;                           //HS code Nat1
	private 	transient ElfField[]				Fld_33c;                           //HS code Nat2
	private 	transient ElfField[]				Fld_33d;                           //HS code Nat3
	private 	transient ElfField[]				Fld_33e;                           //HS code Cat
	private 	transient ElfField[]				Ftx_31b2;                          //Mark&Numbers of Packages
	private 	transient ElfField[]				Fld_31e;                           //Nb Packages
	private 	transient ElfField[]				Fcx_31f;                           //Kind of Packages
	private 	transient ElfField[]				Fcx_34a;                           //Country of Origin
	private	    transient ElfField[]				Fld_34b;                           //Region of Origin
	private 	transient ElfField[]				Fld_35;                            //Gross Weight
	private 	transient ElfField[]				Fcx_36;                            //Preference
	private 	transient ElfField[]				Fcx_31g;                           //Kind of Packages
	private 	transient ElfField[]				Ftx_31c1;                          //Container ID 1
	private 	transient ElfField[]				Ftx_31c2;                          //Container ID 2
	private 	transient ElfField[]				Fcx_37a;                           //Procedure code
	private 	transient ElfField[]				Fcx_37b;                           //Procedure code
	private 	transient ElfField[]				Fld_38;                            //Net Weight
	private 	transient ElfField[]				Fld_39;                            //Quota
	private 	transient ElfField[]				Ftx_31c3;                          //Container ID 3
	private 	transient ElfField[]				Ftx_31c4;                          //Container ID 4
	private 	transient ElfField[]				Ftx_31j;                           //Goods Desc
	private 	transient ElfField[]				Ftx_31k;                           //Commercial Desc
	private 	transient ElfField[]				Fld_40;                            //B/LNo
	private 	transient ElfField[]				Fld_40s;                           //S/l
	private 	transient ElfField[]				Fcx_41a;                           //Supplimental Units Code
	private 	transient ElfField[]				Fld_41b;                           //Supplimental Units Value
	/**
	 * Label arrays such as Lbl_42, Lbl_43, Lbl_43c and Lbl_45 are bound to the item's LBL data
	 * set, so their captions come from the document rather than from lng.
	 */
	private 	transient ElfField[]				Lbl_42;                            //Price
	private 	transient ElfField[]                Lbl_43;
	private 	transient ElfField[]                Fld_42;
	private 	transient ElfField[]                Fld_43;
	private 	transient ElfField[]                Lbl_43c;
	private 	transient ElfField[]                Fld_44b;
	private 	transient ElfField[]                Fld_44b1;
	private 	transient ElfField[]                Fld_44d;
	private 	transient ElfField[]                Fld_44f;
	private 	transient ElfField[]                Fld_44g;
	private 	transient ElfField[]                Fld_44j;
	private 	transient ElfField[]				Lbl_45;
	private 	transient ElfField[]                Fld_45;
	private 	transient ElfField[]                Fld_44i;
	private 	transient ElfField[]                Fld_44k;
	private 	transient ElfField[]                Fld_44l;
	private 	transient ElfField[]                Ftx_44m;
	private 	transient ElfField[]                Fld_44n;
	private 	transient ElfField[]				Fld_46;
	private 	transient ElfField[]				Fld_47a1;
	private 	transient ElfField[]				Fld_47b1;
	private 	transient ElfField[]				Fld_47c1;
	private 	transient ElfField[]				Fld_47d1;
	private 	transient ElfField[]				Fld_47e1;
	private 	transient ElfField[]				Fld_47a2;
	private 	transient ElfField[]				Fld_47b2;
	private 	transient ElfField[]				Fld_47c2;
	private 	transient ElfField[]				Fld_47d2;
	private 	transient ElfField[]				Fld_47e2;
	private 	transient ElfField[]				Fld_47a3;
	private 	transient ElfField[]				Fld_47b3;
	private 	transient ElfField[]				Fld_47c3;
	private 	transient ElfField[]				Fld_47d3;
	private 	transient ElfField[]				Fld_47e3;
	private 	transient ElfField[]				Fld_47a4;
	private 	transient ElfField[]				Fld_47b4;
	private 	transient ElfField[]				Fld_47c4;
	private 	transient ElfField[]				Fld_47d4;
	private 	transient ElfField[]				Fld_47e4;
	private 	transient ElfField[]				Fld_47a5;
	private 	transient ElfField[]				Fld_47b5;
	private 	transient ElfField[]				Fld_47c5;
	private 	transient ElfField[]				Fld_47d5;
	private 	transient ElfField[]				Fld_47e5;
	private 	transient ElfField[]				Fld_47a6;
	private 	transient ElfField[]				Fld_47b6;
	private 	transient ElfField[]				Fld_47c6;
	private 	transient ElfField[]				Fld_47d6;
	private 	transient ElfField[]				Fld_47e6;
	private 	transient ElfField[]				Fld_47a7;
	private 	transient ElfField[]				Fld_47b7;
	private 	transient ElfField[]				Fld_47c7;
	private 	transient ElfField[]				Fld_47d7;
	private 	transient ElfField[]				Fld_47e7;
	private 	transient ElfField[]				Fld_47a8;
	private 	transient ElfField[]				Fld_47b8;
	private 	transient ElfField[]				Fld_47c8;
	private 	transient ElfField[]				Fld_47d8;
	private 	transient ElfField[]				Fld_47e8;
	private 	transient ElfField[]				Fld_47f;
	private 	transient ElfField[]				Fld_47g;
	/**
	 * VIN field and its label; setVisibleBlackBook(false) in initRules hides both at every
	 * position.
	 */
	private 	transient ElfField[]				Fld_vin;
	private 	transient JLabel[]					Lab_vin;

	// Taxes lines captured at declaration level
	private 	transient ElfField[]                fld_ItmTax;				// Item Taxes
	private 	transient ElfField[]                fld_ItmTaxMop;			// Item Tax Mode of Payment
	private 	transient ElfField[]                fld_ItmTaxAmt;			// Item Tax Amount
	/**
	 * Single field for the declaration-level items tax total, bound to AST.TOT;
	 * crosscheckCompanyInfo shows it only on the last page.
	 */
	private transient	ElfField								fld_TotItmTaxes = elfFieldPool.getElfField();	// Item/Lines Taxes Total



	/**
	 * Looks up a localized message under the un.asybrk bundle key. Every caption on the page goes
	 * through it, so keys must match the bundle text exactly, including the padded spaces in the
	 * tax captions.
	 */
	private static String lng(String s)
	{
		return IntlObj.createMessage("un.asybrk", s);
	}

	/**
	 * Header fields of the declaration. They are placed only in the three-item layout but bound in
	 * initFacets in both modes, and initRules disables every one of them.
	 */
	private transient	ElfField		Fcx_1a  = elfFieldPool.getElfField();     	//Decl. Type
	private transient	ElfField		Fld_1b  = elfFieldPool.getElfField();     	//PreDef. Procedure
	private transient	ElfField		Fld_3a  = elfFieldPool.getElfField();     	//Form Number
	private transient	ElfField		Fld_3b  = elfFieldPool.getElfField();     	//Form Number Total
	private transient	ElfField		Fcx_Aa  = elfFieldPool.getElfField();     	//Customs office code
	private transient	ElfField		Fcx_Ab  = elfFieldPool.getElfField();     	//Customs office name
	private transient	ElfField		Lbl_Aa  = elfFieldPool.getElfField();     	//Customs clearance label
	private transient	ElfField		Fld_Ad  = elfFieldPool.getElfField();     	//Registration Serial
	private transient	ElfField		Fld_Ae  = elfFieldPool.getElfField();     	//Registration Number
	private transient	ElfField		Fld_Af  = elfFieldPool.getElfField();     	//Registration Date
    /**
     * Header caption. crosscheckCompanyInfo switches its text between the exporter, consignee and
     * default wording according to the flow code.
     */
    private	transient	JLabel 			lbl_Cmp   = new JLabel();
    /**
     * Computed once when the class loads, so this default caption keeps the language that was
     * active then, even after languageChanged.
     */
    private static String defaultCmpLabel = lng("Exporter/Consignee - name & address"); //default component label
    private	transient	ElfField		Ftx_2b  = elfFieldPool.getElfField();  		//Export/Import Details
	/**
	 * Item sub-documents connected to this view, kept sorted by itemComparator. Position i feeds
	 * the field arrays at index i. The list is saved and restored with the desktop.
	 */
	private transient	List<KNumberedSubDocument> subDocuments = null;
	/**
	 * Comparator applied to subDocuments on every connect.
	 */
	private transient	ItemComparator itemComparator = new ItemComparator();
	/**
	 * True when the property .AW.DecStd.3ItemsPerPage is anything but Y (case-insensitive). An
	 * absent property also gives true, since equalsIgnoreCase returns false for null.
	 */
	private		boolean 				isOneItemPage = false;
	private 	JMenuItem 				men_itm_add,  men_itm_ins, men_itm_del;

	/**
	 * Chooses the template pair from the same configuration property that sets isOneItemPage, so
	 * the two agree. Y selects the ITM3 templates and three-item mode; any other value selects the
	 * ITM templates and one-item mode. It then draws every field from elfFieldPool and finally
	 * runs the inherited i18n initialization.
	 */
	public VP_Itm()
    {
        // Template names and the 900 by 480 size go to the inherited constructor; the ITM3 pair is
        // used only when the property equals Y.
        super("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage")) ?
        	new String[]{"asybrk.SAD.ITM3", "asybrk.SAD.ITM3.PAI"} : new String[]{"asybrk.SAD.ITM", "asybrk.SAD.ITM.PAI"}, 900, 480, false, null, null);
        // The property is read a second time here. Both reads must see the same value, or the
        // chosen template and the layout mode disagree.
        this.isOneItemPage = !"Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
        // Sets only the capacity. The list starts empty, and connectNewDocument fills it.
        this.subDocuments = new ArrayList<KNumberedSubDocument>(DS_Itm.getNbrOfItemsInPage());
		Lbl_BarCode 	= new KBarCode();
		// Each array gets three slots, one per item position, whatever the page mode. The one-item
		// layout uses only index 0.
		for (int fld = 0; fld < 3; fld++)
		{
			Ftx_31b1 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_32  	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_33a 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_33b 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_33c 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_33d 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_33e 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Ftx_31b2 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_31e 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fcx_31f 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fcx_34a 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_34b 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_35  	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fcx_36  	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fcx_31g 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Ftx_31c1 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Ftx_31c2 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fcx_37a 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fcx_37b 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_38  	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_39  	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Ftx_31c3 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Ftx_31c4 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Ftx_31j 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Ftx_31k 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_40  	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_40s 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fcx_41a 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_41b 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Lbl_42  	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Lbl_43 		= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_42  	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_43  	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Lbl_43c 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_44b 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_44b1 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_44d 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_44f 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_44g 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_44j 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Lbl_45 		= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_45 		= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_44i 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_44k 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_44l 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Ftx_44m 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_44n 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_46 		= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47a1 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47b1 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47c1 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47d1 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47e1 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };

			Fld_47a2 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47b2 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47c2 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47d2 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47e2 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47a3 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47b3 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47c3 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47d3 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47e3 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47a4 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47b4 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47c4 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47d4 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47e4 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47a5 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47b5 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47c5 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47d5 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47e5 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47a6 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47b6 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47c6 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47d6 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47e6 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47a7 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47b7 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47c7 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47d7 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47e7 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47a8 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47b8 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47c8 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47d8 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47e8 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField()};
			Fld_47f 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_47g 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Fld_vin 	= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
			Lab_vin 	= new JLabel[]{new JLabel(), new JLabel(), new JLabel() };
		}


		// Eight slots for the declaration-level item tax lines. They match the eight AST.ITX lines
		// bound in initFacets and the eight footer rows laid out in initVisualControls.
		fld_ItmTax = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField() , elfFieldPool.getElfField(), elfFieldPool.getElfField(),
				elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
		fld_ItmTaxMop= new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField() , elfFieldPool.getElfField(), elfFieldPool.getElfField(),
				elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
		fld_ItmTaxAmt = new ElfField[]{elfFieldPool.getElfField(), elfFieldPool.getElfField() , elfFieldPool.getElfField(), elfFieldPool.getElfField(),
				elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField(), elfFieldPool.getElfField() };
	    // Called last, so every field array is already filled when the inherited initialization
	    // runs.
	    initVisualControlsI18n();
    }

    /**
     * Records the sub-document and re-sorts the list before the inherited connect. Index count in
     * initFacets and initRules therefore picks items in comparator order, not connection order.
     * The cast fails for a sub-document that is not a KNumberedSubDocument.
     */
    public void connectNewDocument(DocumentInterface subDoc)
    {
       	subDocuments.add((KNumberedSubDocument) subDoc);
       	Collections.sort(subDocuments, itemComparator);
       	super.connectNewDocument(subDoc);
    }

    public void crosscheckCompanyInfo()
    {
 	    Document dhAsysad = getDocument();
   		DataSet cmp = getDocument().ds("CMP");
		String flow =  dhAsysad.ds("PTY").de("FLW").getContentString();
		boolean isSadExport = "E".equals(flow);
		DataSet entity = isSadExport ? dhAsysad.ds("CMP").ds("EXP") : dhAsysad.ds("CMP").ds("CON");
		cmp.de("NAM").tryToSetContent(entity.de("NAM").getContent());
		lbl_Cmp.setText(isSadExport ? lng("Exporter - name & address").intern() : "I".equals(flow) ? lng("Consignee - name & address").intern() : defaultCmpLabel);

	    // Last page means the visible page number equals the tabbed pane's page count; the tax
	    // rows follow this flag.
	    boolean isLastPage = getVisiblePageNumber() == getVisualForm().countPagesAtTabbedPane();
   		// Eight matches the size of the three declaration-level tax arrays.
   		for(int i = 0; i < 8; i++)
	    {
			fld_ItmTax[i].setVisible(isLastPage);
			fld_ItmTaxMop[i].setVisible(isLastPage);
			fld_ItmTaxAmt[i].setVisible(isLastPage);
	    }

		fld_TotItmTaxes.setVisible(isLastPage);
	}

	/**
	 * Disconnects every connected document one at a time. Each call goes through
	 * disconnectSubDocument, so the entry also leaves subDocuments.
	 */
	public void disconnectAllSubDocuments()
	{
    	Enumeration<?> enumer = getConnectedDocumentsIter();
 		while(enumer.hasMoreElements())
	   	disconnectSubDocument((DocumentInterface)enumer.nextElement());
	}

    /**
     * Synchronized, so two disconnects on this view run one at a time. The inherited disconnect
     * runs first, then the sub-document is dropped from subDocuments. Removing a document that is
     * not in the list leaves the list unchanged.
     */
    public synchronized void disconnectSubDocument(DocumentInterface subDoc)
    {
       	super.disconnectSubDocument(subDoc);
 	    subDocuments.remove(subDoc);
    }

    /**
     * Binds every field to its data element with a format or lookup key. The language comes from
     * the visual document's locale, or from the component locale when that is null.
     * sadUtil.getLngIndexes turns it into an Integer (indexes[0]) that is added to table column
     * numbers and a String suffix (indexes[1]) appended to lookup keys. Header facets are bound
     * once, item facets once per position, then the eight declaration-level tax lines.
     * subDocuments must hold at least as many entries as the positions bound.
     */
    public void initFacets()
    {
       	super.initFacets();
       	D_asysad sad = (D_asysad)getDocument();
       	VD_asysad vd = (VD_asysad)getVisualDocument();
       	TimeZone tz = (TimeZone)sad.ds("PTY").de("TMZ").getContent();
       	if(tz == null) tz = TimeZone.getTimeZone("GMT+0");
		// languageChanged sets vd.locale, so after a language switch the new language selects the
		// lookup columns.
		String lng = vd.locale == null ? getLocale().getLanguage() : vd.locale;
		Object[] indexes = sadUtil.getLngIndexes(sad, lng);

		// Label facet; its text comes from LBL.CUO.CLR in the document.
		addFacetLabel(Lbl_Aa, sad.ds("LBL").ds("CUO").de("CLR"));
       	DataSet frm  = sad.ds("PTY").ds("FRM");
		addFacetText(Fld_3a,frm.de("NBR"), "N3");                                             //Form Nb
      	addFacetNumericPositive(Fld_3b,frm.de("TOT"),"Forms_Nbr");                          //Form Nb Total

      	DataSet cuo = sad.ds("IDE").ds("CUO");
		addFacetText(Fcx_Aa,cuo.de("COD"),"OffCod");
		addFacetText(Fcx_Ab,cuo.de("NAM"),"X35");

		DataSet sadTyp = sad.ds("IDE").ds("TYP");        			   					//Declaration Type
		addFacetText(Fcx_1a,sadTyp.de("SAD"),"X2");                                     //Declaration Type
		addFacetText(Fld_1b,sadTyp.de("PRC"),"N1");
		DataSet reg  = sad.ds("IDE").ds("REG");
		addFacetText(Fld_Ad,reg.de("SER"),   "U1");                                     //Registration Serial
		addFacetText(Fld_Ae,reg.de("NBR"),   "N11");                                    //Registration Number
		addFacetDate(Fld_Af,reg.de("DAT"),   "Date");                                   //Registration Date
		// Ftx_2b shows CMP.NAM, the value that crosscheckCompanyInfo copies from the exporter or
		// consignee.
		addFacetMemo(Ftx_2b, sad.ds("CMP").de("NAM"), "X179*5*35");

		KNumberedSubDataSet items = (KNumberedSubDataSet)sad.ds("ITM");

		// Only the one-item page carries the barcode, which is bound to the declaration reference
		// number.
		if (isOneItemPage)
			addFacet(Lbl_BarCode,sad.ds("DEC").ds("REF").de("NBR"));

  		// One position on the one-item page; otherwise DS_Itm.getNbrOfItemsInPage() positions,
  		// each of which needs a connected sub-document.
  		int max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();
       	for(int count=0; count<max; count++)
       	{
 			DataSet itm = null;

 			// On the one-item page, position 0 binds the data set attached to this view. In the
 			// three-item layout it takes the first sorted sub-document, like the other positions.
 			if (count == 0)
       		{
	   			itm = isOneItemPage ? getAttachedDataSet() : subDocuments.get(count);
       		}
       		else
       			itm = subDocuments.get(count);

		 	// indexes[0] shifts the name column of the package table. With index 2, column 3+2=5
		 	// is read. indexes[1] is appended to lookup keys, for example PCK_NAM followed by the
		 	// suffix.
		 	int index = ((Integer)indexes[0]).intValue();
		 	String index_ = (String)indexes[1];
	        // Package, tariff, goods, link, licence, text and tax data sets are all taken from
	        // itm, so each position reads only its own item.
	        DataSet pck = itm.ds("PCK");
	        addFacetNumeric(Fld_32[count],itm.de("RNK"),"Itm_Nbr");                                 //Item Number
	        DataSet mrk = pck.ds("MRK");
	        addFacetMemo(Ftx_31b1[count],mrk.de("MK1"),"X354*10*35");                             	//Marks & Numbers1
	        addFacetNumeric(Fld_31e[count],pck.de("NBR"),"Pack_Nbr");                               //Packages Number
	        DataSet typ = pck.ds("TYP");
			// Code and name of the package kind use the same table: column 0 for the code and
			// column 3+index for the localized name.
			addFacetHistorize(Fcx_31f[count],typ.de("COD"), DHMMapManager.htI18n(sad,"UN_PKG_TAB",0),"PCK_CODNAM"+index_);                                //Packages Type
			addFacetHistorize(Fcx_31g[count],typ.de("NAM"), DHMMapManager.htI18n(sad,"UN_PKG_TAB",3+index),"PCK_NAM"+index_);

	        DataSet tar = itm.ds("TAR");
	        DataSet hsc = tar.ds("HSC");
			addFacetText(Fld_33a[count],hsc.de("NB1"), "HS_Code");                                  //HS Code
	        addFacetText(Fld_33b[count],hsc.de("NB2"),"N3");                                        //HS NAT Code 1
	        addFacetText(Fld_33c[count],hsc.de("NB3"),"N4");                                        //HS NAT Code 2
	        addFacetText(Fld_33d[count],hsc.de("NB4"),"N4");                                        //HS NAT Code 3
	        addFacetText(Fld_33e[count],hsc.de("NB5"),"X17");                                        //HS CAT Code
	        DataSet gds = itm.ds("GDS");
	        DataSet org = gds.ds("ORG");
	        DataSet ctn = gds.ds("CTN");
	        // Lookup keys for countries, preferences, packages, procedures and warehouses take the
	        // language suffix. The valuation method and CP4_CP3 keys do not.
	        addFacetHistorize(Fcx_34a[count],org.de("CTY"), DHMMapManager.htI18n(sad, "UN_CTY_TAB", 0),"CTY_CODNAM"+index_);                                   //Country of Origin
	        addFacetText(Fld_34b[count],org.de("CRG"),"UN2");                                       //Region of Origin
	        // Gross and net weight both come from the item's VIT.WGT data set.
	        DataSet wgt = itm.ds("VIT").ds("WGT");
	        addFacetNumeric(Fld_35[count],wgt.de("GRS"),"WGT");                                     //Gross Weight
			addFacetHistorize(Fcx_36[count],tar.de("PRF"), DHMMapManager.htI18n(sad, "UN_PRF_TAB", 0),"PRF_CODNAM"+index_);                       //Preference
 			DataSet prc = tar.ds("PRC");
 			// When the UN_CP4_TAB table exists, the extended procedure code is offered restricted
 			// by the declaration's general procedure code; otherwise an unrestricted lookup is
 			// used. The national code below is restricted by the extended code when UN_CP4_CP3
 			// exists, which chains the two choices.
 			if(DHMMapManager.htI18n(sad, "UN_CP4_TAB") != null) addFacetHistorizeRestricted(Fcx_37a[count],prc.de("EXT"), DHMMapManager.htI18n(sad, "UN_CP4_TAB", 0),"CP4_CODNAM"+index_, sad.ds("IDE").ds("TYP").de("PRC"));                                   //Procedure Code
 			else     addFacetHistorize(Fcx_37a[count],prc.de("EXT"), DHMMapManager.htI18n(sad, "UN_CP4_TAB", 0),"CP4_CODNAM"+index_); 
			if(DHMMapManager.htI18n(sad, "UN_CP4_CP3") != null) 	addFacetHistorizeRestricted(Fcx_37b[count],prc.de("NAT"), DHMMapManager.htI18n(sad, "UN_CP4_CP3", 1),"CP4_CP3NAM", prc.de("EXT"));                                   //Procedure Code
 			else     addFacetHistorize(Fcx_37b[count],prc.de("NAT"), DHMMapManager.htI18n(sad, "UN_CP4_CP3", 1),"CP4_CP3NAM");
			addFacetNumeric(Fld_38[count],wgt.de("NET"),"NETMASS");                                    //Net Weight
	        addFacetText(Fld_39[count],tar.ds("QTA").de("COD"),"X17");                         //Quota
	        addFacetText(Ftx_31c1[count],ctn.de("CT1"),"X17");                                 //Conteneur1
	        addFacetText(Ftx_31c2[count],ctn.de("CT2"),"X17");                                 //Conteneur2
	        addFacetText(Ftx_31c3[count],ctn.de("CT3"),"X17");                                 //Conteneur3
	        addFacetText(Ftx_31c4[count],ctn.de("CT4"),"X17");                                 //Conteneur4
	        addFacetMemo(Ftx_31j [count],gds.de("DSC"),"X90*2*44");                                //Goods Description
	        addFacetText(Ftx_31k [count],gds.de("DS3"),"UX44");                                //Commercial Description
			DataSet lnk = itm.ds("LNK");                                   						//AWB/BL Codes
			addFacetText(Fld_40[count],lnk.de("TPT"),"UX26");                                           //B/L Code
			addFacetText(Fld_40s[count],lnk.de("SLN"),"X4");                                       //S/L Code


	       	KNumberedSubDataSet sds_sup = (KNumberedSubDataSet)tar.ds("SUP");              //Supplementary Units
	       	un.broker.asysad.DS_Sup sup = null;
	       	// Lookup definition for the units table. By default it lists one description column
	       	// with the language suffix; for example, suffix 2 gives UOM_COD [UN3] * 20; UOM_DSC2
	       	// 250. Suffixes 4 and 5 instead list two and three description columns.
	       	String uom_lookup1 = "UOM_COD [UN3] * 20; UOM_DSC" + index_ + " 250";
	       	if("4".equals(index_)) uom_lookup1 = "UOM_COD [UN3] * 20; UOM_DSC 250; UOM_DSC2 250";
	       	if("5".equals(index_)) uom_lookup1 = "UOM_COD [UN3] * 20; UOM_DSC 250; UOM_DSC2 250; UOM_DSC3 250";
	       	// Only the first supplementary unit line is bound to the page.
	       	sup = (DS_Sup)sds_sup.at(1);
 			addFacetHistorize(Fcx_41a[count],sup.de("COD"), DHMMapManager.htI18n(sad, "UN_UOM_TAB", 0), uom_lookup1);     //Supplimental Units Code
 			addFacetNumeric(Fld_41b[count],sup.de("QTY"),"SUP");                               //Supplimental Units Value

			// Price caption and value; Lbl_42 reads its caption from the item's LBL.PRI.
			addFacetLabel(Lbl_42[count],itm.ds("LBL").de("PRI"));
        	addFacetNumeric(Fld_42[count],tar.de("PRI"),"NMU"); ;                              //Price

	        addFacetLabel(Lbl_43c[count],itm.ds("LBL").de("VMC"));
	        addFacetLabel(Lbl_43[count],itm.ds("LBL").de("VTM"));
	        addFacetHistorize(Fld_43[count],tar.de("VTM"), DHMMapManager.htI18n(sad, "UN_VAM_TAB", 0),"VAM_CODNAM");                           //Valuation Method
	        DataSet lic = itm.ds("LIC");
	        addFacetText(Fld_44b[count],lic.de("COD"),"UN17");                                  //Licence Code
	        addFacetText(Fld_44b1[count],lic.de("YER"),"UN4");                                  //Year
	        DataSet amt = lic.ds("AMT");
	        addFacetNumeric(Fld_44d[count],amt.de("VAL"),"NMU");                                   //Licence Amount Value
	        addFacetNumeric(Fld_44f[count],amt.de("QTY"),"NMU");                                   //Licence Quantity Value
			addFacetText(Fld_44g[count],tar.de("VDT"),"X56");                                   //Value Details
			addFacetText(Fld_44i[count],tar.de("ATT"),"X56");                                   //Attached Document Codes.
			lnk = itm.ds("LNK");                                   								//Previous Document Codes
			DataSet prv = lnk.ds("PRV");                                   		                //Previous Document
			addFacetText(Fld_44k[count],prv.de("DOC"), "X35");                                      //Previous Document Reference
			addFacetHistorize(Fld_44l[count],prv.de("WHS"), DHMMapManager.htI18n(sad, "UN_WHS_TAB", 0),"WHS_CODNAM"+index_);                     //Additional Warehouse
	        DataSet txt = itm.ds("TXT");
			addFacetText(Ftx_44m[count],txt.de("FRE"), "X35");                                      //Free Text
			addFacetText(Fld_44n[count],txt.de("RSV"), "X20");                                      //Reserved

			addFacetText(Fld_44j[count],tar.de("AIC"),"UN3");                                   //A.I. Code
			addFacetLabel(Lbl_45[count],itm.ds("LBL").de("ADJ"));
			// Rate of adjustment and statistical value both live in the item's VIT data set, next
			// to the weights.
			addFacetNumeric(Fld_45[count],itm.ds("VIT").de("ADJ"),"ADJRAT");                                  //Rate of Adjustment
			addFacetNumeric(Fld_46[count],itm.ds("VIT").de("STV"),"NMU");                     //Statistical Value

			// The VIN is bound even though initRules hides its field by default.
			addFacetText(Fld_vin[count],itm.ds("BLK").de("VIN"),"UN11");                   //Vin

        	// The eight tax lines are fetched by rank, 1 to 8. The first fetch uses at(1); if it
        	// throws, checkAll sends every later rank down the same fallback path. A rank past the
        	// current count adds a line and takes it, and a rank within the count reads the child
        	// at rnk-1 of the first data set. Example: with 3 lines and a failing at(1), ranks 1
        	// to 3 are read as children and ranks 4 to 8 are each created.
        	DataSet tax = itm.ds("TAX");                                   		                    //Calculation of Taxes Section
	       	KNumberedSubDataSet sds_tax = (KNumberedSubDataSet)tax.ds("LIN");              //Table of Duties and Taxes
	       	un.broker.asysad.DS_Tax lin = null;
	       	boolean checkAll = false;
	       	int rnk = 1;
			try{
				lin = (un.broker.asysad.DS_Tax)sds_tax.at(rnk);
			}catch(Exception e){
				// Fallback for rank 1. The same two-way choice repeats for ranks 2 to 8 whenever
				// checkAll is set.
				if (rnk > sds_tax.countDocuments())
				{
					sds_tax.addDocument();
					lin = (DS_Tax)sds_tax.getDocument(rnk);
				}
				else
					lin = (un.broker.asysad.DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk-1);
				checkAll = true;
			}
			// rnk advances after each fetch, so each of the eight blocks below works on the next
			// rank.
			rnk++;
	       	addFacetText(Fld_47a1[count],lin.de("COD"),"UN3");                                 //Tax Code
	       	addFacetNumeric(Fld_47b1[count],lin.de("BSE"),"Taxes");                            //Taxation Base
	       	addFacetNumeric(Fld_47c1[count],lin.de("RAT"),"Taxes");                            //Rate
	       	addFacetNumeric(Fld_47d1[count],lin.de("AMT"),"NMU");                              //Calculated Amount
	       	addFacetText(Fld_47e1[count],lin.de("MOP"),"UN1");

	       	if (checkAll)
	       	{
				// Same choice as the rank-1 fallback: create a line when rnk exceeds the count,
				// otherwise read the child at rnk-1.
				if (rnk > sds_tax.countDocuments())
				{
					sds_tax.addDocument();
					lin = (DS_Tax)sds_tax.getDocument(rnk);
				}
				else
					lin = (un.broker.asysad.DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk-1);
	       	}
	       	else
	       		lin = (un.broker.asysad.DS_Tax)sds_tax.at(rnk);

	       	rnk++;
		   	addFacetText(Fld_47a2[count],lin.de("COD"),"UN3");                                 //Tax Code
		   	addFacetNumeric(Fld_47b2[count],lin.de("BSE"),"Taxes");                            //Taxation Base
		   	addFacetNumeric(Fld_47c2[count],lin.de("RAT"),"Taxes");                            //Rate
		   	addFacetNumeric(Fld_47d2[count],lin.de("AMT"),"NMU");                              //Calculated Amount
		   	addFacetText(Fld_47e2[count],lin.de("MOP"),"UN1");

	       	if (checkAll)
	       	{
				if (rnk > sds_tax.countDocuments())
				{
					sds_tax.addDocument();
					lin = (DS_Tax)sds_tax.getDocument(rnk);
				}
				else
					lin = (un.broker.asysad.DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk-1);
	       	}
	       	else
	       		lin = (un.broker.asysad.DS_Tax)sds_tax.at(rnk);

	       	rnk++;
		   	addFacetText(Fld_47a3[count],lin.de("COD"),"UN3");                                 //Tax Code
		   	addFacetNumeric(Fld_47b3[count],lin.de("BSE"),"Taxes");                            //Taxation Base
		   	addFacetNumeric(Fld_47c3[count],lin.de("RAT"),"Taxes");                            //Rate
		   	addFacetNumeric(Fld_47d3[count],lin.de("AMT"),"NMU");                              //Calculated Amount
		   	addFacetText(Fld_47e3[count],lin.de("MOP"),"UN1");

	       	if (checkAll)
	       	{
				if (rnk > sds_tax.countDocuments())
				{
					sds_tax.addDocument();
					lin = (DS_Tax)sds_tax.getDocument(rnk);
				}
				else
					lin = (un.broker.asysad.DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk-1);
	       	}
	       	else
	       		lin = (un.broker.asysad.DS_Tax)sds_tax.at(rnk);

	       	rnk++;
		   	addFacetText(Fld_47a4[count],lin.de("COD"),"UN3");                                 //Tax Code
		   	addFacetNumeric(Fld_47b4[count],lin.de("BSE"),"Taxes");                            //Taxation Base
		   	addFacetNumeric(Fld_47c4[count],lin.de("RAT"),"Taxes");                            //Rate
		   	addFacetNumeric(Fld_47d4[count],lin.de("AMT"),"NMU");                              //Calculated Amount
		   	addFacetText(Fld_47e4[count],lin.de("MOP"),"UN1");

	       	if (checkAll)
	       	{
				if (rnk > sds_tax.countDocuments())
				{
					sds_tax.addDocument();
					lin = (DS_Tax)sds_tax.getDocument(rnk);
				}
				else
					lin = (un.broker.asysad.DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk-1);
	       	}
	       	else
	       		lin = (un.broker.asysad.DS_Tax)sds_tax.at(rnk);

	       	rnk++;
		   	addFacetText(Fld_47a5[count],lin.de("COD"),"UN3");                                 //Tax Code
		   	addFacetNumeric(Fld_47b5[count],lin.de("BSE"),"Taxes");                            //Taxation Base
		   	addFacetNumeric(Fld_47c5[count],lin.de("RAT"),"Taxes");                            //Rate
		   	addFacetNumeric(Fld_47d5[count],lin.de("AMT"),"NMU");                              //Calculated Amount
		   	addFacetText(Fld_47e5[count],lin.de("MOP"),"UN1");

	       	if (checkAll)
	       	{
				if (rnk > sds_tax.countDocuments())
				{
					sds_tax.addDocument();
					lin = (DS_Tax)sds_tax.getDocument(rnk);
				}
				else
					lin = (un.broker.asysad.DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk-1);
	       	}
	       	else
	       		lin = (un.broker.asysad.DS_Tax)sds_tax.at(rnk);

	       	rnk++;
		   	addFacetText(Fld_47a6[count],lin.de("COD"),"UN3");                                 //Tax Code
		   	addFacetNumeric(Fld_47b6[count],lin.de("BSE"),"Taxes");                            //Taxation Base
		   	addFacetNumeric(Fld_47c6[count],lin.de("RAT"),"Taxes");                            //Rate
		   	addFacetNumeric(Fld_47d6[count],lin.de("AMT"),"NMU");                              //Calculated Amount
		   	addFacetText(Fld_47e6[count],lin.de("MOP"),"UN1");


	       	if (checkAll)
	       	{
				if (rnk > sds_tax.countDocuments())
				{
					sds_tax.addDocument();
					lin = (DS_Tax)sds_tax.getDocument(rnk);
				}
				else
					lin = (un.broker.asysad.DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk-1);
	       	}
	       	else
	       		lin = (un.broker.asysad.DS_Tax)sds_tax.at(rnk);

	       	rnk++;
		   	addFacetText(Fld_47a7[count],lin.de("COD"),"UN3");                                 //Tax Code
		   	addFacetNumeric(Fld_47b7[count],lin.de("BSE"),"Taxes");                            //Taxation Base
		   	addFacetNumeric(Fld_47c7[count],lin.de("RAT"),"Taxes");                            //Rate
		   	addFacetNumeric(Fld_47d7[count],lin.de("AMT"),"NMU");                              //Calculated Amount
		   	addFacetText(Fld_47e7[count],lin.de("MOP"),"UN1");

	       	if (checkAll)
	       	{
				if (rnk > sds_tax.countDocuments())
				{
					sds_tax.addDocument();
					lin = (DS_Tax)sds_tax.getDocument(rnk);
				}
				else
					lin = (un.broker.asysad.DS_Tax)sds_tax.getDataSetAt(0).getDataSetAt(rnk-1);
	       	}
	       	else
	       		lin = (un.broker.asysad.DS_Tax)sds_tax.at(rnk);

	       	// Rank 8 is the last line shown; the page binds no LIN lines beyond eight.
	       	rnk++;
		   	addFacetText(Fld_47a8[count],lin.de("COD"),"UN3");                                 //Tax Code
		   	addFacetNumeric(Fld_47b8[count],lin.de("BSE"),"Taxes");                            //Taxation Base
		   	addFacetNumeric(Fld_47c8[count],lin.de("RAT"),"Taxes");                            //Rate
		   	addFacetNumeric(Fld_47d8[count],lin.de("AMT"),"NMU");                              //Calculated Amount
		   	addFacetText(Fld_47e8[count],lin.de("MOP"),"UN1");


		   	// The item total and its payment mode come from the TAX data set itself, not from the
		   	// lines.
		   	addFacetNumeric(Fld_47f[count],tax.de("AMT"),"NMU");                                //Total item Amount
		   	addFacetText(Fld_47g[count],tax.de("MOP"),"UN1");                                   //Mode of Payment

        }

		// Item Taxes Section Starts
        KNumberedSubDataSet sds_tax = (KNumberedSubDataSet)sad.ds("AST").ds("ITX");
        un.broker.asysad.DS_AstTax lin2 = null;
		for(int line = 1; line <= 8; line++)
		{
			lin2 =  (un.broker.asysad.DS_AstTax)sds_tax.at(line);
			addFacetText(fld_ItmTax[line-1], lin2.de("COD"), "UN3");
			addFacetNumericPositive(fld_ItmTaxAmt[line-1],lin2.de("AMT"),"NMU");
			addFacetText(fld_ItmTaxMop[line-1],lin2.de("MOP"),"UN1");

		}

		// Bound once, outside the item loop, like the eight lines above.
		addFacetNumericPositive(fld_TotItmTaxes,sad.ds("AST").de("TOT"),"NMU");
		// Item Taxes Section Ends
	}

	/**
	 * For each position, disables the supplementary unit code and item number fields. It attaches
	 * R_OpenTar to the HS code and R_OpenTsc to the category code, both on event code 130,
	 * R_ChkQuota to the quota code on data verification, and hides the four container fields.
	 * Afterwards it disables the declaration-level tax rows and every header field. Positions come
	 * from subDocuments even on the one-item page, so at least one sub-document must be connected.
	 */
	public void initRules()
	{
		KNumberedSubDataSet items = (KNumberedSubDataSet)getDocument().ds("ITM");

		int max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();
		for (int count=0; count<max; count++)
		{
			// Unlike initFacets, position 0 here always comes from subDocuments, never from the
			// attached data set.
			DataSet itm = subDocuments.get(count);
			Fcx_41a[count].setEnabled(false);
			Fld_32[count].setEnabled(false);

		//Activate Tariff ctrl
 	        addRule(itm.ds("TAR").ds("HSC"). de("NB1"), new R_OpenTar(itm), 130);
 	        // Called on every pass; each call hides the VIN label and field at all positions, not
 	        // only the current one.
 	        setVisibleBlackBook(false);

 	        // R_ChkQuota receives the whole declaration and its visual document, not just the
 	        // item.
 	        addRule(itm.ds("TAR").ds("QTA").de("COD"), new R_ChkQuota((D_asysad)getDocument(), (VD_asysad)getVisualDocument()), KernelEventConstants.DATA_VERIFY);
		    // Container number fields are bound in initFacets but hidden here at every position.
		    Ftx_31c1[count].setVisible(false);
		    Ftx_31c2[count].setVisible(false);
		    Ftx_31c3[count].setVisible(false);
		    Ftx_31c4[count].setVisible(false);

        	addRule(itm.ds("TAR").ds("HSC"). de("NB5"), new R_OpenTsc(itm), 130);
		}

		// Declaration-level tax rows are display-only. crosscheckCompanyInfo also hides them on
		// every page but the last.
		for(int i = 0; i < 8; i++)
		{
			fld_ItmTax[i].setEnabled(false);
			fld_ItmTaxMop[i].setEnabled(false);
			fld_ItmTaxAmt[i].setEnabled(false);
		}

		// Header fields are read-only on this page; their values come from the declaration.
		Fld_Ad.setEnabled(false);
		Fld_Ae.setEnabled(false);
		Fld_Af.setEnabled(false);
		Fcx_1a.setEnabled(false);
		Fld_1b.setEnabled(false);
		Fld_3a.setEnabled(false);
		Fld_3b.setEnabled(false);
		Fcx_Aa.setEnabled(false);
		Fcx_Ab.setEnabled(false);

		Ftx_2b.setEnabled(false);
    }

    /**
     * In three-item mode only, lays out the header, the company block and the declaration-level
     * item tax footer. It then places the per-item blocks 280 pixels apart: position 0 at offset
     * 0, 1 at 280 and 2 at 560, before the helper adds 78.
     */
    public void initVisualControls()
    {
        //===========Head Section ==================
        if ( !isOneItemPage)
        {
		    // Header coordinates are absolute; none depend on item position.
		    add(654,   0, 260, 24,  Lbl_Aa);

			add(654,   27, 70, 18,	Fcx_Aa,lng("Customs clearance office - code"));

			add(508,  48, 40, 18,  	Fcx_1a,lng("Type of Declaration"));                     //Decl.Type
			add(535,  64, 30, 18,  	lng("C"));                                              //Decl.Type
			add(554,  48, 20, 18,  	Fld_1b,   lng("Declaration General Procedure code"));   //PreDef Procedure
			add(654,  48, 273, 18,	Fcx_Ab,lng("Customs clearance office - name"));

			add(510,  23, 140, 20,	lng("1             DECLARATION"));
			add(508,  83, 70, 18,  	lng("3 Forms"));                                        //Form No.
			add(510, 102, 20, 18,  	Fld_3a,    lng("Number of the Form"));                               		//Form No.
			add(549, 102, 20, 18,  	Fld_3b,    lng("Total number of Forms"));                              		//Total form No.
			add(587,  93, 15, 18,  	"1");
			add(624,  93, 15, 18,  	"6");
			add(654,  68, 260, 18,	lng("Customs Reference"));
			add(654,  83, 15, 18,  	Fld_Ad,lng("Registration - serial number"));                            //Ref.Serial
			add(675,  83, 120, 18, 	Fld_Ae, lng("Registration - number"));                                            //Ref.Number
			add(803,  83, 124, 18, 	Fld_Af, lng("Registration - date"));                                      	   //Ref.Date

			// The caption starts with the default text; crosscheckCompanyInfo later replaces it
			// according to the flow.
			lbl_Cmp.setText(defaultCmpLabel.intern());
			add( 82,  40, 250, 20, lbl_Cmp, lng("Exporter/Consignee - name & address").intern());
			add(100,  60, 396, 62, Ftx_2b, lng("Exporter/Consignee - name & address").intern());

			add(508, 1167,  37, 18,  lng("Type"));
			add(555, 1167, 105, 18, lng("Amount"));
			add(675, 1167,  23, 18,  lng("MP"));

			add(715, 1195,  20, 20,  lng("1"));
			add(715, 1235,  20, 20,  lng("6"));

			add(707, 1270,  200, 18,  lng("C OFFICE OF DEPARTURE"));


			//=====================Footer Section ============================
	  		add(508, 1347,  37, 18,  	lng("GT"));
	  		// Grand total field on the GT row, just below the eight footer rows.
	  		add(558, 1347, 105, 18,		fld_TotItmTaxes, lng("Total Items Taxes"));


			// Footer rows step 19 pixels from y 1189: row 1 at 1189 and row 8 at 1189+7*19=1322.
			// These are the same rows as the third item's tax table, which occupies x 81 to 499.
			for(int line = 0; line < 8; line++)
			{
				add(509,  1189+(line*19), 36, 18, 	fld_ItmTax[line] , 		lng("Items Tax "+(line+1)));
				add(558,  1189+(line*19),105, 18,	fld_ItmTaxAmt[line] , 	lng("Items Tax Amount "+(line+1)));
				add(678,  1189+(line*19), 15, 18,	fld_ItmTaxMop[line], 	lng("MP - Method of payment  (tax  "+(line+1)+")"));
			}
	    }

        int max = isOneItemPage ? 1 : DS_Itm.getNbrOfItemsInPage();
        for(int count=0; count<max; count++)
        	initVisualControls(count*280, count);
    }

    /**
     * Re-runs the inherited i18n initialization without clearing facets, unlike languageChanged.
     */
    public void intermediateReinit()
    {
		initVisualControlsI18n();
	}

	/**
	 * Does nothing until both documents exist. Otherwise it stores the language code in vd.locale
	 * before clearing and re-initializing, so initFacets picks lookup columns for the new
	 * language.
	 */
	public void languageChanged(Locale l)
	{
		D_asysad doc 		 = (D_asysad)getDocument();
		VD_asysad vd 		 = (VD_asysad)getVisualDocument();
		
		if (vd == null || doc == null)
			return;
		
		super.languageChanged(l);
		vd.locale = l.getLanguage();
		removeAllFacets();
		reinit();
	}

  	/**
  	 * Reads subDocuments before the inherited state, mirroring saveDesktop, which writes it first.
  	 * Changing one order without the other would misalign the stream. The cast expects an
  	 * ArrayList, the type the constructor creates.
  	 */
  	public void loadDesktop(DesktopInputStream sis) throws IOException, ClassNotFoundException
  	{
       	subDocuments = (ArrayList)sis.readObject();
      	super.loadDesktop(sis);
    }

    public void saveDesktop(DesktopOutputStream sos) throws IOException
    {
       	sos.writeObject(subDocuments);
      	super.saveDesktop(sos);
    }

    /**
     * Shows or hides the VIN label and field at every position used in the current mode.
     */
    public void setVisibleBlackBook(boolean visible)
    {
    	int max = isOneItemPage ? 1: DS_Itm.getNbrOfItemsInPage();
       	for(int count=0; count<max; count++)
       	{
	        Lab_vin[count].setVisible(visible);
	        Fld_vin[count].setVisible(visible);
       	}
    }

	/**
	 * Lays out one item's block. The helper adds 78 to vOffset, so positions 0, 1 and 2 land at
	 * 78, 358 and 638; on the one-item page vOffset is forced to 0. Tax tables use their own
	 * offsets. Positions 0 and 1 sit side by side at y 967, with position 1 moved 427 to the
	 * right, from x 81 to 508. Position 2 drops 200 to y 1167. On the one-item page the table
	 * moves up 637, to y 330.
	 */
	private void initVisualControls(int vOffset, int itmIndex)
    {
		vOffset += 78;
		if(this.isOneItemPage)
				vOffset = 0;

		// Example: itmIndex 2 in three-item mode gives vTaxOffset 200 and hTaxOffset 0, so its tax
		// header lands at x 81, y 1167.
		int vTaxOffset = !this.isOneItemPage ? ((itmIndex == 0 || itmIndex==1) ? 0 : 200) : -637;		
    	// Only position 1 shifts right. On the one-item page itmIndex is 0, so the shift stays 0.
    	int hTaxOffset = itmIndex==1 ? 427: 0;
    	
 	    add( 1, 52+vOffset, 70, 16, lng("31 Packages"));
 	    add( 82,50+vOffset,465, 18, lng("Marks and numbers - Containers No(s) - Number and kind"));
 	    add( 11, 68+vOffset, 70, 16, lng("and"));
 	    add( 11, 84+vOffset, 70, 16, lng("description"));
 	    add( 11,100+vOffset, 70, 16, lng("of goods"));
 	    add( 82, 68+vOffset, 97, 35, lng("Marks & no"));
 	    add( 82, 86+vOffset, 97, 17, lng("of packages"));
 	    add( 82,104+vOffset, 97, 18, lng("Nbr & Kind"));
 	    add( 82,143+vOffset, 100, 18, lng("Containers No(s)"));
 	    add( 1,232+vOffset, 70, 15, lng("44 Add. info"));
 	    add( 11,247+vOffset, 70, 15, lng("Documents"));
 	    add( 82,231+vOffset, 78, 18, lng("Licence No"));
 	    add( 9,262+vOffset, 70, 15, lng("Produced"));
 	    add( 9,277+vOffset, 70, 15, lng("Certificates"));
 	    add( 9,292+vOffset, 70, 15, lng("and autho-"));
 	    add( 9,307+vOffset, 70, 15, lng("risations"));
 	    add( 82,269+vOffset, 37, 18, lng("A.D."));
 	    add(305,231+vOffset, 40, 18, lng("D.Val"));
 	    add(457,231+vOffset, 40, 18, lng("D.Qty"));
 	    // Taxes on items
 	    if(itmIndex == 0)
 	    {
 	    	// The section caption is drawn once, with position 0. On the one-item page it moves up
 	    	// 558, for example 890+0-558 = 332, beside the table header at 330.
 	    	int additionalOffset = isOneItemPage ? -558 : 0;
	 	    add( 1,890+vOffset+additionalOffset, 70, 15, lng("47 Calcul-"));
	 	    add( 11,905+vOffset+additionalOffset, 70, 15, lng("ation of"));
	 	    add( 11,920+vOffset+additionalOffset, 70, 15, lng("taxes"));
	     }
	 	    // Tax table captions move with both tax offsets, while the item rows above follow
	 	    // vOffset alone.
	 	    add( 81+hTaxOffset,967+vTaxOffset, 37, 18, lng("Type"));
	 	    add( 128+hTaxOffset,967+vTaxOffset,122, 18, lng("Tax base"));
	 	    add( 248+hTaxOffset,967+vTaxOffset,105, 18, lng("Rate"));
	 	    String tot;
 	    // Per-item total captions exist only in three-item mode. Index 0 gives first, 1 gives
 	    // second and any other index gives third.
 	    if(!this.isOneItemPage)
 	    {
		    tot = itmIndex == 0 ? lng("Total first item")  : 
				    ( itmIndex == 1 ? lng("Total second item") :
				    																								   lng("Total third item"));

		    // Total caption at y 1147 for positions 0 and 1, and 1347 for position 2, the same row
		    // as the GT footer caption.
		    add( 120+hTaxOffset, 1147+vTaxOffset, 150, 18, tot);
			}
	 	    add( 366+hTaxOffset,967+vTaxOffset,105, 18, lng("Amount"));
	 	    add( 482+hTaxOffset,967+vTaxOffset, 23, 18, lng("MP"));

 	    add(552, 50+vOffset, 55, 18, lng("32 Item"));
 	    add(612, 50+vOffset,195, 18, lng("33 Commodity code"));
 	    add(757, 50+vOffset,175, 18, lng("Product Identification"));

 	    add(588, 68+vOffset, 25, 18, lng("No."));
 	    add(612, 89+vOffset,104, 18, lng("34 Cty. orig. Code"));
 	    add(722, 89+vOffset,135, 18, lng("35 Gross mass (kg)"));

 	    add(612,128+vOffset,102, 18, lng("37 PROCEDURE"));
 	    add(722,128+vOffset,135, 18, lng("38 Net mass (kg)"));
 		add(612,169+vOffset,320, 18, lng("AWB/BL Number / Previous document"));
 	    add(880,169+vOffset, 52, 18, lng("S/L"));
 	    add(612,209+vOffset,136, 18, lng("41 Supplementary units"));

 	    add(740,249+vOffset, 60, 18, lng("A.I. Code"));

 	    // The text is set here so lng resolves it; setVisibleBlackBook toggles this same label
 	    // object.
 	    Lab_vin[itmIndex].setText(lng("Vin Number"));
 	    add(625,289+vOffset,100, 18, Lab_vin[itmIndex], lng("Vin Number"));
 	    add(759,289+vOffset,175, 18, lng("46 Statistical value"));

 	    add(865, 89+vOffset, 70, 18, lng("36 Prefer."));
 	    add(865,128+vOffset, 70, 18, lng("39 Quota"));

        // On the one-item page the barcode sits at a fixed spot in the top-left corner, not
        // shifted by vOffset.
        if(isOneItemPage)
        {
	         add(64,2,344, 38,  Lbl_BarCode, lng("Declaration identification, Barcode")); //Barcode.
	         // Rendering settings are applied right after the barcode is added to the page.
	         setBarcodeProperties(Lbl_BarCode);
        }
		//======================Data Section===========================
        add(  184, 65+vOffset, 357, 35, Ftx_31b1[itmIndex], lng("Marks and numbers of packages 1"));	//Marks&Numbers of Packages
        add(  553, 65+vOffset,  30, 18, Fld_32[itmIndex], lng("Item number"));	//Item Number
        add(  619, 65+vOffset,  90, 18, Fld_33a[itmIndex], lng("Harmonized system commodity code"));	//HSCODE
        add(  721, 65+vOffset,  30, 18, Fld_33b[itmIndex], lng("Commodity code (national precision # 2"));	//HSNAT
 add(  760, 65+vOffset, 175, 18, Fld_33e[itmIndex], lng("Product Identification"));	//HSCAT
        add(  184,104+vOffset,  48, 18, Fld_31e[itmIndex], lng("Number of packages - item"));	//Packages Number
        add(  247,104+vOffset, 357, 18, Fcx_31f[itmIndex], lng("Kind of packages - code"));	//Kind of Packages
        add(  625,105+vOffset,  40, 18, Fcx_34a[itmIndex], lng("Country of origin - code"));	//Cty of Origin
        add(  685,105+vOffset,  30, 18, Fld_34b[itmIndex], lng("Country of origin - region code"));	//Region of Origin
        add(  724,105+vOffset, 129, 18, Fld_35[itmIndex], lng("Gross mass"));	//Gross Mass
        add(  863,105+vOffset,  70, 18, Fcx_36[itmIndex], lng("Preference code"));	//Preference
        add(  247,123+vOffset, 357, 18, Fcx_31g[itmIndex], lng("Kind of packages - name"));	//Kind of Packages
        add(  184,143+vOffset, 190, 18, Ftx_31c1[itmIndex], lng("Container Number 1"));	//Conteneur
        add(  376,143+vOffset, 190, 18, Ftx_31c2[itmIndex], lng("Container Number 2"));	//Conteneur
        add(  613,145+vOffset,  55, 18, Fcx_37a[itmIndex], lng("Extended customs procedure code"));	//Extended Procedure Code
        add(  679,145+vOffset,  35, 18, Fcx_37b[itmIndex], lng("National customs procedure code"));	//Procedure Code
        add(  724,145+vOffset, 129, 18, Fld_38[itmIndex], lng("Net mass"));	//Net Mass
        add(  863,145+vOffset,  70, 18, Fld_39[itmIndex], lng("Quota reference"));		//Get Quota
        add(  184,162+vOffset, 190, 18, Ftx_31c3[itmIndex], lng("Container Number 3"));
        add(  376,162+vOffset, 190, 18, Ftx_31c4[itmIndex], lng("Container Number 4"));
        add(   82,181+vOffset, 522, 29, Ftx_31j[itmIndex], lng("Description of goods"));	//Goods Description
        add(   82,210+vOffset, 522, 17, Ftx_31k[itmIndex], lng("Commercial description  of goods"));	//Commercial Description
        add(  619,185+vOffset, 265, 18, Fld_40[itmIndex], lng("AWB/BL Number (Transport document number)"));	//AWB/BL Number
        add(  880,185+vOffset,  41, 18, Fld_40s[itmIndex], lng("S/L)"));	//S/L Number
        add(  613,225+vOffset,  45, 18, Fcx_41a[itmIndex], lng("Supplementary units, code"));	//Supplimaental Units Code
        add(  659,225+vOffset,  90, 18, Fld_41b[itmIndex], lng("Supplementary units, quantity"));
        // The price caption at y 209 sits just above the price field at 225.
        add(  758,209+vOffset, 124, 18, Lbl_42[itmIndex]);	//Price
        add(  760,225+vOffset, 117, 18, Fld_42[itmIndex], lng("Item price"));	//Price
        add(  909,227+vOffset,  30, 15, Lbl_43c[itmIndex]);
        add(  884,209+vOffset,  55, 18, Lbl_43[itmIndex]);	//Valuation Method
        add(  884,225+vOffset,  23, 18, Fld_43[itmIndex], lng("Valuation method code"));	//Valuation Method

        add( 163,231+vOffset,  80, 18, Fld_44b[itmIndex], lng("Licence reference number"));	//Licence Code
        add( 248,231+vOffset,  53, 18, Fld_44b1[itmIndex], lng("Licence reference year"));	//Year
        add( 346,231+vOffset, 105, 18, Fld_44d[itmIndex], lng("Value amount deducted from licence"));	//Licence Value Amount
        add( 499,231+vOffset, 105, 18, Fld_44f[itmIndex], lng("Quantity deducted from licence"));	//Licence Quntity
        add( 112,250+vOffset, 492, 18, Fld_44g[itmIndex], lng("Value details - item"));	//Value Details
        add( 760,264+vOffset,  36, 18, Fld_44j[itmIndex], lng("A.I. code"));	//A.I. Code
        add( 805,249+vOffset, 129, 18, Lbl_45[itmIndex]);	//Rate of adjustment
        add( 808,264+vOffset, 124, 18, Fld_45[itmIndex], lng("Rate of adjustment"));	//Rate of adjustment

        add( 112,269+vOffset, 492, 18, Fld_44i[itmIndex], lng("Attached documents codes - item"));	//Document Attached Codes
        add(  82,289+vOffset, 342, 18, Fld_44k[itmIndex], lng("Previous document reference"));	//Previous Document Reference
        add( 430,289+vOffset, 174, 18, Fld_44l[itmIndex], lng("Additional warehouse code"));	//Additional Warehouse
        add(  82,307+vOffset, 342, 18, Ftx_44m[itmIndex], lng("Free text"));	//Free Text
        add( 430,307+vOffset, 174, 18, Fld_44n[itmIndex], lng("Reserved field (use not defined)"));	//Reserved Text
        add( 625,308+vOffset, 100, 18, Fld_vin[itmIndex], lng("Vin Number"));	//Vin
        add( 760,306+vOffset, 172, 18, Fld_46[itmIndex], lng("Statistical value"));	//Statistical Value

        // Tax rows step by 19 from y 989 to 1122, with the totals at 1144. For position 2 in
        // three-item mode add 200, which gives rows 1189 to 1322.
        add(  82+hTaxOffset,989+vTaxOffset,  36, 18, Fld_47a1[itmIndex], lng("Duty - Tax code         (tax  1)"));	//Tax Calculation Code
        add( 130+hTaxOffset,989+vTaxOffset, 105, 18, Fld_47b1[itmIndex], lng("Duty - Tax base amount  (tax  1)"));	//Tax Base
        add( 250+hTaxOffset,989+vTaxOffset, 104, 18, Fld_47c1[itmIndex], lng("Duty - Tax rate         (tax  1)"));	//Duty Rate
        add( 367+hTaxOffset,989+vTaxOffset, 108, 18, Fld_47d1[itmIndex], lng("Duty - Tax amount       (tax  1)"));	//Duty Mount
        add( 484+hTaxOffset,989+vTaxOffset,  15, 18, Fld_47e1[itmIndex], lng("MP - Method of payment  (tax  1)"));	//Mode of payment

        add(  82+hTaxOffset,1008+vTaxOffset,  36, 18, Fld_47a2[itmIndex], lng("Duty - Tax code         (tax  2)"));	//Tax Calculation Code
        add( 130+hTaxOffset,1008+vTaxOffset, 105, 18, Fld_47b2[itmIndex], lng("Duty - Tax base amount  (tax  2)"));	//Tax Base
        add( 250+hTaxOffset,1008+vTaxOffset, 104, 18, Fld_47c2[itmIndex], lng("Duty - Tax rate         (tax  2)"));	//Duty Rate
        add( 367+hTaxOffset,1008+vTaxOffset, 108, 18, Fld_47d2[itmIndex], lng("Duty - Tax amount       (tax  2)"));	//Duty Mount
        add( 484+hTaxOffset,1008+vTaxOffset,  15, 18, Fld_47e2[itmIndex], lng("MP - Method of payment  (tax  2)"));	//Mode of payment

        add(  82+hTaxOffset,1027+vTaxOffset,  36, 18, Fld_47a3[itmIndex], lng("Duty - Tax code         (tax  3)"));	//Tax Calculation Code
        add( 130+hTaxOffset,1027+vTaxOffset, 105, 18, Fld_47b3[itmIndex], lng("Duty - Tax base amount  (tax  3)"));	//Tax Base
        add( 250+hTaxOffset,1027+vTaxOffset, 104, 18, Fld_47c3[itmIndex], lng("Duty - Tax rate         (tax  3)"));	//Duty Rate
        add( 367+hTaxOffset,1027+vTaxOffset, 108, 18, Fld_47d3[itmIndex], lng("Duty - Tax amount       (tax  3)"));	//Duty Mount
        add( 484+hTaxOffset,1027+vTaxOffset,  15, 18, Fld_47e3[itmIndex], lng("MP - Method of payment  (tax  3)"));	//Mode of payment

        add(  82+hTaxOffset,1046+vTaxOffset,  36, 18, Fld_47a4[itmIndex], lng("Duty - Tax code         (tax  4)"));	//Tax Calculation Code
        add( 130+hTaxOffset,1046+vTaxOffset, 105, 18, Fld_47b4[itmIndex], lng("Duty - Tax base amount  (tax  4)"));	//Tax Base
        add( 250+hTaxOffset,1046+vTaxOffset, 104, 18, Fld_47c4[itmIndex], lng("Duty - Tax rate         (tax  4)"));	//Duty Rate
        add( 367+hTaxOffset,1046+vTaxOffset, 108, 18, Fld_47d4[itmIndex], lng("Duty - Tax amount       (tax  4)"));	//Duty Mount
        add( 484+hTaxOffset,1046+vTaxOffset,  15, 18, Fld_47e4[itmIndex], lng("MP - Method of payment  (tax  4)"));	//Mode of payment

        add(  82+hTaxOffset,1065+vTaxOffset,  36, 18, Fld_47a5[itmIndex], lng("Duty - Tax code         (tax  5)"));	//Tax Calculation Code
        add( 130+hTaxOffset,1065+vTaxOffset, 105, 18, Fld_47b5[itmIndex], lng("Duty - Tax base amount  (tax  5)"));	//Tax Base
        add( 250+hTaxOffset,1065+vTaxOffset, 104, 18, Fld_47c5[itmIndex], lng("Duty - Tax rate         (tax  5)"));	//Duty Rate
        add( 367+hTaxOffset,1065+vTaxOffset, 108, 18, Fld_47d5[itmIndex], lng("Duty - Tax amount       (tax  5)"));	//Duty Mount
        add( 484+hTaxOffset,1065+vTaxOffset,  15, 18, Fld_47e5[itmIndex], lng("MP - Method of payment  (tax  5)"));	//Mode of payment

        add(  82+hTaxOffset,1084+vTaxOffset,  36, 18, Fld_47a6[itmIndex], lng("Duty - Tax code         (tax  6)"));	//Tax Calculation Code
        add( 130+hTaxOffset,1084+vTaxOffset, 105, 18, Fld_47b6[itmIndex], lng("Duty - Tax base amount  (tax  6)"));	//Tax Base
        add( 250+hTaxOffset,1084+vTaxOffset, 104, 18, Fld_47c6[itmIndex], lng("Duty - Tax rate         (tax  6)"));	//Duty Rate
        add( 367+hTaxOffset,1084+vTaxOffset, 108, 18, Fld_47d6[itmIndex], lng("Duty - Tax amount       (tax  6)"));	//Duty Mount
        add( 484+hTaxOffset,1084+vTaxOffset,  15, 18, Fld_47e6[itmIndex], lng("MP - Method of payment  (tax  6)"));	//Mode of payment

        add(  82+hTaxOffset,1103+vTaxOffset,  36, 18, Fld_47a7[itmIndex], lng("Duty - Tax code         (tax  7)"));	//Tax Calculation Code
        add( 130+hTaxOffset,1103+vTaxOffset, 105, 18, Fld_47b7[itmIndex], lng("Duty - Tax base amount  (tax  7)"));	//Tax Base
        add( 250+hTaxOffset,1103+vTaxOffset, 104, 18, Fld_47c7[itmIndex], lng("Duty - Tax rate         (tax  7)"));	//Duty Rate
        add( 367+hTaxOffset,1103+vTaxOffset, 108, 18, Fld_47d7[itmIndex], lng("Duty - Tax amount       (tax  7)"));	//Duty Mount
        add( 484+hTaxOffset,1103+vTaxOffset,  15, 18, Fld_47e7[itmIndex], lng("MP - Method of payment  (tax  7)"));	//Mode of payment

        add(  82+hTaxOffset,1122+vTaxOffset,  36, 18, Fld_47a8[itmIndex], lng("Duty - Tax code         (tax  8)"));	//Tax Calculation Code
        add( 130+hTaxOffset,1122+vTaxOffset, 105, 18, Fld_47b8[itmIndex], lng("Duty - Tax base amount  (tax  8)"));	//Tax Base
        add( 250+hTaxOffset,1122+vTaxOffset, 104, 18, Fld_47c8[itmIndex], lng("Duty - Tax rate         (tax  8)"));	//Duty Rate
        add( 367+hTaxOffset,1122+vTaxOffset, 108, 18, Fld_47d8[itmIndex], lng("Duty - Tax amount       (tax  8)"));	//Duty Mount
        add( 484+hTaxOffset,1122+vTaxOffset,  15, 18, Fld_47e8[itmIndex], lng("MP - Method of payment  (tax  8)"));	//Mode of payment

        // Item total of duties and taxes and its payment mode, on the row under the eighth tax
        // line.
        add( 325+hTaxOffset,1144+vTaxOffset, 150, 18, Fld_47f[itmIndex], lng("Item amount of Duties and taxes"));	//Total Amount
        add( 484+hTaxOffset,1144+vTaxOffset,  15, 18, Fld_47g[itmIndex], lng("Mode of payment for item amount"));	//Mode of payment

	}

   	/**
   	 * Fixed barcode settings: no title and no check character, Code 128 set B, bars 1 cm high, 0.5
   	 * cm left and 0.1 cm top margins, black on white.
   	 */
   	private void setBarcodeProperties(KBarCode barCode)
   	{
   		barCode.setBarCodeType(1);
   		barCode.setTitle("");
   		barCode.setCheckCharacter(false);
   		barCode.setCode128Set('B');
   		barCode.setUPCESytem('1');
   		barCode.setBarHeightCM((double)1);
   		barCode.setLeftMarginCM(0.5d);
   		barCode.setTopMarginCM(0.1d);
   		barCode.setBarCodeForeground(Color.black);
   		barCode.setBarCodeBackground(Color.white);
   	}


    /**
     * Returns 1 when the IDE.RCP.SER element holds text other than the empty default passed to
     * getString, and 0 otherwise.
     */
    public int getBackgroundIndex()
	{
	  	D_asysad doc = (D_asysad)getDocument();
		if(!doc.ds("IDE").ds("RCP").de("SER").getString("").equals(""))
			return 1;
		else
			return 0;
	}
}
