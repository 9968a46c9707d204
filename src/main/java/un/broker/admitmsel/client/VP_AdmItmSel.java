/*
 * Builds a read-only 840x640 panel for one declaration item: the customs office, the
 * administration, the declaration reference, the tariff code and description, and two large
 * comment memos. initVisualControls places each label and field at fixed coordinates. initFacets
 * then colours the title stripe, binds each field to a data element and disables every field. The
 * stripe colour comes either from the PTY/COL/IND string (initColor()) or from an int code
 * (initColor(int)). Each value maps to one initTitleColor* method, and the default look is the
 * fallback. Labels are resolved through lng from the "un.asybrk" bundle.
 */
package un.broker.admitmsel.client;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.swing.KTitleStripe;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.admitmsel.C_AdmItmSel;

/**
 * Visual panel for the administration item selectivity information (read only fields)
 *
 */
public class VP_AdmItmSel extends AWVisualTemplate implements C_AdmItmSel {

	private static final long serialVersionUID = 1L;

	/**
	 * Customs office Fields
	 */
	private transient ElfField Fld_CuoCod     = elfFieldPool.getElfField();

	/**
	 * Administration Fields
	 */
	private transient ElfField Fld_Adm        = elfFieldPool.getElfField();

	/**
	 * DOC1 Field
	 */
	private transient ElfField Ftx_Doc   = elfFieldPool.getElfField();
	
	/**
	 * DOC2 Field
	 */
	private transient ElfField Ftx_Doc2  = elfFieldPool.getElfField();
	
	/**
	 * Declaration Fields
	 */
	private transient ElfField Fld_SadYea     = elfFieldPool.getElfField();
	private transient ElfField Fld_SadDec     = elfFieldPool.getElfField();
	private transient ElfField Fld_SadNbr     = elfFieldPool.getElfField();

	/**
	 * Title stripe Fields
	 */
	private transient KTitleStripe stripe = new KTitleStripe( new JLabel() );
	
	/**
	 * Item Details Fields
	 */
	private transient ElfField Fld_HsCod     = elfFieldPool.getElfField();
	private transient ElfField Fld_GDsc     = elfFieldPool.getElfField();

	/**
	 * Constructor
	 */
	public VP_AdmItmSel () {
		super( "asybrk", 840, 640);	
		// The field initialisers above run after super returns, so every ElfField and the stripe
		// exist before this call.
		initVisualControlsI18n();
	}

	/**
	 * Init visual controls
	 */
	public void initVisualControls()	{

		 // The stripe covers the full panel width and the top 25 pixels, and the first label
		 // starts below it at y 55.
		 addTitleStripeAndFlag(0, 0, 840, 25, stripe);
		 stripe.getLabel().setText(lng("Administration Item Selectivity Information"));
		
		//Customs office
		add( 20,  55, 110, 20, lng("Customs Office"));
		// Each field sits 20 pixels below its label at the same x, for example label at y 55 and
		// field at y 75.
		add( 20,  75,  60, 20, Fld_CuoCod, lng("Customs Office Code"));

		//Administration Panel
		add(170, 55, 110, 20, lng("Administration"));
		add(170, 75, 60, 20, Fld_Adm, lng ("Administration"));

		//Declaration
		add(20,  105, 150,  20, lng("Declaration Reference"));
		add(20,  125,  60,  20, Fld_SadYea, lng("Year"));
		add(90,  125,  70,  20, Fld_SadDec, lng("Declarant Code"));
		add(170, 125, 100, 20, Fld_SadNbr, lng("Reference Number"));


		//Doc 1
		add(20, 230, 100, 20, lng("Documentation"));
		// The first memo spans y 250 to 425. The second block starts at 440, which leaves room
		// below 425, and its memo ends at 635, inside the 640 height.
		add(20, 250, 810, 175, Ftx_Doc, lng("Comments 1"));

		//Doc 2
		add(20, 440, 120, 20, lng("Documentation 2"));
		add(20, 460, 810, 175, Ftx_Doc2, lng("Comments 2"));

		//Item Details
		add(30, 170, 144, 20, lng("Item Details:"));
		// Item details are added last but are placed by coordinates at y 170, between the
		// declaration row (125) and the documentation label (230).
		add(150, 170,  90, 20, Fld_HsCod, lng("Tariff Commodity Code"));
		add(260, 170, 580, 20, Fld_GDsc, lng("Goods Commercial Description"));
	 }

