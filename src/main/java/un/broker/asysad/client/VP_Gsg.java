/*
 * Builds one page of a declaration form as a fixed-coordinate Swing panel and binds its widgets to
 * the data tree of a D_asysad document. Widgets are created when the object is built, mostly from
 * the inherited elfFieldPool. initVisualControls places them with captions at pixel positions,
 * initFacets ties each to a data element with a format, lookup table or rule, and initRules
 * disables, hides and wires a few of them. A language index taken from VD_asysad.locale picks the
 * name column and format each lookup uses; languageChanged stores a new language there, rebuilds
 * facets and reference-data rules, then calls reinit. getBackgroundIndex picks a background by
 * whether a receipt serial exists.
 */
package un.broker.asysad.client;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.AbstractOperation;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.TransactionEvent;
import so.kernel.core.events.DoCloseEvent;
import so.swing.KBarCode;
import so.swing.KPasswordField;

import un.adtcommons.client.swing.models.RestrictHTComboBoxModelMultipleData;
import un.adtcommons.client.visual.AbstractAWVisualTemplate;
import un.adtcommons.client.visual.DHMMapManager;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.DS_Tax;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_OpenTar;
import un.broker.asysad.client.rules.R_OpenTsc;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.client.FormatDictionary;

/**
 * The inherited add, addFacet*, addRule and removeAllFacets methods do the placing and binding;
 * this class supplies only coordinates, data paths, format names and lookup table names.
 */
public class VP_Gsg extends AbstractAWVisualTemplate
{

	/**
	 * Barcode widget; setBarcodeProperties styles it and initFacets binds it to the same user
	 * reference number element as Fld_7b, so the bars follow that field's value.
	 */
	private transient KBarCode Lbl_BarCode=new KBarCode();

	/**
	 * Each ElfField is borrowed from the inherited elfFieldPool while the object is built, so
	 * every widget exists before initVisualControls places it and initFacets binds it; transient
	 * keeps these Swing objects out of Java serialization of the form. A field declared here is
	 * shown only if initVisualControls adds it, and carries data only if initFacets binds it.
	 */
	private transient ElfField Lbl_Aa=elfFieldPool.getElfField();
	private transient ElfField Fcx_Aa=elfFieldPool.getElfField();
	private transient ElfField Fld_2a=elfFieldPool.getElfField();
	private transient ElfField Fcx_1a=elfFieldPool.getElfField();
	private transient ElfField Fld_1b=elfFieldPool.getElfField();
	private transient ElfField Fld_1c=elfFieldPool.getElfField();
	private transient ElfField Fcx_Ab=elfFieldPool.getElfField();
	private transient ElfField Ftx_2b=elfFieldPool.getElfField();
	private transient ElfField Fld_Ad=elfFieldPool.getElfField();
	private transient ElfField Fld_Ae=elfFieldPool.getElfField();
	private transient ElfField Fld_Af=elfFieldPool.getElfField();
	private transient ElfField Fld_3a=elfFieldPool.getElfField();
	private transient ElfField Fld_3b=elfFieldPool.getElfField();
	private transient ElfField Fld_4=elfFieldPool.getElfField();
	private transient ElfField Fld_Ah=elfFieldPool.getElfField();
	private transient ElfField Fld_5=elfFieldPool.getElfField();
	private transient ElfField Fld_6=elfFieldPool.getElfField();
	private transient ElfField Fld_7a=elfFieldPool.getElfField();
	private transient ElfField Fld_7b=elfFieldPool.getElfField();
	private transient ElfField Fld_8a=elfFieldPool.getElfField();
	private transient ElfField Fld_9a=elfFieldPool.getElfField();
	private transient ElfField Ftx_9b=elfFieldPool.getElfField();
	private transient ElfField Ftx_8b=elfFieldPool.getElfField();
	/**
	 * Lbl_ fields such as this one are added without a description and filled through
	 * addFacetLabel from an LBL data set of the document or of the item, so their text comes from
	 * data rather than from lng.
	 */
	private transient ElfField Lbl_10a=elfFieldPool.getElfField();
	private transient ElfField Lbl_10b=elfFieldPool.getElfField();
	private transient ElfField Fcx_10=elfFieldPool.getElfField();
	private transient ElfField Fcx_11=elfFieldPool.getElfField();
	private transient ElfField Lbl_12=elfFieldPool.getElfField();
	private transient ElfField Fld_12=elfFieldPool.getElfField();
	private transient ElfField Fld_13=elfFieldPool.getElfField();
	private transient ElfField Fld_14a=elfFieldPool.getElfField();
	private transient ElfField Fcx_15a=elfFieldPool.getElfField();
	private transient ElfField Fcx_15b=elfFieldPool.getElfField();
	private transient ElfField Fld_15c=elfFieldPool.getElfField();
	private transient ElfField Fcx_17a=elfFieldPool.getElfField();
	private transient ElfField Fld_17b=elfFieldPool.getElfField();
	private transient ElfField Ftx_14b=elfFieldPool.getElfField();
	private transient ElfField Fld_16=elfFieldPool.getElfField();
	private transient ElfField Fcx_17c=elfFieldPool.getElfField();
	private transient ElfField Fld_18a=elfFieldPool.getElfField();
	private transient ElfField Lbl_18a=elfFieldPool.getElfField();
	private transient ElfField Fcx_18b=elfFieldPool.getElfField();
	/**
	 * Fld_19 is the only ElfField constructed directly instead of taken from the pool; initFacets
	 * binds it with addFacetCheckBox to TPT CTF and initVisualControls gives it a 15 by 15 box.
	 */
	private transient ElfField Fld_19=new ElfField();
	private transient ElfField Fcx_20a=elfFieldPool.getElfField();
	private transient ElfField Fld_20b=elfFieldPool.getElfField();
	private transient ElfField Fld_20c=elfFieldPool.getElfField();
	private transient ElfField Fld_21a=elfFieldPool.getElfField();
	private transient ElfField Fcx_21b=elfFieldPool.getElfField();
	private transient ElfField Fcx_22a=elfFieldPool.getElfField();
	private transient ElfField Fld_22b=elfFieldPool.getElfField();
	private transient ElfField Fld_23=elfFieldPool.getElfField();
	private transient ElfField Fld_24a=elfFieldPool.getElfField();
	private transient ElfField Fld_24b=elfFieldPool.getElfField();
	private transient ElfField Fcx_28b=elfFieldPool.getElfField();
	private transient ElfField Fcx_25=elfFieldPool.getElfField();
	private transient ElfField Fcx_26=elfFieldPool.getElfField();
	private transient ElfField Lbl_27a=elfFieldPool.getElfField();
	private transient ElfField Fld_27a=elfFieldPool.getElfField();
	private transient ElfField Fld_27b=elfFieldPool.getElfField();
	private transient ElfField Fcx_28d=elfFieldPool.getElfField();
	private transient ElfField Fcx_28e=elfFieldPool.getElfField();
	private transient ElfField Fcx_28f=elfFieldPool.getElfField();
	private transient ElfField Lbl_29a=elfFieldPool.getElfField();
	private transient ElfField Fcx_29a=elfFieldPool.getElfField();
	private transient ElfField Fcx_29b=elfFieldPool.getElfField();
	private transient ElfField Fld_30=elfFieldPool.getElfField();
	private transient ElfField Fcx_28g=elfFieldPool.getElfField();
	private transient ElfField Fld_28h=elfFieldPool.getElfField();
	private transient ElfField Ftx_31b1=elfFieldPool.getElfField();
	private transient ElfField Fld_32=elfFieldPool.getElfField();
	private transient ElfField Fld_33a=elfFieldPool.getElfField();
	private transient ElfField Fld_33b=elfFieldPool.getElfField();
	private transient ElfField Fld_33c=elfFieldPool.getElfField();	
	private transient ElfField Fld_33d=elfFieldPool.getElfField();
	private transient ElfField Fld_33e=elfFieldPool.getElfField();
	private transient ElfField Ftx_31b2=elfFieldPool.getElfField();
	private transient ElfField Fld_31e=elfFieldPool.getElfField();
	private transient ElfField Fcx_31f=elfFieldPool.getElfField();
	private transient ElfField Fcx_34a=elfFieldPool.getElfField();
	private transient ElfField Fld_34b=elfFieldPool.getElfField();
	private transient ElfField Fld_35=elfFieldPool.getElfField();
	private transient ElfField Fcx_36=elfFieldPool.getElfField();
	private transient ElfField Fcx_31g=elfFieldPool.getElfField();
	private transient ElfField Ftx_31c1=elfFieldPool.getElfField();
	private transient ElfField Ftx_31c2=elfFieldPool.getElfField();
	private transient ElfField Fcx_37a=elfFieldPool.getElfField();
	private transient ElfField Fcx_37b=elfFieldPool.getElfField();
	private transient ElfField Fld_38=elfFieldPool.getElfField();
	private transient ElfField Fld_39=elfFieldPool.getElfField();
	private transient ElfField Ftx_31c3=elfFieldPool.getElfField();
	private transient ElfField Ftx_31c4=elfFieldPool.getElfField();
	private transient ElfField Ftx_31j=elfFieldPool.getElfField();
	private transient ElfField Ftx_31k=elfFieldPool.getElfField();
	private transient ElfField Fld_40=elfFieldPool.getElfField();
	private transient ElfField Fld_40s=elfFieldPool.getElfField();		
	private transient ElfField Fcx_41a=elfFieldPool.getElfField();
	private transient ElfField Fld_41b=elfFieldPool.getElfField();
	private transient ElfField Lbl_42=elfFieldPool.getElfField();
	private transient ElfField Fld_42=elfFieldPool.getElfField();
	private transient ElfField Lbl_43c=elfFieldPool.getElfField();
	private transient ElfField Lbl_43=elfFieldPool.getElfField();
	private transient ElfField Fld_43=elfFieldPool.getElfField();
	private transient ElfField Fld_44b=elfFieldPool.getElfField();
	private transient ElfField Fld_44b1=elfFieldPool.getElfField();
	private transient ElfField Fld_44d=elfFieldPool.getElfField();
	private transient ElfField Fld_44f=elfFieldPool.getElfField();
	private transient ElfField Fld_44g=elfFieldPool.getElfField();
	private transient ElfField Fld_44j=elfFieldPool.getElfField();
	private transient ElfField Lbl_45=elfFieldPool.getElfField();
	private transient ElfField Fld_45=elfFieldPool.getElfField();
	private transient ElfField Fld_44i=elfFieldPool.getElfField();
	private transient ElfField Fld_44k=elfFieldPool.getElfField();
	private transient ElfField Fld_44l=elfFieldPool.getElfField();
	private transient ElfField Ftx_44m=elfFieldPool.getElfField();
	private transient ElfField Fld_44n=elfFieldPool.getElfField();
	/**
	 * Fld_vin and Lab_vin are toggled together by setVisibleBlackBook; initRules hides both, so
	 * the VIN row appears only if a later caller passes true. Fld_vin is bound to BLK VIN of the
	 * document, not of the item.
	 */
	private transient ElfField Fld_vin=elfFieldPool.getElfField();
	/**
	 * A real JLabel is kept here, unlike the other captions which are added as plain text, so that
	 * its visibility can be switched along with the VIN field.
	 */
	private transient JLabel Lab_vin=new JLabel();
	private transient ElfField Fld_46=elfFieldPool.getElfField();
	private transient ElfField Fld_48=elfFieldPool.getElfField();
	/**
	 * Password field for FIN PIN; it is placed and bound like the ElfFields, but initRules
	 * disables it, so it cannot be edited on this page.
	 */
	private transient KPasswordField Fld_HolPin=new KPasswordField();	
	private transient ElfField Fcx_49a=elfFieldPool.getElfField();
	private transient ElfField Fld_49b=elfFieldPool.getElfField();

	private transient ElfField Fld_47a1=elfFieldPool.getElfField();
	private transient ElfField Fld_47b1=elfFieldPool.getElfField();
	private transient ElfField Fld_47c1=elfFieldPool.getElfField();
	private transient ElfField Fld_47d1=elfFieldPool.getElfField();
	private transient ElfField Fld_47e1=elfFieldPool.getElfField();
	/**
	 * Fld_Ba shows FIN AMT MNL in the accounting block header row next to the PIN field.
	 */
	private transient ElfField Fld_Ba=elfFieldPool.getElfField();

	private transient ElfField Fld_47a2=elfFieldPool.getElfField();
	private transient ElfField Fld_47b2=elfFieldPool.getElfField();
	private transient ElfField Fld_47c2=elfFieldPool.getElfField();
	private transient ElfField Fld_47d2=elfFieldPool.getElfField();
	private transient ElfField Fld_47e2=elfFieldPool.getElfField();

	private transient ElfField Fld_47a3=elfFieldPool.getElfField();
	private transient ElfField Fld_47b3=elfFieldPool.getElfField();
	private transient ElfField Fld_47c3=elfFieldPool.getElfField();
	private transient ElfField Fld_47d3=elfFieldPool.getElfField();
	private transient ElfField Fld_47e3=elfFieldPool.getElfField();
	
	/**
	 * Fcx_Bc shows FIN MPN as plain text with format UN35, on the mode of payment row of the
	 * accounting block.
	 */
	private transient ElfField Fcx_Bc=elfFieldPool.getElfField();
	

	private transient ElfField Fld_47a4=elfFieldPool.getElfField();
	private transient ElfField Fld_47b4=elfFieldPool.getElfField();
	private transient ElfField Fld_47c4=elfFieldPool.getElfField();
	private transient ElfField Fld_47d4=elfFieldPool.getElfField();
	private transient ElfField Fld_47e4=elfFieldPool.getElfField();
	/**
	 * Fld_Be, Fld_Be2 and Fld_Bg show serial, number and date of the IDE AST data set; the width
	 * of Fld_Be2 depends on the PERefPrint setting checked in initVisualControls.
	 */
	private transient ElfField Fld_Be=elfFieldPool.getElfField();		
	private transient ElfField Fld_Be2=elfFieldPool.getElfField();		
	private transient ElfField Fld_Bg=elfFieldPool.getElfField();

	private transient ElfField Fld_47a5=elfFieldPool.getElfField();
	private transient ElfField Fld_47b5=elfFieldPool.getElfField();
	private transient ElfField Fld_47c5=elfFieldPool.getElfField();
	private transient ElfField Fld_47d5=elfFieldPool.getElfField();
	private transient ElfField Fld_47e5=elfFieldPool.getElfField();
	/**
	 * Fld_Bi, Fld_Bj and Fld_Bl show serial, number and date of IDE RCP; the same serial decides
	 * getBackgroundIndex.
	 */
	private transient ElfField Fld_Bi=elfFieldPool.getElfField();		
	private transient ElfField Fld_Bj=elfFieldPool.getElfField();		
	private transient ElfField Fld_Bl=elfFieldPool.getElfField();	

	private transient ElfField Fld_47a6=elfFieldPool.getElfField();
	private transient ElfField Fld_47b6=elfFieldPool.getElfField();
	private transient ElfField Fld_47c6=elfFieldPool.getElfField();
	private transient ElfField Fld_47d6=elfFieldPool.getElfField();
	private transient ElfField Fld_47e6=elfFieldPool.getElfField();
	/**
	 * Fld_Bn and Fld_Bp show amount and date of FIN GTY.
	 */
	private transient ElfField Fld_Bn=elfFieldPool.getElfField();		
	private transient ElfField Fld_Bp=elfFieldPool.getElfField();	

	private transient ElfField Fld_47a7=elfFieldPool.getElfField();
	private transient ElfField Fld_47b7=elfFieldPool.getElfField();
	private transient ElfField Fld_47c7=elfFieldPool.getElfField();
	private transient ElfField Fld_47d7=elfFieldPool.getElfField();
	private transient ElfField Fld_47e7=elfFieldPool.getElfField();
	/**
	 * Fld_Br shows FIN AMT FEE; Fld_Bu, declared below, shows FIN AMT DTY.
	 */
	private transient ElfField Fld_Br=elfFieldPool.getElfField();		
		
	private transient ElfField Fld_47a8=elfFieldPool.getElfField();
	private transient ElfField Fld_47b8=elfFieldPool.getElfField();
	private transient ElfField Fld_47c8=elfFieldPool.getElfField();
	private transient ElfField Fld_47d8=elfFieldPool.getElfField();
	private transient ElfField Fld_47e8=elfFieldPool.getElfField();
	private transient ElfField Fld_Bu=elfFieldPool.getElfField();	
	/**
	 * Both currency labels show the same VGS DCU element, one beside the fees total row and one
	 * beside the declaration total row.
	 */
	private transient ElfField Fld_Nat_Cur_Cod_1=elfFieldPool.getElfField();
	private transient ElfField Fld_Nat_Cur_Cod_2=elfFieldPool.getElfField();
	
	/**
	 * Fld_47f and Fld_47g show the item's TAX AMT and TAX MOP on the totals row under the eight
	 * tax lines.
	 */
	private transient ElfField Fld_47f=elfFieldPool.getElfField();
	private transient ElfField Fld_47g=elfFieldPool.getElfField();

	/**
	 * Fields from here to Fld_53c cover the lower page: declaration date and representative, the
	 * TRS control block (result, seals, time limit, officer), the TRS principal and signature, FIN
	 * GTY NAM and the TRS destination office.
	 */
	private transient ElfField Fld_54b=elfFieldPool.getElfField();
	private transient ElfField Fld_Da=elfFieldPool.getElfField();
	private transient ElfField Fld_Db=elfFieldPool.getElfField();
	private transient ElfField Fld_Dc=elfFieldPool.getElfField();
	private transient ElfField Fld_Dd=elfFieldPool.getElfField();
	private transient ElfField Fld_De=elfFieldPool.getElfField();
	private transient ElfField Fld_54c=elfFieldPool.getElfField();
	private transient ElfField Fld_50a=elfFieldPool.getElfField();
	private transient ElfField Fld_50b=elfFieldPool.getElfField();
	private transient ElfField Fld_50c=elfFieldPool.getElfField();
	private transient ElfField Fld_50d=elfFieldPool.getElfField();
	private transient ElfField Fld_50e=elfFieldPool.getElfField();
	private transient ElfField Fld_52a=elfFieldPool.getElfField();
	private transient ElfField Fld_53a=elfFieldPool.getElfField();
	private transient ElfField Fld_53b=elfFieldPool.getElfField();
	private transient ElfField Fld_53c=elfFieldPool.getElfField();
	
	/**
	 * Fld_PstNum is always bound to IDE PST NBR and always disabled, but it is placed on the page
	 * only when PERefPrint is Y.
	 */
	private transient ElfField Fld_PstNum = elfFieldPool.getElfField();	

	private String[] value2;
	private Vector vector;
	private JMenuItem men_itm_add;


	/**
	 * Resolves a message through IntlObj in the un.asybrk bundle; every caption and field
	 * description in initVisualControls passes through here, with the argument handed over
	 * unchanged as the property.
	 */
	private static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}   	     

	/**
	 * Hands fixed page settings to AbstractAWVisualTemplate: two message keys, two numbers, a
	 * flag, two further keys and two rectangles, whose meaning is defined by the base class.
	 */
	public VP_Gsg() {
		super
				(
				new String[] { "asybrk.SAD.GSG",
						   	"asybrk.SAD.GSG.PAI" },
								   	1011, 1500, true, new String[] { "STM.CUS",
														             "STM.BRO" },
								   	new Rectangle[] { new Rectangle(680, 1070, 120, 110),
																				new Rectangle(800, 1270, 120, 110) }

				);
				// Instance field initialisers run only after super returns, so the pooled fields
				// above are assigned by this point; this call comes last, once every widget
				// exists.
				initVisualControlsI18n();
	}

/**
 * Configures the barcode passed in as barCode. Heights and margins are in centimetres: bars 1.0
 * tall, a 0.5 left margin and a 0.1 top margin. It is drawn black on white as Code 128 set B, with
 * no check character and an empty title.
 */
private void setBarcodeProperties(KBarCode barCode) {
	
	barCode.setBarCodeType(1);
	barCode.setTitle("");
	barCode.setCheckCharacter(false);
	barCode.setCode128Set('B');
	barCode.setUPCESytem('1');
  barCode.setBarHeightCM(1.0);
  barCode.setLeftMarginCM(0.5);
  barCode.setTopMarginCM(0.1);
  barCode.setBarCodeForeground(Color.black);
  barCode.setBarCodeBackground(Color.white);

}   
	   
/**
 * Places static captions first with add(x, y, width, height, text) and then each widget with
 * add(x, y, width, height, widget, description). Coordinates are absolute pixels on the page, so
 * moving a field means editing its numbers and often its caption's, e.g. the "3 Forms" caption at
 * y 83 sits over Fld_3a at y 102.
 */