	/**
	 * Init Facets
	 */
	public void initFacets()	{
		// Colour is set first from the PTY/COL/IND value in the data, before any field facet is
		// attached.
		initColor();
//		 Initialisation du facet de chaque champ
		addFacetText( Fld_CuoCod, ds("SAD").de("CUO"), "UN10");

		// Declaration fields read from the SAD sub-dataset, while ADM, DSC1, DSC2, HSC and GDSC
		// below are top-level elements.
		addFacetText( Fld_SadYea, ds("SAD").de("YEA"), "UN10");
		addFacetText( Fld_SadDec, ds("SAD").de("DEC"), "UN10");
		addFacetText( Fld_SadNbr, ds("SAD").de("NBR"), "UN10");

		addFacetText( Fld_Adm, de("ADM"),  "UN10");
        // Memo facets serve the two comment areas, and text facets serve the one-line fields. The
        // format strings are passed through unchanged.
        addFacetMemo( Ftx_Doc, de("DSC1"), "X4000");
        addFacetMemo( Ftx_Doc2, de("DSC2"), "X4000");
        addFacetText( Fld_HsCod, de("HSC"),  "X10");
        addFacetText( Fld_GDsc, de("GDSC"),  "X100");

		//Disable all field
		Fld_CuoCod.setEnabled(false);
		Fld_SadYea.setEnabled(false);
		Fld_SadDec.setEnabled(false);
		Fld_SadNbr.setEnabled(false);
		Fld_Adm.setEnabled(false);
		Ftx_Doc.setEnabled(false);
		Ftx_Doc2.setEnabled(false);
		Fld_HsCod.setEnabled(false);
		Fld_GDsc.setEnabled(false);

	}
	
	
	 /**
	  * The value is trimmed and compared exactly: "3" gives red, "1" blue, "2" yellow, "0" green
	  * and "Query" magenta. Any other value, including an empty element (getString("") yields ""),
	  * gives the default. For example, " 2 " trims to "2" and becomes yellow.
	  */
	 public void initColor() {
     	String color = ds("PTY").ds("COL").de("IND").getString("").trim();
     		if(color.equals("3")) {
     			initTitleColorRed();
     		}
     		else if (color.equals("1")) {
     			initTitleColorBlue();
     		}
     		else if(color.equals("2")) {
     			initTitleColorYellow();
     		}
     		else if(color.equals("0")) {
     			initTitleColorGreen();
     		}
     		else if (color.equals("Query")) {
     			initTitleColorQuery();
     		}
     		else {
     			initTitleColor();
     		}
     }
		
		 /**
		  * Restores the superclass default background, opacity and font, so a stripe coloured
		  * earlier goes back to the standard look.
		  */
		 public void initTitleColor() {
	            stripe.setBackground(super.getDefaultKTitleStripeBackground());
	            stripe.setOpaque(super.getDefaultKTitleStripeOpaque());
	            stripe.setFont(super.getDefaultKTitleStripeFont());	            
	     }

	 
	 /**
	  * Every coloured variant sets opaque true, because a non-opaque Swing component does not
	  * paint its background colour. Each also uses bold Arial 15.
	  */
	 public void initTitleColorRed() {
         stripe.setBackground(Color.RED);
         stripe.setOpaque(true);
         stripe.setFont(new Font("Arial", Font.BOLD,15));
 }
	 public void initTitleColorYellow() {
         stripe.setBackground(Color.YELLOW);
         stripe.setOpaque(true);
         stripe.setFont(new Font("Arial", Font.BOLD,15));
 }
	 public void initTitleColorBlue() {
         stripe.setBackground(Color.BLUE);
         stripe.setOpaque(true);
         stripe.setFont(new Font("Arial", Font.BOLD,15));
 }
	 public void initTitleColorGreen() {
         stripe.setBackground(Color.GREEN);
         stripe.setOpaque(true);
         stripe.setFont(new Font("Arial", Font.BOLD,15));
 }
	 /**
	  * The query state uses magenta and the same bold Arial 15 as the other colours.
	  */
	 public void initTitleColorQuery() {
         stripe.setBackground(Color.MAGENTA);
         stripe.setOpaque(true);
         stripe.setFont(new Font("Arial", Font.BOLD,15));
 }
	 
	    /********************************************************************
	     * Returns an internationalized message corresponding to the key
	     * specified in the property file.
	     *
	     * @param key Key of the desired property
	     */
	    private static String lng(String key)
	    {
	        return IntlObj.createMessage( "un.asybrk", key);
	    }

	/**
	 * Int variant: 259 gives red, 262 blue, 260 yellow, 261 green and 263 query, and any other
	 * code gives the default. The codes are not in the same order as the string variant's digits.
	 */
	public void initColor(int color) {
		if(color == 259) {
			initTitleColorRed();
		}
		else if(color == 262) {
     			initTitleColorBlue();
     		}
     		else if(color == 260) {
     			initTitleColorYellow();
     		}
     		else if(color == 261) {
     			initTitleColorGreen();
     		}
     		else if (color == 263) {
     			initTitleColorQuery();
     		}
     		else {
     			initTitleColor();
     		}
     }
}