public void initVisualControls() { 
	add(654, 68, 260, 18, lng("Customs Reference"));
	add(510, 23, 140, 20, lng("1             DECLARATION"));
	add(508, 83, 70, 18, lng("3 Forms"));
	add(577, 83, 70, 18, lng("4 Load List"));
	add(508, 124, 64, 18, lng("5 Items"));
	add(577, 124, 95, 18, lng("6 Nbr packages"));
	add(678, 124, 255, 18, lng("7 Reference number"));
	add(654, 102, 70, 18, lng("Manifest"));

	// The "No." captions at x 260 line up with the party code fields added later at x 300 on the
	// same rows, e.g. Exporter at y 48 and Consignee at y 168.
	add(82, 48, 174, 20, lng("2 Exporter"));
	add(260, 48, 35, 20, lng("No."));
	add(82, 168, 170, 18, lng("8 Consignee"));
	add(260, 168, 35, 18, lng("No."));
	add(510, 168, 170, 18, lng("9 Financial"));
	add(686, 168, 35, 18, lng("No."));
	add(590, 242, 81, 18, lng("11 Trading"));
	add(642, 260, 36, 18, lng("cty."));
	add(866, 242, 68, 18, lng("13 C.A.P."));
	add(82, 288, 170, 20, lng("14 Declarant"));
	add(260, 288, 35, 20, lng("No."));
	add(510, 286, 200, 18, lng("15 Country of export"));
	add(720, 286, 107, 18, lng("15 C.E.         Code"));
	add(510, 325, 200, 18, lng("16 Country of origin"));
	add(720, 325, 210, 18, lng("17 Country of destination"));
	add(828, 286, 127, 18, lng("17 C.D.         Code"));
	add(460, 366, 40, 18, lng("19 Ctr."));
	add(510, 365, 380, 18, lng("20 Delivery terms"));
	add(78, 405, 429, 18, lng("21 Identity and nationality of active means of transport crossing the border"));
	add(510, 405, 210, 18, lng("22 Currency & total amount invoiced"));
	add(720, 405, 106, 18, lng("23 Exch. rate"));
	add(830, 405, 200, 18, lng("24 Nature of"));
	add(880, 423, 55, 18, lng("transac."));
	add(78, 445, 112, 18, lng("25 Mode transport"));
	add(117, 462, 68, 20, lng("at border"));
	add(188, 445, 105, 18, lng("26 Inland mode"));
	add(225, 462, 60, 20, lng("Transport"));
	add(510, 445, 246, 18, lng("28 Financial and banking data      Bank Code"));
	add(510, 465, 120, 18, lng("Terms of payment"));
	add(293, 485, 210, 18, lng("30 Location of goods"));
	// Multi-line captions are built from separate one-line keys stacked about 15 or 16 pixels
	// apart, the first at x 1 and the rest indented to x 9 or 10; reflowing such text means
	// editing every piece.
	add(1, 527, 70, 16, lng("31 Packages"));
	add(10, 543, 70, 16, lng("and."));
	add(10, 559, 70, 16, lng("description"));
	add(10, 575, 70, 16, lng("of goods"));
	add(82, 525, 465, 18, lng("Marks and numbers - Containers No(s) - Number and kind"));
	add(82, 543, 97, 17, lng("Marks & no"));
	add(82, 561, 97, 17, lng("of packages"));
	add(82, 579, 97, 18, lng("Nbr & Kind"));
	add(82, 618, 100, 18, lng("Containers No(s)"));
	add(552, 525, 55, 18, lng("32 Item"));
	add(587, 543, 25, 18, lng("No."));
	add(612, 525, 195, 18, lng("33 Commodity code"));
	add(760, 525, 195, 18, lng("Product Identification"));
	add(612, 564, 104, 18, lng("34 Cty. orig. Code"));
	add(722, 564, 135, 18, lng("35 Gross mass (kg)"));
	add(862, 564, 80, 18, lng("36 Prefer."));
	add(612, 603, 102, 18, lng("37 PROCEDURE"));
	add(722, 603, 135, 18, lng("38 Net mass (kg)"));
	add(862, 603, 89, 18, lng("39 Quota"));
	add(612, 644, 320, 18, lng("AWB/BL Number / Previous document"));
	add(880, 644, 52, 18, lng("S/L"));
	add(612, 684, 136, 18, lng("41 Supplementary units"));
	add(1, 707, 70, 15, lng("44 Add. info"));
	add(9, 722, 70, 15, lng("Documents"));
	add(9, 737, 70, 15, lng("Produced"));
	add(9, 752, 70, 15, lng("Certificates"));
	add(9, 766, 70, 15, lng("and autho-"));
	add(9, 782, 70, 15, lng("rization"));
	add(82, 706, 78, 18, lng("Licence No"));
	add(305, 706, 40, 18, lng("D.Val"));
	add(457, 706, 40, 18, lng("D.Qty"));
	add(82, 744, 37, 18, lng("A.D."));
	add(740, 724, 60, 18, lng("A.I. Code"));
	
	// Lab_vin gets its text directly and is then added as a widget, so it can be hidden along with
	// Fld_vin; the other captions have no handle kept.
	Lab_vin.setText(lng("Vin Number"));
	add(625, 764, 100, 18, Lab_vin, lng("Vin Number"));

	add(759, 764, 175, 18, lng("46 Statistical value"));
	add(1, 807, 70, 16, lng("47 Calcul-"));
	add(9, 823, 70, 16, lng("ation of"));
	add(9, 839, 70, 16, lng("taxes"));
	// Tax table column captions at x 82, 129, 248, 367 and 482 match the field columns 81, 129,
	// 249, 366 and 483 used by the eight tax rows.
	add(82, 805, 37, 18, lng("Type"));
	add(129, 805, 122, 18, lng("Tax base"));
	add(248, 805, 105, 18, lng("Rate"));
	add(367, 805, 105, 18, lng("Amount"));
	add(482, 805, 23, 18, lng("MP"));
	add(245, 985, 75, 18, lng("Total"));
	add(510, 805, 205, 18, lng("48 Deferred payment"));
	add(723, 805, 211, 18, lng("49 Identification of warehouse"));
	add(82, 1007, 140, 18, lng("50 Principal"));
	add(270, 1007, 35, 20, lng("No."));
	add(510, 1007, 136, 18, lng("Signature"));
	add(82, 1085, 120, 18, lng("Represented by"));
	add(82, 1105, 120, 18, lng("Place and date"));
	add(1, 1091, 70, 15, lng("51 Intended"));
	add(9, 1106, 70, 15, lng("offices"));
	add(9, 1121, 70, 15, lng("of transit"));
	add(9, 1136, 70, 15, lng("and "));
	add(9, 1151, 70, 15, lng("country"));
	add(1, 1167, 110, 18, lng("52 Guarantee"));
	add(9, 1186, 105, 18, lng("not valid for"));
	add(600, 1168, 45, 18, lng("Code"));
	add(652, 1168, 250, 18, lng("53 Office of destination and country"));
	add(616, 1207, 136, 18, lng("54 Place and date"));
	add(652, 1007, 200, 18, lng("C OFFICE OF DEPARTURE"));
	add(7, 1207, 330, 18, lng("D CONTROL BY OFFICE OF DESTINATION"));
	add(491, 1207, 106, 18, lng("Stamp:"));
	add(79, 1263, 62, 18, lng("Signature"));

	    	
	// Accounting block rows step 21 pixels from y 876 to 981; the "Date" captions at x 790 sit
	// just left of the date fields at x 822.
	add(510, 844, 150, 18, lng("B ACCOUNTING DETAILS"));
	add(510, 876, 145, 18,  lng("Mode of payment"));
	add(510, 897, 145, 18,  lng("Assessment number"));
	add(790, 897, 32, 18,   lng("Date"));
	add(510, 918, 145, 18,  lng("Receipt number"));
	add(790, 918, 32, 18,   lng("Date"));
	add(510, 939, 145, 18,  lng("Guarantee"));
	add(790, 939, 32, 18,   lng("Date"));
	add(510, 960, 145, 18,  lng("Total fees"));
	add(510, 981, 145, 18,  lng("Total declaration"));
	
	// Only the exact string Y turns the option on; any other value or a missing property leaves it
	// off. When on, a slash at x 763 separates the assessment number from the post-entry number
	// added further down.
	if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))){
		add(763, 897, 3, 18, "/");
	}

	
	
// add bar code
	add(64, 2, 344, 38, Lbl_BarCode, lng("Declaration identification, Barcode"));
	setBarcodeProperties(Lbl_BarCode); 
	
	// Lbl_Aa has no description because it is a label facet whose text comes from LBL CUO CLR.
	add(654, 0, 260, 24, Lbl_Aa);
	// Office code and name use separate widgets, Fcx_Aa at y 27 and Fcx_Ab on the next row at y
	// 48, both filled from the same office list in initFacets.
	add(654, 27, 70, 18, Fcx_Aa, lng("Customs clearance office - code"));
	add(300, 48, 198, 18, Fld_2a, lng("Exporter - code"));
	// Fcx_1a and Fld_1b sit side by side because one pick in Fcx_1a fills both through the
	// multiple-data facet in initFacets.
	add(508, 48, 40, 18, Fcx_1a, lng("Type of Declaration"));
	add(554, 48, 20, 18, Fld_1b, lng("Declaration General Procedure code"));
	add(582, 48, 60, 18, Fld_1c, lng("Type of Transit document code"));
	add(654, 48, 273, 18, Fcx_Ab, lng("Customs clearance office - name"));
	add(100, 72, 396, 80, Ftx_2b, lng("Exporter - name & address"));
	add(654, 83, 15, 18, Fld_Ad, lng("Registration serial"));
	add(675, 83, 120, 18, Fld_Ae, lng("Registration number"));
	add(803, 83, 124, 18, Fld_Af, lng("Registration date"));
	add(510, 102, 20, 18, Fld_3a, lng("Number of the Form"));
	add(549, 102, 20, 18, Fld_3b, lng("Total number of Forms"));
	add(582, 102, 60, 18, Fld_4, lng("Number of loading lists"));
	add(726, 102, 201, 18, Fld_Ah, lng("Manifest reference number"));
	add(525, 141, 30, 18, Fld_5, lng("Total number of items"));
	add(597, 141, 60, 18, Fld_6, lng("Total number of packages"));
	add(684, 141, 64, 18, Fld_7a, lng("User reference - year"));
	add(762, 141, 168, 18, Fld_7b, lng("User reference - number"));
	add(300, 168, 198, 18, Fld_8a, lng("Consignee - code"));
	add(732, 168, 198, 18, Fld_9a, lng("Person resp. for financial settlement - code"));
	add(510, 189, 420, 50, Ftx_9b, lng("Person resp. for financial settlement - name & address"));
	add(100, 192, 396, 80, Ftx_8b, lng("Consignee - name & address"));
	add(506, 242, 83, 18, Lbl_10a);
	add(558, 260, 28, 18, Lbl_10b);
	add(510, 261, 40, 18, Fcx_10, lng("Country of first destination / last provenance"));
	add(595, 261, 40, 18, Fcx_11, lng("Trading country"));
	add(676, 242, 179, 18, Lbl_12);
	add(678, 261, 175, 18, Fld_12, lng("Value details"));
	add(870, 261, 60, 18, Fld_13, lng("Common Agricultural Policy reference"));
	add(300, 288, 196, 16, Fld_14a, lng("Declarant - code"));
	add(510, 302, 198, 18, Fcx_15a, lng("Country of export - name"));
	add(736, 302, 40, 18, Fcx_15b, lng("Country of export - code"));
	add(792, 302, 30, 18, Fld_15c, lng("Country of export - region code"));
	add(842, 302, 40, 18, Fcx_17a, lng("Country of destination - code"));
	add(900, 302, 30, 18, Fld_17b, lng("Country of destination - region code"));
	add(100, 308, 396, 54, Ftx_14b, lng("Declarant - name & address"));
	add(510, 342, 198, 18, Fld_16, lng("Country of origin - name"));
	add(732, 342, 198, 18, Fcx_17c, lng("Country of destination - name"));
	add(78, 365, 380, 18, Lbl_18a);
	add(102, 383, 298, 18, Fld_18a, lng("Ident. of Means of Transport at depart./arrival"));
	add(415, 383, 40, 18, Fcx_18b, lng("Nat. of Means of Transport at depart./arrival"));
	// Fld_19 is a 15 by 15 check box between the transport nationality and the delivery terms
	// code.
	add(468, 383, 15, 15, Fld_19, lng("Container flag"));
	add(506, 383, 48, 18, Fcx_20a, lng("Delivery terms - code"));
	add(564, 383, 324, 18, Fld_20b, lng("Delivery terms - place"));
	add(906, 383, 24, 18, Fld_20c, lng("Delivery terms - situation code"));
	add(102, 423, 298, 18, Fld_21a, lng("Identity of Means of Transport at the border"));
	add(462, 423, 40, 18, Fcx_21b, lng("Nationality of Means of Transport at the border"));
	add(79, 462, 32, 18, Fcx_25, lng("Mode of transport crossing the border"));
	add(187, 462, 32, 18, Fcx_26, lng("Inland mode of transport"));


	add(293, 445, 210, 18, Lbl_27a);
	add(300, 462, 55, 18, Fld_27a, lng("Place of loading/unloading - code"));
	add(357, 462, 145, 18, Fld_27b, lng("Place of loading/unloading - name"));
	add(78, 485, 210, 18, Lbl_29a);
	add(79, 503, 60, 18, Fcx_29a, lng("Border customs office - code"));
	add(143, 503, 141, 18, Fcx_29b, lng("Border customs office - name"));
	add(300, 503, 198, 18, Fld_30, lng("Location of goods"));
	// The marks memo is 35 pixels tall so more than one line fits.
	add(183, 543, 357, 35, Ftx_31b1, lng("Marks and numbers of packages 1"));
	add(506, 423, 48, 18, Fcx_22a, lng("Invoice currency - code"));
	add(564, 423, 147, 18, Fld_22b, lng("Total amount invoiced"));
	add(729, 423, 87, 18, Fld_23, lng("Invoice currency - exchange rate"));
	add(827, 423, 20, 18, Fld_24a, lng("Nature of transaction - code 1"));
	add(851, 423, 20, 18, Fld_24b, lng("Nature of transaction - code 2"));




	add(756, 446, 174, 18, Fcx_28b, lng("Bank - code"));
	add(639, 465, 45, 18, Fcx_28d, lng("Terms of payment - code"));
	add(687, 465, 243, 18, Fcx_28e, lng("Terms of payment - description"));
	add(513, 484, 417, 18, Fcx_28f, lng("Bank - name"));
	add(513, 503, 172, 18, Fcx_28g, lng("Bank branch - code"));
	add(688, 503, 242, 18, Fld_28h, lng("Bank file number"));


	// From here the widgets belong to the item part of the page; initFacets binds them to the
	// attached item data set, not to the document.
	add(552, 543, 30, 18, Fld_32, lng("Item number"));
	add(618, 543, 90, 18, Fld_33a, lng("Harmonized system commodity code"));
	add(720, 543, 30, 18, Fld_33b, lng("Commodity code (national precision # 2"));

	add(759, 543, 175, 18, Fld_33e, lng("Product Identification Code"));

	add(183, 579, 48, 18, Fld_31e, lng("Number of packages - item"));
	add(246, 579, 357, 18, Fcx_31f, lng("Kind of packages - code"));
	add(624, 581, 40, 18, Fcx_34a, lng("Country of origin - code"));
	add(684, 581, 30, 18, Fld_34b, lng("Country of origin - region code"));
	add(723, 581, 129, 18, Fld_35, lng("Gross mass"));
	add(862, 581, 70, 18, Fcx_36, lng("Preference code"));
	add(246, 598, 357, 18, Fcx_31g, lng("Kind of packages - name"));
	// The four container number fields are placed here, but initRules hides them.
	add(183, 618, 190, 18, Ftx_31c1, lng("Container Number 1"));
	add(375, 618, 190, 18, Ftx_31c2, lng("Container Number 2"));
	add(612, 621, 55, 18, Fcx_37a, lng("Extended customs procedure code"));
	add(678, 621, 35, 18, Fcx_37b, lng("National customs procedure code"));
	add(723, 621, 129, 18, Fld_38, lng("Net mass"));
	add(862, 621, 70, 18, Fld_39, lng("Quota reference"));
	add(183, 637, 190, 18, Ftx_31c3, lng("Container Number 3"));
	add(375, 637, 190, 18, Ftx_31c4, lng("Container Number 4"));
	add(81, 656, 522, 29, Ftx_31j, lng("Description of goods"));
	add(81, 686, 522, 17, Ftx_31k, lng("Commercial Description of goods"));
	add(618, 662, 265, 18, Fld_40, lng("AWB/BL Number (Transport document number)"));
	add(880, 662, 41, 18, Fld_40s, lng("S/L)"));
	add(612, 702, 45, 18, Fcx_41a, lng("Supplementary units, code"));
	add(658, 702, 90, 18, Fld_41b, lng("Supplementary units, quantity"));

	add(759, 684, 124, 18, Lbl_42);
	add(759, 702, 117, 18, Fld_42, lng("Item price"));
	add(909, 702, 30, 15, Lbl_43c);
	add(884, 684, 55, 18, Lbl_43);
	add(885, 702, 23, 18, Fld_43, lng("Valuation method code"));
	add(162, 706, 80, 18, Fld_44b, lng("Licence reference number"));
	add(248, 706, 53, 18, Fld_44b1, lng("Licence reference Year"));
	add(345, 706, 105, 18, Fld_44d, lng("Value amount deducted from licence"));
	add(498, 706, 105, 18, Fld_44f, lng("Quantity deducted from licence"));
	add(111, 725, 492, 18, Fld_44g, lng("Value details - item"));
	add(759, 741, 36, 18, Fld_44j, lng("A.I. code"));

	add(806, 724, 129, 18, Lbl_45);
	add(807, 741, 124, 18, Fld_45, lng("Rate of adjustment"));
	add(111, 744, 492, 18, Fld_44i, lng("Attached documents codes - item"));
	add(81, 764, 342, 18, Fld_44k, lng("Previous document reference"));
	add(429, 764, 174, 18, Fld_44l, lng("Additional warehouse code"));
	add(81, 783, 342, 18, Ftx_44m, lng("Free text"));
	add(429, 783, 174, 18, Fld_44n, lng("Reserved field (use not defined)"));

	// Fld_vin shares the x 625 column with Lab_vin just above it at y 764.
	add(625, 783, 100, 18, Fld_vin, lng("Vin Number"));
	add(759, 783, 172, 18, Fld_46, lng("Statistical value"));

	add(513, 822, 195, 18, Fld_48, lng("Deferred payment reference"));
	add(723, 822, 135, 18, Fcx_49a, lng("Identification of warehouse"));
	add(867, 822, 63, 18, Fld_49b, lng("Warehouse time delay"));

	// Tax rows start at y 828 and step 19 pixels, so row N sits at 828 + 19 × (N − 1); row 8 lands
	// at 961, just above the totals row at 985.
	add(81, 828, 36, 18, Fld_47a1, lng("Duty - Tax code         (tax  1)"));
	add(129, 828, 105, 18, Fld_47b1, lng("Duty - Tax base amount  (tax  1)"));
	add(249, 828, 104, 18, Fld_47c1, lng("Duty - Tax rate         (tax  1)"));
	add(366, 828, 108, 18, Fld_47d1, lng("Duty - Tax amount       (tax  1)"));
	add(483, 828, 15, 18, Fld_47e1, lng("MP - Method of payment  (tax  1)"));
	
	// The PIN field sits in the accounting header row at y 846 and is disabled in initRules.
	add(660, 846, 100, 18, Fld_HolPin, lng("Prepay Account PIN"));
	add(765, 846, 170, 18, Fld_Ba, lng("Total taxes amount by manual input"));
	add(81, 847, 36, 18, Fld_47a2, lng("Duty - Tax code         (tax  2)"));
	add(129, 847, 105, 18, Fld_47b2, lng("Duty - Tax base amount  (tax  2)"));
	add(249, 847, 104, 18, Fld_47c2, lng("Duty - Tax rate         (tax  2)"));
	add(366, 847, 108, 18, Fld_47d2, lng("Duty - Tax amount       (tax  2)"));
	add(483, 847, 15, 18, Fld_47e2, lng("MP - Method of payment  (tax  2)"));
	add(81, 866, 36, 18, Fld_47a3, lng("Duty - Tax code         (tax  3)"));
	add(129, 866, 105, 18, Fld_47b3, lng("Duty - Tax base amount  (tax  3)"));
	add(249, 866, 104, 18, Fld_47c3, lng("Duty - Tax rate         (tax  3)"));
	add(366, 866, 108, 18, Fld_47d3, lng("Duty - Tax amount       (tax  3)"));
	add(483, 866, 15, 18, Fld_47e3, lng("MP - Method of payment  (tax  3)"));
	add(660, 873, 270, 18, Fcx_Bc, lng("Mode of payment name"));
	add(81, 885, 36, 18, Fld_47a4, lng("Duty - Tax code         (tax  4)"));
	add(129, 885, 105, 18, Fld_47b4, lng("Duty - Tax base amount  (tax  4)"));
	add(249, 885, 104, 18, Fld_47c4, lng("Duty - Tax rate         (tax  4)"));
	add(366, 885, 108, 18, Fld_47d4, lng("Duty - Tax amount       (tax  4)"));
	add(483, 885, 15, 18, Fld_47e4, lng("MP - Method of payment  (tax  4)"));
	add(660, 897, 15, 18, Fld_Be, lng("Assessment - serial number"));
	
	// Both branches keep the assessment number's right edge at 783: with the option on the field
	// is 80 wide (681 to 761), the slash fills 763 to 766 and Fld_PstNum 768 to 783; with it off
	// the field is 102 wide and ends at 783. Fld_Bg then starts at 822 either way.
	if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint"))){
		add(681, 897, 80, 18, Fld_Be2, lng("Assessment - number"));
		add(768, 897, 15, 18, Fld_PstNum, lng("Post-entry nb."));
	}else{
		add(681, 897, 102, 18, Fld_Be2, lng("Assessment - number"));
	}
	add(822, 897, 108, 18, Fld_Bg, lng("Assessment - date"));
	add(81, 904, 36, 18, Fld_47a5, lng("Duty - Tax code         (tax  5)"));
	add(129, 904, 105, 18, Fld_47b5, lng("Duty - Tax base amount  (tax  5)"));
	add(249, 904, 104, 18, Fld_47c5, lng("Duty - Tax rate         (tax  5)"));
	add(366, 904, 108, 18, Fld_47d5, lng("Duty - Tax amount       (tax  5)"));
	add(483, 904, 15, 18, Fld_47e5, lng("MP - Method of payment  (tax  5)"));
	add(660, 918, 15, 18, Fld_Bi, lng("Receipt - serial number"));
	add(681, 918, 102, 18, Fld_Bj, lng("Receipt - number"));
	add(822, 918, 108, 18, Fld_Bl, lng("Receipt - date"));
	add(81, 923, 36, 18, Fld_47a6, lng("Duty - Tax code         (tax  6)"));
	add(129, 923, 105, 18, Fld_47b6, lng("Duty - Tax base amount  (tax  6)"));
	add(249, 923, 104, 18, Fld_47c6, lng("Duty - Tax rate         (tax  6)"));
	add(366, 923, 108, 18, Fld_47d6, lng("Duty - Tax amount       (tax  6)"));
	add(483, 923, 15, 18, Fld_47e6, lng("MP - Method of payment  (tax  6)"));
	add(660, 939, 123, 18, Fld_Bn, lng("Guarantee - amount"));
	add(822, 939, 108, 18, Fld_Bp, lng("Guarantee - date"));
	add(81, 942, 36, 18, Fld_47a7, lng("Duty - Tax code         (tax  7)"));
	add(129, 942, 105, 18, Fld_47b7, lng("Duty - Tax base amount  (tax  7)"));
	add(249, 942, 104, 18, Fld_47c7, lng("Duty - Tax rate         (tax  7)"));
	add(366, 942, 108, 18, Fld_47d7, lng("Duty - Tax amount       (tax  7)"));
	add(483, 942, 15, 18, Fld_47e7, lng("MP - Method of payment  (tax  7)"));


	// The fees total shares the x 660 column with the guarantee and receipt rows above and the
	// declaration total below.
	add(660, 960, 123, 18, Fld_Br, lng("Amount of global taxes for the declaration"));
			
	add(81, 961, 36, 18, Fld_47a8, lng("Duty - Tax code         (tax  8)"));
	add(129, 961, 105, 18, Fld_47b8, lng("Duty - Tax base amount  (tax  8)"));
	add(249, 961, 104, 18, Fld_47c8, lng("Duty - Tax rate         (tax  8)"));
	add(366, 961, 108, 18, Fld_47d8, lng("Duty - Tax amount       (tax  8)"));
	add(483, 961, 15, 18, Fld_47e8, lng("MP - Method of payment  (tax  8)"));


	// Currency labels at x 792 sit to the right of the two totals on rows 960 and 981.
	add(792, 960, 141, 18, Fld_Nat_Cur_Cod_1, lng("Default national currency code"));
	add(792, 981, 141, 18, Fld_Nat_Cur_Cod_2, lng("Default national currency code"));


	add(660, 981, 123, 18, Fld_Bu, lng("Total amount of duties & taxes for declaration"));


	add(324, 985, 150, 18, Fld_47f, lng("Item amount of Duties and taxes"));
	add(483, 985, 15, 18, Fld_47g, lng("Mode of payment for item amount"));

	add(816, 1221, 105, 18, Fld_54b, lng("Date of declaration"));

	add(147, 1224, 303, 18, Fld_Da, lng("Results of control"));
	add(147, 1243, 42, 18, Fld_Db, lng("Seals affixed - Number"));
	add(192, 1243, 153, 18, Fld_Dc, lng("Seals affixed - Identity"));

	add(351, 1243, 99, 18, Fld_Dd, lng("Transit time limit (date)"));
	add(147, 1263, 198, 18, Fld_De, lng("Customs officer name"));

	add(615, 1263, 192, 18, Fld_54c, lng("Name of representative of declarant"));


	// Transit principal block, placed under the "50 Principal" caption at y 1007.
	add(292, 1007, 140, 18, Fld_50a, lng("Principal responsible for transit - code"));
	add(82, 1028, 280, 50, Fld_50b, lng("Principal responsible for transit - name"));
	add(212, 1085, 280, 18, Fld_50c, lng("Representative of Principal responsible for transit"));
	add(212, 1105, 280, 18, Fld_50d, lng("Place of signature of transit"));
	add(502, 1105, 99, 18, Fld_50e, lng("Date of signature of transit"));
	add(131, 1167, 220, 18, Fld_52a, lng("Guarantee reference code"));
	add(652, 1184, 60, 18, Fld_53a, lng("Customs office of destination for transit - code"));
	add(722, 1184, 150, 18, Fld_53b, lng("Customs office of destination for transit - name"));
	add(882, 1184, 40, 18, Fld_53c, lng("Country of customs office of destination for transit"));
}

//------------------------------------------------------------------------------------------//
   @Override
   public void initFacets() {
   	// Base facets are set up first; if no document is attached the method stops right after,
   	// leaving every widget on this page unbound.
   	super.initFacets();
		D_asysad sad =(D_asysad)getDocument();
		// vd supplies the language stored by languageChanged.
		VD_asysad vd = (VD_asysad) getVisualDocument();
		if (sad==null) return;
		AbstractOperation operation = sad.getStartedOperation(); 
		System.out.println("The operaion on tessss is" +operation);
		
		// The language comes from vd.locale once languageChanged has stored one, otherwise from
		// the component locale. sadUtil.getLngIndexes turns it into an Integer column offset and a
		// String suffix: lookups read names from column 3 + index and use format names ending in
		// index_, such as CUO_NAM followed by the suffix.
		String lng = vd.locale==null ? getLocale().getLanguage(): vd.locale;		
		Object[] indexes = sadUtil.getLngIndexes(sad, lng);
		int index = ((Integer) indexes[0]).intValue();
		String index_ = (String) indexes[1];			
		   
		//Here we add facets for different visual fields.		
		DataSet sad_PTY = ds("PTY");		
		// Data set handles are fetched once here and reused below; each ds call walks one level of
		// the document tree, e.g. IDE then CUO for the clearance office.
		DataSet sad_FRM = sad_PTY.ds("FRM");		
		DataSet sad_NBR = sad_PTY.ds("NBR");		
		DataSet sad_IDE = ds("IDE");	
		DataSet sad_CUO = sad_IDE.ds("CUO");		
		DataSet sad_TYP = sad_IDE.ds("TYP");	
		DataSet sad_REG = sad_IDE.ds("REG");		
		DataSet sad_CMP = ds("CMP");	
		DataSet sad_EXP = sad_CMP.ds("EXP");
		DataSet sad_CON = sad_CMP.ds("CON");	
		DataSet sad_FIS = sad_CMP.ds("FIS");		
		DataSet sad_DEC = ds("DEC");
		DataSet sad_REF = sad_DEC.ds("REF");	
		DataSet sad_GEN = ds("GEN");
		DataSet sad_CTY = sad_GEN.ds("CTY");	
		DataSet sad_EPT = sad_CTY.ds("EPT");	
		DataSet sad_DES = sad_CTY.ds("DES");	
		DataSet sad_TPT = ds("TPT");
		DataSet sad_LOP = sad_TPT.ds("LOP");
		DataSet sad_MOT = sad_TPT.ds("MOT");
		DataSet sad_TOD = sad_TPT.ds("TOD");
		DataSet sad_DPA = sad_MOT.ds("DPA");	
		DataSet sad_BRD = sad_MOT.ds("BRD");	
		DataSet sad_FIN = ds("FIN");
		DataSet sad_TR = sad_FIN.ds("TRA");		
		DataSet sad_BNK =sad_FIN.ds("BNK");			
		DataSet sad_TOP = sad_FIN.ds("TOP");	
		
		
	
		//PTY
		addFacetLabel(Lbl_Aa, sad.ds("LBL").ds("CUO").de("CLR"));
		
			// value and data carry the list of offices the user may pick; both stay unset unless
			// the middle-tier call below returns a non-empty list.
			String[] value =null;
			Data data = new Data();	

			// The attached data set is the item the page shows; every item facet further down
			// binds to it.
			DataSet itm = getAttachedDataSet();
			
			
		   // The office list is requested only when the office code is editable and the document
		   // has a transaction, so a disabled code field or a document without a transaction skips
		   // the round trip.
		   if(sad_CUO.de("COD").isEnabled() && sad.getTransaction()!=null){
		   	// Middle event 3054 is applied with an empty request set and its result read as a data
		   	// set; a null result leaves value null.
		   	TransactionEvent te = getDocument().applyMiddleEvent(3054, new DataSet());
				DataSet result = te.getResult();	
				if(result!=null){						
					
					// The result is one comma-separated string, trimmed first; an empty string
					// leaves value null, while e.g. "A1,B2" gives the array [A1, B2].
					String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
					if(!usrAuthorizedCuos.equals(""))
						value = usrAuthorizedCuos.split(",");			
					
					// split returns an empty array for a string of commas only, so this length
					// check keeps data unset in that case.
					if(value!= null && value.length>0){
						 data.tryToSetContent(value);						 
					}
				}
			}	
		
			// Column lists for the lookups, one entry per column separated by semicolons and
			// ending in a width; restricted1 and restricted2 differ only in which column carries
			// the star, matching the code widget and the name widget. With a suffix of 2,
			// restricted1 reads "CUO_COD * 75; CUO_NAM2 320".
			String restricted1="CUO_COD * 75; CUO_NAM"+index_+" 320";
			String restricted2="CUO_COD 75; CUO_NAM"+index_+" * 320";
			String multiple1="MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC" +index_ +" 300";
			
			// index2_ names the column the name combo keys on; it follows index_ except for
			// suffixes 4 and 5.
			String index2_=index_;
			
			// For suffixes 4 and 5 the lists name every name column explicitly (CUO_NAM, CUO_NAM2
			// and, for 5, CUO_NAM3) and index2_ is cleared, so the name combo keys on plain
			// CUO_NAM.
			if( "4".equals(index_)){
				restricted1 = "CUO_COD * 75; CUO_NAM 320; CUO_NAM2 320";
				restricted2 = "CUO_COD 75; CUO_NAM * 320; CUO_NAM2 320";
				multiple1="MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC 300; MOD_DSC2 300";
				index2_="";
			}
			if("5".equals(index_)){
				restricted1 = "CUO_COD * 75; CUO_NAM 320; CUO_NAM2 320; CUO_NAM3 320";
				restricted2 = "CUO_COD 75; CUO_NAM * 320; CUO_NAM2 320; CUO_NAM3 320";
				multiple1="MOD_COD [U3] * 30; CP1_COD [N1] 15; MOD_DSC 300; MOD_DSC2 300; MOD_DSC3 300";
				index2_="";
			}

			// Restricted combos are used only when the code is editable and an office array came
			// back; a non-null empty array (commas only) also takes this branch with data left
			// without content. Both combos share data, so code and name offer the same restricted
			// set; otherwise both use the full UN_CUO_TAB lookup.
			if(sad_CUO.de("COD").isEnabled() && value!=null){
				addFacetHistorizeRestrictedMultipleData(Fcx_Aa, sad_CUO.de("COD"), new RestrictHTComboBoxModelMultipleData(data, DHMMapManager.htI18n(sad,"UN_CUO_TAB",0), FormatDictionary.getInstance().getLookupFormat(restricted1),"CUO_COD"), restricted1, null);				
				addFacetHistorizeRestrictedMultipleData(Fcx_Ab, sad_CUO.de("NAM"), new RestrictHTComboBoxModelMultipleData(data, DHMMapManager.htI18n(sad,"UN_CUO_TAB",3+index), FormatDictionary.getInstance().getLookupFormat(restricted2),"CUO_NAM"+index2_),restricted2, null);				
			}
			else{							
				// Fallback lookups read the code from column 0 and the name from column 3 + index.
				addFacetHistorize(Fcx_Aa, sad_CUO.de("COD"), sad.htI18n("UN_CUO_TAB",0), "CUO_CODNAM"+index_);				
				addFacetHistorize(Fcx_Ab, sad_CUO.de("NAM"), sad.htI18n("UN_CUO_TAB",3+index), "CUO_NAM"+index_);
			
			}

			
			// A single pick in Fcx_1a fills both Fcx_1a and Fld_1b: multiple1 lists the MOD_COD
			// and CP1_COD columns and the target array names both widgets.
			addFacetHistorizeMultipleData(Fcx_1a, sad_TYP.de("SAD"), DHMMapManager.htI18n(sad,"UN_MOD_TAB",0), multiple1 ,new ElfField[]{Fcx_1a, Fld_1b});		
			addFacetText(Fld_1b, sad_TYP.de("PRC"),"N1");
			addFacetText(Fld_1c, sad_TYP.de("TRS"),"A5");
			addFacetText(Fld_3a, sad_FRM.de("NBR"),"N3");
			// Form total, item count, loading lists and packages use addFacetNumericPositive with
			// named formats rather than pattern strings.
			addFacetNumericPositive(Fld_3b, sad_FRM.de("TOT"),"Forms_Nbr");			
			addFacetNumericPositive(Fld_5, sad_NBR.de("ITM"),"Nbr_of_Items");	
			
			
			// Party codes keep a per-field history under the keys history_2a, history_8a and
			// history_14a; the name and address memos use their own memo formats.
			addFacetTextHistory(Fld_2a, sad_EXP.de("COD"), "CmpCod", "history_2a");			
			addFacetMemo(Ftx_2b, sad_EXP.de("NAM"), "UN179*5*35");
			addFacetTextHistory(Fld_8a, sad_CON.de("COD"),"CmpCod", "history_8a");
			
			addFacetMemo(Ftx_8b, sad_CON.de("NAM"), "UN179*5*35");			
			addFacetTextHistory(Fld_14a, sad_DEC.de("COD"),"DecCod", "history_14a");
			addFacetMemo(Ftx_14b, sad_DEC.de("NAM"), "X179*5*35");			
			addFacetNumericPositive(Fld_4, sad_NBR.de("LDL"),"Ldl_Nbr");			
			addFacetText(Fld_Ad, sad_REG.de("SER"),"UN1");
			addFacetText(Fld_Ae, sad_REG.de("NBR"),"X11");
			addFacetDate(Fld_Af, sad_REG.de("DAT"),"Date");
			addFacetText(Fld_Ah, sad_IDE.de("MAN"),"X28");
			addFacetNumericPositive(Fld_6, sad_NBR.de("PCK"),"Pack_Nbr");
			addFacetText(Fld_7a, sad_REF.de("YER"),"N4");
			addFacetText(Fld_7b, sad_REF.de("NBR"),"AN17[-/]");
			
			
			
			// Bound to the same REF NBR element as Fld_7b, so the barcode and the text field show
			// one value.
			addFacet(Lbl_BarCode,sad_REF.de("NBR"));
			addFacetTextHistory(Fld_9a, sad_FIS.de("COD"),"CmpCod", "history_9a");
			addFacetMemo(Ftx_9b, sad_FIS.de("NAM"),"X179*5*35");
			//Second Pane

			addFacetLabel(Lbl_10a, sad.ds("LBL").ds("FLT").de("FL1"));				
			addFacetLabel(Lbl_10b, sad.ds("LBL").ds("FLT").de("FL2"));			
					
			// Country lookups bind code widgets to column 0 and name widgets to column 3 + index
			// of UN_CTY_TAB, with format names carrying the language suffix.
			addFacetHistorize(Fcx_10, sad_CTY.de("FLT"), DHMMapManager.htI18n(sad,"UN_CTY_TAB",0), "CTY_CODNAM"+index_);
			addFacetHistorize(Fcx_11, sad_CTY.de("TRD"), DHMMapManager.htI18n(sad,"UN_CTY_TAB",0), "CTY_CODNAM"+index_);
			
			addFacetLabel(Lbl_12, sad.ds("LBL").de("VDT"));
			// Fld_12 takes GEN VDT, while Lbl_12 takes its text from LBL VDT.
			addFacetNumericPositive(Fld_12, sad_GEN.de("VDT"),"NMU");

			addFacetHistorize(Fld_13, sad_GEN.de("CAP"), DHMMapManager.htI18n(sad,"UN_CAP_TAB",0), "CAP_CODNAM"+index_);

			
			addFacetHistorize(Fcx_15a, sad_EPT.de("NAM"), DHMMapManager.htI18n(sad,"UN_CTY_TAB",3+index), "CTY_NAM"+index_);
			addFacetHistorize(Fcx_15b, sad_EPT.de("COD"), DHMMapManager.htI18n(sad,"UN_CTY_TAB",0), "CTY_CODNAM"+index_);
			addFacetText(Fld_15c, sad_EPT.de("CRG"),"UN4");			
			addFacetHistorize(Fcx_17a, sad_DES.de("COD"), DHMMapManager.htI18n(sad,"UN_CTY_TAB",0), "CTY_CODNAM"+index_);
			addFacetText(Fld_17b, sad_DES.de("CRG"),"UN4");
			addFacetText(Fld_16, sad_CTY.de("ORG"),"X35");
			addFacetHistorize(Fcx_17c, sad_DES.de("NAM"), DHMMapManager.htI18n(sad,"UN_CTY_TAB",3+index), "CTY_NAM"+index_);
			
			addFacetLabel(Lbl_18a, sad.ds("LBL").de("DPA"));
			addFacetText(Fld_18a, sad_DPA.de("NAM"),"UX27");
			addFacetHistorize(Fcx_18b, sad_DPA.de("CTY"), DHMMapManager.htI18n(sad,"UN_CTY_TAB",0), "CTY_CODNAM"+index_);
			addFacetCheckBox(Fld_19, sad_TPT.de("CTF"));
			
			addFacetText(Fld_21a, sad_BRD.de("NAM"),"UX27");
			addFacetHistorize(Fcx_21b, sad_BRD.de("CTY"), DHMMapManager.htI18n(sad,"UN_CTY_TAB",0), "CTY_CODNAM"+index_);

			// Fcx_25 reads the border mode from BRD COD and Fcx_26 the inland mode from MOT INL;
			// both use UN_MOT_TAB.
			addFacetHistorize(Fcx_25, sad_BRD.de("COD"),DHMMapManager.htI18n(sad,"UN_MOT_TAB",0),  "MOT_CODNAM"+index_);			
			addFacetHistorize(Fcx_26, sad_MOT.de("INL"), DHMMapManager.htI18n(sad,"UN_MOT_TAB",0),  "MOT_CODNAM"+index_);

			addFacetLabel(Lbl_27a, sad.ds("LBL").de("LOP"));
			addFacetHistorize(Fld_27a, sad_LOP.de("COD"),DHMMapManager.htI18n(sad,"UN_LOC_TAB",0), "LOC_CODNAM"+index_);
			addFacetHistorize(Fld_27b, sad_LOP.de("NAM"),DHMMapManager.htI18n(sad,"UN_LOC_TAB",3+index), "LOC_NAM"+index_);
			// restrictedCuo lists SHD_CUO as the first column so the location-of-goods list can be
			// limited by the clearance office code.
			String restrictedCuo="SHD_CUO [UN5] 1; SHD_COD [X17] * 100; SHD_NAM"+index_+" 300";
			addFacetLabel(Lbl_29a, sad.ds("LBL").ds("CUO").de("BRD"));			
			addFacetHistorize(Fcx_29a, sad_TPT.ds("CUO").de("COD"),DHMMapManager.htI18n(sad,"UN_CUO_TAB",0), "CUO_CODNAM"+index_);
			addFacetHistorize(Fcx_29b, sad_TPT.ds("CUO").de("NAM"),DHMMapManager.htI18n(sad,"UN_CUO_TAB",3+index), "CUO_NAM"+index_);			
			
			// With no started operation the full UNA_SHD_TAB lookup is used; once an operation is
			// running the list is restricted by sad_CUO COD, the office bound above.
			if(operation==null){
				addFacetHistorize(Fld_30, sad_TPT.de("LOC"), DHMMapManager.htI18n(sad,"UNA_SHD_TAB",0), "SHD_CODNAM"+index_);
			}else{
				addFacetHistorizeRestricted(Fld_30, sad_TPT.de("LOC"), DHMMapManager.htI18n(sad,"UNA_SHD_TAB",0),restrictedCuo, sad_CUO.de("COD"));
			}
					
			addFacetHistorize(Fcx_20a, sad_TOD.de("COD"),DHMMapManager.htI18n(sad,"UN_TOD_TAB",0), "TOD_CODNAM"+index_);
			addFacetText(Fld_20b, sad_TOD.de("PLC"),"X28");
			addFacetText(Fld_20c, sad_TOD.de("SIT"),"UN2");
			
			DataSet inv = ds("VGS").ds("INV");
			addFacetHistorize(Fcx_22a, inv.ds("CUR").de("COD"),DHMMapManager.htI18n(sad,"UN_CUR_TAB",0), "CUR_CODNAM"+index_);
			addFacetNumericPositive(Fld_22b, inv.ds("AMT").de("FCX"),"OthCurVal");
			addFacetNumericPositive(Fld_23, inv.ds("CUR").de("RAT"),"RAT");
			addFacetHistorize(Fld_24a, sad_TR.de("NA1"),DHMMapManager.htI18n(sad,"UN_TR1_TAB",0), "TR1_CODNAM"+index_);
			// restricted3 marks TR2_COD with the star and follows the same suffix 4 and 5 rule as
			// the office lists.
			String restricted3="TR1_COD [N1] 15; TR2_COD [N1] * 15; TR2_DSC"+index_+" 300";
			
			if( "4".equals(index_)){
				restricted3="TR1_COD [N1] 15; TR2_COD [N1] * 15; TR2_DSC 300; TR2_DSC2 300";
			}
			if( "5".equals(index_)){
				restricted3="TR1_COD [N1] 15; TR2_COD [N1] * 15; TR2_DSC 300; TR2_DSC2 300; TR2_DSC3 300";
			}
			
			 if (DHMMapManager.htI18n(sad,"UN_TR2_TAB")!=null){ //May occur that one of the external tables does not exist so check is made
				addFacetHistorizeRestricted(Fld_24b, sad_TR.de("NA2"),DHMMapManager.htI18n(sad,"UN_TR2_TAB",1), restricted3, sad_TR.de("NA1"));				
			}else{
				// Without UN_TR2_TAB the widget still gets a plain lookup with the restricted3
				// format, but no controlling element.
				addFacetHistorize(Fld_24b, sad_TR.de("NA2"),DHMMapManager.htI18n(sad,"UN_TR2_TAB",1), restricted3);				
			}

			// Bank and terms-of-payment lookups; the bank name Fcx_28f is plain X35 text and
			// initRules disables it.
			addFacetHistorize(Fcx_28b, sad_BNK.de("COD"), DHMMapManager.htI18n(sad,"UN_BNK_TAB",0), "BNK_CODNAM"+index_);
			addFacetHistorize(Fcx_28d, sad_TOP.de("COD"), DHMMapManager.htI18n(sad,"UN_TOP_TAB",0), "TOP_CODNAM"+index_);
			addFacetHistorize(Fcx_28e, sad_TOP.de("NAM"), DHMMapManager.htI18n(sad,"UN_TOP_TAB",3+index), "TOP_NAM"+index_);
			addFacetText(Fcx_28f, sad_BNK.de("NAM"),"X35");
			
			// Branch codes follow the same pattern: restricted by the bank code when UN_BRA_TAB
			// exists, plain otherwise, both reading column 1.
			if (DHMMapManager.htI18n(sad,"UN_BRA_TAB")!=null){
				addFacetHistorizeRestricted(Fcx_28g, sad_BNK.de("BRA"), DHMMapManager.htI18n(sad,"UN_BRA_TAB",1), "BRA_CODNAM"+index_, sad_BNK.de("COD"));
			}else{
				addFacetHistorize(Fcx_28g, sad_BNK.de("BRA"), DHMMapManager.htI18n(sad,"UN_BRA_TAB",1), "BRA_CODNAM"+index_);
			}
			addFacetText(Fld_28h, sad_BNK.de("FRE"),"X35");
						
			////////////////////////////////////////////////////////////////////////////////////////
			//  Describe facets for facets specific to the Item data set.								   		 //
			////////////////////////////////////////////////////////////////////////////////////////
			DataSet itm_PCK = itm.ds("PCK");			
			DataSet itm_TAR = itm.ds("TAR");
			DataSet itm_TAR_HSC = itm_TAR.ds("HSC");
			DataSet itm_GDS = itm.ds("GDS");
			DataSet itm_GDS_ORG = itm_GDS.ds("ORG");
			DataSet itm_VIT_WGT = itm.ds("VIT").ds("WGT");
			DataSet itm_TPCS = itm_TAR.ds("PRC");
			DataSet itm_LNK = itm.ds("LNK");
			DataSet itm_PCK_TYP = itm_PCK.ds("TYP");
			DataSet itm_LIC = itm.ds("LIC");
							
			// The item rank RNK is shown in Fld_32, which initRules disables.
			addFacetNumericPositive(Fld_32, itm.de("RNK"),"Itm_Nbr");
			
			DataSet Mrk=itm_PCK.ds("MRK");
			addFacetMemo(Ftx_31b1, Mrk.de("MK1"),"X354*10*35");
			addFacetNumericPositive(Fld_31e, itm_PCK.de("NBR"),"Pack_Nbr");
			addFacetHistorize(Fcx_31f, itm_PCK_TYP.de("COD"),DHMMapManager.htI18n(sad,"UN_PKG_TAB",0), "PCK_CODNAM"+index_);
			addFacetHistorize(Fcx_31g, itm_PCK_TYP.de("NAM"), DHMMapManager.htI18n(sad,"UN_PKG_TAB",3+index) ,"PCK_NAM"+index_);
			// HS code parts NB1 to NB5 each get their own format; initRules attaches R_OpenTar to
			// NB1 and R_OpenTsc to NB5.
			addFacetText(Fld_33a, itm_TAR_HSC.de("NB1"),"HS_Code");
			addFacetText(Fld_33b, itm_TAR_HSC.de("NB2"),"N3");
			addFacetText(Fld_33c, itm_TAR_HSC.de("NB3"),"N4");
			addFacetText(Fld_33d, itm_TAR_HSC.de("NB4"),"N4");
			addFacetText(Fld_33e, itm_TAR_HSC.de("NB5"),"UX17");
			
			addFacetHistorize(Fcx_34a, itm_GDS_ORG.de("CTY"),DHMMapManager.htI18n(sad,"UN_CTY_TAB",0), "CTY_CODNAM"+index_);
			addFacetText(Fld_34b, itm_GDS_ORG.de("CRG"),"UN2");
			addFacetNumericPositive(Fld_35, itm_VIT_WGT.de("GRS"),"WGT");
			addFacetHistorize(Fcx_36, itm_TAR.de("PRF"),DHMMapManager.htI18n(sad,"UN_PRF_TAB",0), "PRF_CODNAM"+index_);
			
			
			// The extended procedure list is restricted by the declaration's IDE TYP PRC when
			// UN_CP4_TAB exists, else plain.
			if (DHMMapManager.htI18n(sad,"UN_CP4_TAB")!=null) {
				addFacetHistorizeRestricted(Fcx_37a, itm_TPCS.de("EXT"),
						                        DHMMapManager.htI18n(sad,"UN_CP4_TAB",0), "CP4_CODNAM"+index_, 
					                          ds("IDE").ds("TYP").de("PRC"));
				}
			else{
				addFacetHistorize(Fcx_37a, itm_TPCS.de("EXT"),
						              DHMMapManager.htI18n(sad,"UN_CP4_TAB",0), "CP4_CODNAM"+index_);										
			}
						
			// The national procedure is restricted by EXT, the extended code bound to Fcx_37a just
			// above, when UN_CP4_CP3 exists; its format CP4_CP3NAM has no language suffix.
			if (DHMMapManager.htI18n(sad,"UN_CP4_CP3")!=null) {
					addFacetHistorizeRestricted(Fcx_37b, itm_TPCS.de("NAT"),
							                        DHMMapManager.htI18n(sad,"UN_CP4_CP3",1), "CP4_CP3NAM", 
							                        itm_TPCS.de("EXT"));
				}
			else{							
					addFacetHistorize(Fcx_37b, itm_TPCS.de("NAT"),
							             DHMMapManager.htI18n(sad,"UN_CP4_CP3",1), "CP4_CP3NAM");										
				}
			
			addFacetNumericPositive(Fld_38, itm_VIT_WGT.de("NET"),"NETMASS");


			addFacetText(Fld_39, itm_TAR.ds("QTA").de("COD"),"X17");

			// Container numbers are bound even though initRules hides their widgets, so their
			// values stay in the item data.
			DataSet itm_GDS_CTN=itm_GDS.ds("CTN");
			addFacetText(Ftx_31c1, itm_GDS_CTN.de("CT1"),"X17");
			addFacetText(Ftx_31c2, itm_GDS_CTN.de("CT2"),"X17");
			addFacetText(Ftx_31c3, itm_GDS_CTN.de("CT3"),"X17");
			addFacetText(Ftx_31c4, itm_GDS_CTN.de("CT4"),"X17");

			// Description and commercial description DS3 get separate widgets and formats.
			addFacetMemo(Ftx_31j, itm_GDS.de("DSC"), "X90*2*44");
			addFacetText(Ftx_31k, itm_GDS.de("DS3"),"UX44");	
			addFacetText(Fld_40, itm_LNK.de("TPT"),"UX26");
			addFacetText(Fld_40s, itm_LNK.de("SLN"),"UN4");
				
			KNumberedSubDataSet sds_sup = (KNumberedSubDataSet) itm_TAR.ds("SUP");
			DS_Sup sup = (DS_Sup) sds_sup.at(1);		
			addFacetHistorize(Fcx_41a, sup.de("COD"),DHMMapManager.htI18n(sad,"UN_UOM_TAB",0), "UOM_CODNAM"+index_);  		
			addFacetNumericPositive(Fld_41b, sup.de("QTY"),"SUP");
			
			addFacetLabel(Lbl_42, itm.ds("LBL").de("PRI"));		
			addFacetNumericPositive(Fld_42, itm_TAR.de("PRI"),"NMU");
			
			addFacetLabel(Lbl_43c, itm.ds("LBL").de("VMC"));
			addFacetLabel(Lbl_43, itm.ds("LBL").de("VTM"));
			// The valuation method lookup uses VAM_CODNAM with no language suffix.
			addFacetHistorize(Fld_43, itm_TAR.de("VTM"),DHMMapManager.htI18n(sad,"UN_VAM_TAB",0),"VAM_CODNAM");			
			
			addFacetText(Fld_44b, itm_LIC.de("COD"),"UN17");			
			addFacetText(Fld_44b1, itm_LIC.de("YER"),"N4");
			DataSet itm_LIC_AMT = itm_LIC.ds("AMT");
			addFacetNumericPositive(Fld_44d, itm_LIC_AMT.de("VAL"),"NMU");
			addFacetNumericPositive(Fld_44f, itm_LIC_AMT.de("QTY"),"INT");
			addFacetText(Fld_44g, itm_TAR.de("VDT"),"X56");	
			addFacetText(Fld_44i, itm_TAR.de("ATT"),"X56");							

			DataSet itm_LK_PRV = itm_LNK.ds("PRV");
			addFacetText(Fld_44k, itm_LK_PRV.de("DOC"),"X35");			
			addFacetHistorize(Fld_44l, itm_LK_PRV.de("WHS"),DHMMapManager.htI18n(sad,"UN_WHS_TAB",0), "WHS_CODNAM"+index_);
						
			DataSet itm_TXT = itm.ds("TXT");			
			addFacetText(Ftx_44m, itm_TXT.de("FRE"),"X35");
			addFacetText(Fld_44n, itm_TXT.de("RSV"),"X20");
			
			addFacetText(Fld_44j, itm_TAR.de("AIC"),"UN3");											
			// Adjustment rate and statistical value come from the item's VIT set, with the caption
			// from the item's LBL ADJ.
			addFacetNumericPositive(Fld_45, itm.ds("VIT").de("ADJ"),"ADJRAT");			
			addFacetLabel(Lbl_45, itm.ds("LBL").de("ADJ"));		
			addFacetNumericPositive(Fld_46, itm.ds("VIT").de("STV"),"NMU");		
			
			
			// The VIN comes from the document's BLK set, not from the item.
			DataSet blk=ds("BLK");
			addFacetText(Fld_vin, blk.de("VIN"),"UN11");
			
			
			DataSet itm_TAX = itm.ds("TAX");
			
			KNumberedSubDataSet sds_tax = (KNumberedSubDataSet) itm_TAX.ds("LIN");
			
			DS_Tax lin = null;
			
			lin= (DS_Tax) sds_tax.at(1);
			addFacetText(Fld_47a1, lin.de("COD"),"UN3");	
			addFacetNumericPositive(Fld_47b1, lin.de("BSE"),"Taxes");
			addFacetNumericPositive(Fld_47c1, lin.de("RAT"),"Taxes");
			addFacetNumericPositive(Fld_47d1, lin.de("AMT"),"NMU");
			addFacetText(Fld_47e1, lin.de("MOP"),"UN1");	
			
			lin= (DS_Tax) sds_tax.at(2);
			addFacetText(Fld_47a2, lin.de("COD"),"UN3");	
			addFacetNumericPositive(Fld_47b2, lin.de("BSE"),"Taxes");
			addFacetNumericPositive(Fld_47c2, lin.de("RAT"),"Taxes");
			addFacetNumericPositive(Fld_47d2, lin.de("AMT"),"NMU");
			addFacetText(Fld_47e2, lin.de("MOP"),"UN1");				
									
			lin= (DS_Tax) sds_tax.at(3);
			addFacetText(Fld_47a3, lin.de("COD"),"UN3");	
			addFacetNumericPositive(Fld_47b3, lin.de("BSE"),"Taxes");
			addFacetNumericPositive(Fld_47c3, lin.de("RAT"),"Taxes");
			addFacetNumericPositive(Fld_47d3, lin.de("AMT"),"NMU");
			addFacetText(Fld_47e3, lin.de("MOP"),"UN1");	

			lin=  (DS_Tax) sds_tax.at(4);
			addFacetText(Fld_47a4, lin.de("COD"),"UN3");	
			addFacetNumericPositive(Fld_47b4, lin.de("BSE"),"Taxes");
			addFacetNumericPositive(Fld_47c4, lin.de("RAT"),"Taxes");
			addFacetNumericPositive(Fld_47d4, lin.de("AMT"),"NMU");
			addFacetText(Fld_47e4, lin.de("MOP"),"UN1");	
	
			lin=  (DS_Tax) sds_tax.at(5);
			addFacetText(Fld_47a5, lin.de("COD"),"UN3");	
			addFacetNumericPositive(Fld_47b5, lin.de("BSE"),"Taxes");
			addFacetNumericPositive(Fld_47c5, lin.de("RAT"),"Taxes");
			addFacetNumericPositive(Fld_47d5, lin.de("AMT"),"NMU");
			addFacetText(Fld_47e5, lin.de("MOP"),"UN1");	
	
			lin=  (DS_Tax) sds_tax.at(6);
			addFacetText(Fld_47a6, lin.de("COD"),"UN3");	
			addFacetNumericPositive(Fld_47b6, lin.de("BSE"),"Taxes");
			addFacetNumericPositive(Fld_47c6, lin.de("RAT"),"Taxes");
			addFacetNumericPositive(Fld_47d6, lin.de("AMT"),"NMU");
			addFacetText(Fld_47e6, lin.de("MOP"),"UN1");	
	
			lin= (DS_Tax) sds_tax.at(7);
			addFacetText(Fld_47a7, lin.de("COD"),"UN3");	
			addFacetNumericPositive(Fld_47b7, lin.de("BSE"),"Taxes");
			addFacetNumericPositive(Fld_47c7, lin.de("RAT"),"Taxes");
			addFacetNumericPositive(Fld_47d7, lin.de("AMT"),"NMU");
			addFacetText(Fld_47e7, lin.de("MOP"),"UN1");	
	
			lin= (DS_Tax) sds_tax.at(8);
			addFacetText(Fld_47a8, lin.de("COD"),"UN3");	
			addFacetNumericPositive(Fld_47b8, lin.de("BSE"),"Taxes");
			addFacetNumericPositive(Fld_47c8, lin.de("RAT"),"Taxes");
			addFacetNumericPositive(Fld_47d8, lin.de("AMT"),"NMU");
			addFacetText(Fld_47e8, lin.de("MOP"),"UN1");
						
			// Item tax total and its payment method, shown on the totals row.
			addFacetNumericPositive(Fld_47f, itm_TAX.de("AMT"),"NMU");
			addFacetText(Fld_47g, itm_TAX.de("MOP"),"UN1");
			//Totals
			DataSet WHS = ds("WHS");
			// Handles for the accounting block and the transit block bound below.
			DataSet FIN_AMT = sad_FIN.ds("AMT");
			DataSet IDE_AST = sad_IDE.ds("AST");
			DataSet IDE_RCP = sad_IDE.ds("RCP");
			DataSet FIN_GTY = sad_FIN.ds("GTY");
			DataSet TRS 		= ds("TRS");
			DataSet TRS_RSP = TRS.ds("RSP");
			DataSet TRS_SGT = TRS.ds("SGT");			
			// The deferred payment account uses the named format AccHolCod; the PIN is bound as
			// plain X17 text.
			addFacetText(Fld_48, sad_FIN.de("ACC"),"AccHolCod");
			addFacetText(Fld_HolPin, sad_FIN.de("PIN"),"X17");
			addFacetText(Fcx_Bc,sad_FIN.de("MPN"),"UN35");		
			addFacetHistorize(Fcx_49a, WHS.de("COD"),DHMMapManager.htI18n(sad,"UN_WHS_TAB",0), "WHS_CODNAM"+index_);
			addFacetNumericPositive(Fld_49b, WHS.de("TIM"),"INT");
			addFacetNumericPositive(Fld_Ba, FIN_AMT.de("MNL"),"NMU");
			addFacetText(Fld_Be, IDE_AST.de("SER"),"UN1");
			addFacetText(Fld_Be2, IDE_AST.de("NBR"),"X11");

			// The post-entry number is bound whether or not PERefPrint placed its widget.
			addFacetText(Fld_PstNum, sad.ds("IDE").ds("PST").de("NBR"),"N2");
		
			
			
			addFacetDate(Fld_Bg, IDE_AST.de("DAT"),"Date");			
			addFacetText(Fld_Bi, IDE_RCP.de("SER"),"UN1");
			addFacetText(Fld_Bj, IDE_RCP.de("NBR"),"X11");
			addFacetDate(Fld_Bl, IDE_RCP.de("DAT"),"Date");			
			addFacetNumericPositive(Fld_Bn, FIN_GTY.de("AMT"),"NMU");		
			addFacetDate(Fld_Bp, FIN_GTY.de("DAT"),"Date");
			addFacetNumericPositive(Fld_Br, FIN_AMT.de("FEE"),"NMU");			
			addFacetNumericPositive(Fld_Bu, FIN_AMT.de("DTY"),"NMU");			

			// Both currency labels are bound to the same VGS DCU element.
			addFacetLabel(Fld_Nat_Cur_Cod_1, sad.ds("VGS").de("DCU"));
			addFacetLabel(Fld_Nat_Cur_Cod_2, sad.ds("VGS").de("DCU"));

			addFacetText(Fld_Da, TRS.de("CTL"),"UN11");
			DataSet TRS_SLS = TRS.ds("SLS");
			addFacetText(Fld_Db, TRS_SLS.de("NBR"),"N5");
			addFacetText(Fld_Dc, TRS_SLS.de("IDE"),"UN17");
			addFacetDate(Fld_Dd, TRS.de("LIM"),"Date");
			addFacetText(Fld_De, TRS.de("COF"),"X35");	
			addFacetDate(Fld_54b,sad_PTY.de("CDE"),"Date");
			addFacetText(Fld_54c,sad_DEC.de("REP"),"X35");
			// The transit principal code keeps history under history_50a.
			addFacetTextHistory(Fld_50a, TRS_RSP.de("COD"),"UX17", "history_50a");
			addFacetMemo(Fld_50b, TRS_RSP.de("NAM"),"X105*3*35");
			addFacetText(Fld_50c, TRS_RSP.de("REP"),"UX35");
			addFacetText(Fld_50d, TRS_SGT.de("PLC"),"AN17");
			addFacetDate(Fld_50e, TRS_SGT.de("DAT"),"Date");
			addFacetText(Fld_52a, sad_FIN.ds("GTY").de("NAM"),"X17");
			// These three lookups use fixed columns 0 and 3 and format names without index_, so
			// unlike the rest they do not follow the language index.
			addFacetHistorize(Fld_53a, TRS.ds("DES").de("CUO"),DHMMapManager.htI18n(sad,"UN_CUO_TAB",0),"CUO_CODNAM");
			addFacetHistorize(Fld_53b, TRS.ds("DES").de("NAM"),DHMMapManager.htI18n(sad,"UN_CUO_TAB",3),"CUO_NAM");
			addFacetHistorize(Fld_53c, TRS.ds("DES").de("CTY"),DHMMapManager.htI18n(sad,"UN_CTY_TAB",0),"CTY_CODNAM");
  		
}	

	/**
	 * Applies fixed per-widget settings: disables display-only widgets, attaches the two tariff
	 * rules, hides the VIN row and the container numbers, and installs the double-click handler.
	 * It reads the attached item, so it expects one to be attached.
	 */
	public void initRules() {
		
		DataSet itm = getAttachedDataSet();		
				
		// Disabled widgets still show their bound values; the user just cannot edit them here.
		Fcx_41a.setEnabled(false);
		Fld_7a.setEnabled(false);
		Fld_32.setEnabled(false);
		Fcx_28f.setEnabled(false);
		Fld_HolPin.setEnabled(false);
		
		Fld_PstNum.setEnabled(false);
		
		// Both rules go on HS code parts of the current item with the same value 130, passed
		// through to addRule.
		addRule(itm.ds("TAR").ds("HSC").de("NB1"), new R_OpenTar(itm), 130);
		addRule(itm.ds("TAR").ds("HSC").de("NB5"), new R_OpenTsc(itm), 130);
		
		// Passing false hides Lab_vin and Fld_vin together.
		setVisibleBlackBook(false);
		
		// Hidden but still bound, so container values stay in the item data.
		Ftx_31c1.setVisible(false);
		Ftx_31c2.setVisible(false);
		Ftx_31c3.setVisible(false);
		Ftx_31c4.setVisible(false);
		
		// a double click while viewing closes the document
		addMouseListener(new MouseAdapter() {
						@Override
						public void mouseClicked(MouseEvent dce) {	
							// Only a double click counts, and only while the started operation
							// equals "View"; then a DoCloseEvent is fired on the document rather
							// than the panel closing itself. With no started operation the click
							// is ignored.
							if (dce.getClickCount()==2){
								AbstractOperation operation = getDocument().getStartedOperation();
								if(operation!=null && operation.equals("View")){
									getDocument().fire(new DoCloseEvent(getDocument()));
								}
							}
						}
		});



	}
	
	/**
	 * Re-runs only the caption and description setup; facets and rules are left as they are.
	 */
	public void intermediateReinit() {
		this.initVisualControlsI18n();
	}
	
	/**
	 * Switches the page to another language: stores the language code in vd.locale, which
	 * initFacets reads, removes all facets, redefines document-level reference-data rules, then
	 * item-level rules for each item from 1 to the count, and finally calls reinit. If either
	 * document is missing it returns before calling super, so nothing changes.
	 */
	@Override
	public void languageChanged(Locale l) {		
		D_asysad doc=(D_asysad) getDocument();
		VD_asysad vd=(VD_asysad) getVisualDocument();
		if (vd==null||doc==null) return;					
		super.languageChanged(l);
		// Stored before reinit so any facet rebuild reads the new language instead of the
		// component locale.
		vd.locale=l.getLanguage();
		removeAllFacets();
		DC_asysad.define_ReferenceDataRulesGS(doc, vd, true);
		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
		// Items are numbered from 1, so the bound is inclusive; with zero items the loop does
		// nothing and no verify event is fired.
		for (int j=1; j<=itm_sds.countDocuments(); j++) {
			DataSet itm=itm_sds.getDocument(j);
			DC_asysad.define_ReferenceDataRulesItem(doc, vd, itm, true);	
			// Only the last item fires a DATA_VERIFY event on its normal GDS ORG CTY element, once
			// rules exist for every item.
			if(j==itm_sds.countDocuments()){
				itm.ds("normal").ds("GDS").ds("ORG").de("CTY").fire(new KernelEvent(itm.ds("normal").ds("GDS").ds("ORG").de("CTY"),KernelEventConstants.DATA_VERIFY) );
			}
		}		
		reinit();
	}

	/**
	 * Shows or hides the VIN caption and field as a pair.
	 */
	public void setVisibleBlackBook(boolean b){
		Lab_vin.setVisible(b);
		Fld_vin.setVisible(b);
	}
/**
 * Returns 1 when the receipt serial IDE RCP SER holds any text and 0 otherwise; the string is not
 * trimmed, so a single space still gives 1.
 */
public int getBackgroundIndex() {
		
		D_asysad doc = (D_asysad) getDocument();
		
		String rcp =  doc.ds("IDE").ds("RCP").de("SER").getString("");
		
		if(!rcp.equals("")){
			return 1;
		}else{
			return 0;
		}
		
	}	




}
