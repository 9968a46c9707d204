/*
 * Builds a read-only Swing panel that shows the assessment notice of a D_asysad declaration
 * document, with a barcode at the top. initVisualControls first creates the five extra global and
 * five extra item tax fields, then places every label and field. initFacets binds each field to a
 * data element of the document: three global and eight item tax lines have their own named fields,
 * and the arrays hold the lines after them. initRules disables every field. The arrays are created
 * only inside initVisualControls, so it must run before initFacets and initRules, which read the
 * arrays' lengths.
 */
package un.broker.asysad.client;

import java.awt.Color;

import javax.swing.JScrollPane;
import javax.swing.JTable;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;
import so.kernel.core.KNumberedSubDataSet;
import so.swing.KBarCode;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.asysad.DS_AstTax;
import un.broker.asysad.DS_Gtx;
import un.broker.asysad.D_asysad;
import un.globalConfig.util.GlobalConfigUtilities;

public class VP_Asn extends AWVisualTemplate
{
	/**
	 * Looks up the text for aKey in the "un.asybrk" message group through IntlObj; every label and
	 * field caption on this panel passes through it.
	 */
	private static String lng(String aKey) {return IntlObj.createMessage("un.asybrk",aKey);}
	/**
	 * Each ElfField here is drawn from the inherited elfFieldPool when the panel is constructed;
	 * which document value it shows is decided only by its facet in initFacets.
	 */
	private transient ElfField Lbl_Status = elfFieldPool.getElfField();
	/**
	 * Unlike the other fields, the barcode is built directly rather than taken from the pool, and
	 * it is configured by setBarcodeProperties right after it is placed in initVisualControls.
	 */
	public transient KBarCode Lbl_BarCode = new KBarCode();
	private transient ElfField Fcx_OffCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_OffNam = elfFieldPool.getElfField();
	private transient ElfField Fld_Model = elfFieldPool.getElfField();
	private transient ElfField Fld_RegYear = elfFieldPool.getElfField();
	private transient ElfField Fld_RegSer = elfFieldPool.getElfField();
	private transient ElfField Fld_RegNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_Regime = elfFieldPool.getElfField();
	private transient ElfField Fcx_DecCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_DecNam = elfFieldPool.getElfField();
	private transient ElfField Fld_AccCod = elfFieldPool.getElfField();
	private transient ElfField Fld_ModPay = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmTx1 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmTx2 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmDe1 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmDe2 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmTx3 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmTx4 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmTx5 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmDe3 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmDe4 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmDe5 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmTx6 = elfFieldPool.getElfField();
  private transient ElfField Fld_ItmTx7 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmTx8 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmDe6 = elfFieldPool.getElfField();
  private transient ElfField Fld_ItmDe7 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmDe8 = elfFieldPool.getElfField();

	private transient ElfField Fld_RegDat = elfFieldPool.getElfField();
	private transient ElfField Fld_DecYea = elfFieldPool.getElfField();
	private transient ElfField Fld_DecRef = elfFieldPool.getElfField();
	private transient ElfField Fcx_CmpCod = elfFieldPool.getElfField();
	private transient ElfField Fcx_CmpNam = elfFieldPool.getElfField();
	private transient ElfField Fld_RcpNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_RcpSer = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmAm1 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmAm2 = elfFieldPool.getElfField();
	private transient ElfField Fld_GloTx1 = elfFieldPool.getElfField();
	private transient ElfField Fld_GloTx2 = elfFieldPool.getElfField();
	private transient ElfField Fld_GloDe1 = elfFieldPool.getElfField();
	private transient ElfField Fld_GloDe2 = elfFieldPool.getElfField();
  private transient ElfField Fld_ItmAm3 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmAm4 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmAm5 = elfFieldPool.getElfField();
	private transient ElfField Fld_GloTx3 = elfFieldPool.getElfField();
	private transient ElfField Fld_GloDe3 = elfFieldPool.getElfField();
  private transient ElfField Fld_ItmAm6 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmAm7 = elfFieldPool.getElfField();
	private transient ElfField Fld_ItmAm8 = elfFieldPool.getElfField();
  private transient ElfField Fld_ItnTot = elfFieldPool.getElfField();
  private transient ElfField Fld_AssYea = elfFieldPool.getElfField();
	private transient ElfField Fld_AssSer = elfFieldPool.getElfField();
	private transient ElfField Fld_AssNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_AssDat = elfFieldPool.getElfField();
  private transient ElfField Fld_RcpDat = elfFieldPool.getElfField();
	private transient ElfField Fld_StaNbr = elfFieldPool.getElfField();
	private transient ElfField Fld_StaSer = elfFieldPool.getElfField();
	private transient ElfField Fld_GloAm1 = elfFieldPool.getElfField();
	private transient ElfField Fld_GloAm2 = elfFieldPool.getElfField();
	private transient ElfField Fld_GloAm3 = elfFieldPool.getElfField();
  private transient ElfField Fld_GloTot = elfFieldPool.getElfField();
	private transient ElfField Fld_TotGen = elfFieldPool.getElfField();
	private transient ElfField Fld_SitPay = elfFieldPool.getElfField();
	private transient ElfField Fld_SitAmt = elfFieldPool.getElfField();
  private transient ElfField Fld_NbrItm = elfFieldPool.getElfField();
  private transient ElfField Fld_StaDat = elfFieldPool.getElfField();
  private transient ElfField Fld_PstNum = elfFieldPool.getElfField();


	private transient ElfField[] globalTaxesCodes	= null;
	private transient ElfField[] globalTaxesDesc	= null;
	private transient ElfField[] globalTaxesAmt		= null;

	private transient ElfField[] itemTaxesCodes		= null;
	private transient ElfField[] itemTaxesDesc		= null;
	private transient ElfField[] itemTaxesAmt			= null;

	private transient JTable 		 fddTable = null;
	private transient JScrollPane sp = null;


	/**
	 ****************************************
	 * Constructor
	 ****************************************
	 */
	public VP_Asn()
	{
		// The width of 925 matches the 925-wide title stripe drawn in initVisualControls.
		super("asybrk.SAD",925,800);
		initVisualControlsI18n();
	}
	/**
	 ****************************************
	 * A <code>Facet</code> links visual components with data model attributes.
	 ****************************************
	 */
	public void initFacets()
	{
		// The cast assumes the attached document is a D_asysad; any other document type raises
		// ClassCastException before any facet is added.
		D_asysad sad = (D_asysad)getDocument();

		addFacetLabel( Lbl_Status, 						sad.ds("LBL").de("AST"));
		addFacet     ( Lbl_BarCode,						sad.ds("IDE").de("BAR")); 	
		addFacetText ( Fcx_OffCod, 						sad.ds("IDE").ds("CUO").de("COD"),"UN5");
		addFacetText ( Fcx_OffNam, 						sad.ds("IDE").ds("CUO").de("NAM"),"X35");

		addFacetText ( Fld_Model, 						sad.ds("IDE").ds("TYP").de("SAD"),"UN3");
		addFacetText ( Fld_Regime, 						sad.ds("IDE").ds("TYP").de("PRC"),"N1");
		addFacetText ( Fld_RegYear,						sad.ds("AST").de("RYR"),"N4");

		addFacetText ( Fld_RegSer,						sad.ds("IDE").ds("REG").de("SER"),"U1");
		addFacetText ( Fld_RegNbr,						sad.ds("IDE").ds("REG").de("NBR"),"N11"); 
		addFacetText ( Fld_DecYea, 						sad.ds("DEC").ds("REF").de("YER"),"N4");

		addFacetText ( Fcx_DecCod, 						sad.ds("DEC").de("COD"),"DecCod");
	  addFacetMemo ( Fcx_DecNam, 						sad.ds("DEC").de("NAM"),"X110*3*35"); 
		addFacetText ( Fld_AccCod, 						sad.ds("FIN").de("ACC"),"AccHolCod"); 
	  addFacetText ( Fld_ModPay, 						sad.ds("FIN").de("MPN"),"X35"); 
		addFacetDate ( Fld_RegDat, 						sad.ds("IDE").ds("REG").de("DAT"),"Date");

		addFacetText ( Fld_DecRef, 						sad.ds("DEC").ds("REF").de("NBR"),"UN11");
		addFacetText ( Fld_AssYea,						sad.ds("AST").de("AYR"),"N4");
		addFacetText ( Fld_AssSer,						sad.ds("IDE").ds("AST").de("SER"),"U1");
		addFacetText ( Fld_AssNbr,						sad.ds("IDE").ds("AST").de("NBR"),"N11");
		addFacetText ( Fld_PstNum,				sad.ds("IDE").ds("PST").de("NBR"),"N2");
		addFacetDate ( Fld_AssDat,                          sad.ds("IDE").ds("AST").de("DAT"),"Date");
		addFacetText ( Fld_NbrItm,				sad.ds("PTY").ds("NBR").de("ITM"),"N3");
	  addFacetText ( Fcx_CmpCod, 							sad.ds("AST").de("CMP"),"CmpCod"); 
	  addFacetMemo ( Fcx_CmpNam, 							sad.ds("AST").de("NAM"),"X110*3*35");
		addFacetText( Fld_RcpSer,   						sad.ds("IDE").ds("RCP").de("SER"),"UN1"); 
		addFacetText( Fld_RcpNbr,   						sad.ds("IDE").ds("RCP").de("NBR"),"N11"); 
		addFacetDate( Fld_RcpDat,   						sad.ds("IDE").ds("RCP").de("DAT"),"Date");

		addFacetText ( Fld_StaNbr, 						sad.ds("AST").de("STN"),"UN11");
		addFacetDate ( Fld_StaDat, 						sad.ds("AST").de("STD"),"Date");
		addFacetText ( Fld_StaSer, 						sad.ds("AST").de("STS"),"UN1");

		// Global tax lines are reached by number starting at 1, so at(1) is the first line. The
		// loop below reads globalTaxesAmt.length, which throws NullPointerException if
		// initVisualControls has not yet created the arrays.
		KNumberedSubDataSet gtx_tax = (KNumberedSubDataSet)sad.ds("GTX").ds("GLT");
		DS_Gtx lin = null;

		// The first taxes are bound to fixed fields; the taxes beyond them
		// are bound, in a loop, to the extra tax fields.
		/*****************************************/
		/*				TAXES GLOBAIS - pagina 1		     */
		/*****************************************/

		lin = (DS_Gtx)gtx_tax.at(1);
		addFacetText( Fld_GloTx1, 						lin.de("COD"),"UN3" ); 
		addFacetText( Fld_GloDe1, 					  lin.de("DSC"),"X35"); 
		addFacetNumeric( Fld_GloAm1,						lin.de("AMT"),"NMU");

		lin = (DS_Gtx)gtx_tax.at(2);
		addFacetText( Fld_GloTx2, 						lin.de("COD"),"UN3" ); 
		addFacetText( Fld_GloDe2, 					  lin.de("DSC"),"X35"); 
		addFacetNumeric( Fld_GloAm2,						lin.de("AMT"),"NMU");

		lin = (DS_Gtx)gtx_tax.at(3);
		addFacetText( Fld_GloTx3, 						lin.de("COD"),"UN3" ); 
		addFacetText( Fld_GloDe3, 					  lin.de("DSC"),"X35"); 
		addFacetNumeric( Fld_GloAm3,						lin.de("AMT"),"NMU");

		/*****************************************/
		/*				TAXES GLOBAIS - pagina 2		     */
		/*****************************************/

		for( int i=0; i < globalTaxesAmt.length; i++ )
		{
			// For i from 0 to 4 the line number 3+i+1 runs from 4 to 8, so together with the three
			// fixed lines above, eight global tax lines are bound. When getDocument returns
			// nothing for that number, the line is taken with at; otherwise the existing document
			// is used.
			if (gtx_tax.getDocument(3+i+1) == null)
			{
				lin = (DS_Gtx)gtx_tax.at(3 + i + 1); // the tax beyond to the third
			}
			else
			{
				lin = (DS_Gtx)gtx_tax.getDocument(3 + i + 1);
			}
			addFacetNumericPositive( globalTaxesAmt[i],  lin.de("AMT"),"NMU");
			addFacetText( globalTaxesCodes[i], lin.de("COD"),"UN3");
			addFacetText( globalTaxesDesc[i],  lin.de("DSC"),"X35");
		}

    /*****************************************/
		/*				TAXES ITENS                          */
		/*****************************************/
		KNumberedSubDataSet sds_tax = (KNumberedSubDataSet)sad.ds("AST").ds("ITX");
		DS_AstTax lin2 = null;

		/*****************************************/
		/*				TAXES ITENS - pagina 1               */
		/*****************************************/

		lin2 = (DS_AstTax)sds_tax.at(1);
		addFacetText( Fld_ItmTx1, 						lin2.de("COD"),"UN3" ); 
		addFacetText( Fld_ItmDe1, 					  lin2.de("DSC"),"X35");
		addFacetNumericPositive( Fld_ItmAm1,						lin2.de("AMT"),"NMU"); 

		lin2 = (DS_AstTax)sds_tax.at(2);
		addFacetText( Fld_ItmTx2, 						lin2.de("COD"),"UN3" ); 
		addFacetText( Fld_ItmDe2, 					  lin2.de("DSC"),"X35");
		addFacetNumericPositive( Fld_ItmAm2,						lin2.de("AMT"),"NMU"); 

		lin2 = (DS_AstTax)sds_tax.at(3);
		addFacetText( Fld_ItmTx3, 						lin2.de("COD"),"UN3" ); 
		addFacetText( Fld_ItmDe3, 					  lin2.de("DSC"),"X35");
		addFacetNumericPositive( Fld_ItmAm3,						lin2.de("AMT"),"NMU"); 

		lin2 = (DS_AstTax)sds_tax.at(4);
		addFacetText( Fld_ItmTx4, 						lin2.de("COD"),"UN3" ); 
		addFacetText( Fld_ItmDe4, 					  lin2.de("DSC"),"X35");
		addFacetNumericPositive( Fld_ItmAm4,						lin2.de("AMT"),"NMU"); 

		lin2 = (DS_AstTax)sds_tax.at(5);
		addFacetText( Fld_ItmTx5, 						lin2.de("COD"),"UN3" ); 
		addFacetText( Fld_ItmDe5, 					  lin2.de("DSC"),"X35");
		addFacetNumericPositive( Fld_ItmAm5,						lin2.de("AMT"),"NMU"); 

		lin2 = (DS_AstTax)sds_tax.at(6);
		addFacetText( Fld_ItmTx6, 						lin2.de("COD"),"UN3" ); 
		addFacetText( Fld_ItmDe6, 					  lin2.de("DSC"),"X35");
		addFacetNumericPositive( Fld_ItmAm6,						lin2.de("AMT"),"NMU"); 

		lin2 = (DS_AstTax)sds_tax.at(7);
		addFacetText( Fld_ItmTx7, 						lin2.de("COD"),"UN3" ); 
		addFacetText( Fld_ItmDe7, 					  lin2.de("DSC"),"X35");
		addFacetNumericPositive( Fld_ItmAm7,						lin2.de("AMT"),"NMU"); 

		lin2 = (DS_AstTax)sds_tax.at(8);
		addFacetText( Fld_ItmTx8, 						lin2.de("COD"),"UN3" ); 
		addFacetText( Fld_ItmDe8, 					  lin2.de("DSC"),"X35");
		addFacetNumericPositive( Fld_ItmAm8,						lin2.de("AMT"),"NMU"); 

		/*****************************************/
		/*				TAXES ITENS - pagina 2               */
		/*****************************************/

		for( int i=0; i < itemTaxesCodes.length; i++ )
		{
			lin2 = (DS_AstTax)sds_tax.at(8+i+1);
			addFacetNumericPositive( itemTaxesAmt[i],		lin2.de("AMT"),"NMU");
			addFacetText( itemTaxesCodes[i], lin2.de("COD"),"UN3");
			addFacetText( itemTaxesDesc[i],  lin2.de("DSC"),"X35"); 
		}

		// The totals come from different parts of the document: the item total from AST/TOT, and
		// the global total, general total and situation amount from FIN/AMT under the keys FEE,
		// DTY and TBP. The situation text itself is read from AST/SIT.
		addFacetNumericPositive( Fld_ItnTot,			    sad.ds("AST").de("TOT"),"NMU"); 

		addFacetNumericPositive( Fld_GloTot,							sad.ds("FIN").ds("AMT").de("FEE"),"NMU"); 
    addFacetNumericPositive( Fld_TotGen,							sad.ds("FIN").ds("AMT").de("DTY"),"NMU");
    addFacetText( Fld_SitPay,                                       sad.ds("AST").de("SIT"),"X25");
    addFacetNumericPositive( Fld_SitAmt,						sad.ds("FIN").ds("AMT").de("TBP"),"NMU");

	}

	/**
	 ****************************************
	 * <code>initRules</code> set Field Rules.
	 *
	 ****************************************
	 */
	public void initRules()
	{ // all fields of the notice are read-only
		// Every field bound in initFacets is disabled here, named fields first and then the extra
		// tax arrays, so the notice can only be viewed.
		Fcx_OffCod.setEnabled(false); 
		Fcx_OffNam.setEnabled(false);
		Fld_Model.setEnabled(false); 
		Fld_Regime.setEnabled(false);
		Fld_RegYear.setEnabled(false);
		Fld_RegSer.setEnabled(false); 
		Fld_RegNbr.setEnabled(false);  
		Fcx_DecCod.setEnabled(false); 
		Fcx_DecNam.setEnabled(false); 

		Fld_AccCod.setEnabled(false); 
	  Fld_ModPay.setEnabled(false); 
		Fld_RegDat.setEnabled(false); 
        Fld_DecYea.setEnabled(false); 
	  Fld_DecRef.setEnabled(false); 
	  Fld_AssYea.setEnabled(false); 
	  Fld_AssSer.setEnabled(false);
	  Fld_AssNbr.setEnabled(false); 
	  Fld_AssDat.setEnabled(false); 
	  Fld_NbrItm.setEnabled(false);
	  Fcx_CmpCod.setEnabled(false); 
	  Fcx_CmpNam.setEnabled(false);
		Fld_RcpSer.setEnabled(false); 
		Fld_RcpNbr.setEnabled(false); 
		Fld_RcpDat.setEnabled(false);
		Fld_StaNbr.setEnabled(false); 
		Fld_StaDat.setEnabled(false); 
		Fld_StaSer.setEnabled(false); 
	  Fld_ItmTx1.setEnabled(false); 
	  Fld_ItmTx2.setEnabled(false); 
	  Fld_ItmTx3.setEnabled(false); 
	  Fld_ItmTx4.setEnabled(false); 
	  Fld_ItmTx5.setEnabled(false); 
      Fld_ItmTx6.setEnabled(false); 
      Fld_ItmTx7.setEnabled(false); 
      Fld_ItmTx8.setEnabled(false); 
	  Fld_ItmDe1.setEnabled(false); 
	  Fld_ItmDe2.setEnabled(false); 
	  Fld_ItmDe3.setEnabled(false); 
	  Fld_ItmDe4.setEnabled(false); 
	  Fld_ItmDe5.setEnabled(false); 
	  Fld_ItmDe6.setEnabled(false); 
	  Fld_ItmDe7.setEnabled(false); 
      Fld_ItmDe8.setEnabled(false); 
	  Fld_ItmAm1.setEnabled(false); 
	  Fld_ItmAm2.setEnabled(false); 
	  Fld_ItmAm3.setEnabled(false); 
	  Fld_ItmAm4.setEnabled(false); 
	  Fld_ItmAm5.setEnabled(false); 
	  Fld_ItmAm6.setEnabled(false); 
      Fld_ItmAm7.setEnabled(false); 
      Fld_ItmAm8.setEnabled(false); 
	  Fld_ItnTot.setEnabled(false); 

	  Fld_GloTx1.setEnabled(false); 
	  Fld_GloTx2.setEnabled(false); 
	  Fld_GloTx3.setEnabled(false); 
	  Fld_GloDe1.setEnabled(false); 
	  Fld_GloDe2.setEnabled(false); 
	  Fld_GloDe3.setEnabled(false); 
      Fld_GloAm1.setEnabled(false); 
	  Fld_GloAm2.setEnabled(false); 
	  Fld_GloAm3.setEnabled(false); 
              Fld_GloTot.setEnabled(false); 

	  Fld_TotGen.setEnabled(false); 
	  Fld_SitPay.setEnabled(false); 
	  Fld_SitAmt.setEnabled(false);	 

	  // These loops use the array lengths, so they cover all five extra item and global lines.
	  // They need the arrays that initVisualControls creates.
	  for( int i=0; i < itemTaxesCodes.length; i++ )
	  {
		  itemTaxesCodes[i].setEnabled(false);
		  itemTaxesDesc[i].setEnabled(false);
		  itemTaxesAmt[i].setEnabled(false);
	  }

	  for( int i=0; i < globalTaxesCodes.length; i++ )
	  {
		  globalTaxesCodes[i].setEnabled(false);
		  globalTaxesDesc[i].setEnabled(false);
		  globalTaxesAmt[i].setEnabled(false);
	  }
	  // The post-entry number is disabled in every case, whether or not the layout below placed
	  // it.
	  Fld_PstNum.setEnabled(false);
	}
	/**
	 ****************************************
	 * <code>initVisualControls</code> creates and places visual components.
	 ****************************************
	 */
	public void initVisualControls()
	{
		Integer x = 0; // to put panels at other x value

		// This must come before any of the loops that place tax fields, here and in initFacets and
		// initRules, because those loops read the array lengths.
		initTaxArrays();
        // Create title stripe of region.
		addTitleStripeAndFlag( 0, 0,925, 25, lng("SAD")+" - "+lng("Assessment Notice"));

		//region 1 Start
		addTitledBorder( 10, 45	,915, 285, "");
		// Every label and field position adds x, while the title stripe and the titled borders do
		// not. Changing x therefore moves the contents sideways but leaves their frames where they
		// are.
		add( 20+x, 60	,100, 20	, lng("Customs Office"));
		add( 380+x, 80	,171, 20	, lng("Identification of the declaration"));
		add( 20+x, 121	,41, 20	, lng("Model"));
		add( 100+x, 120	,160, 20	, lng("Customs reference"));
		add( 20+x, 180	,100, 20	, lng("Declarant"));
		add( 380+x, 120	,160, 20	, lng("Declarant reference"));
		// When the configuration property is "Y", the assessment reference label starts at 550,
		// and a "/" at 712 separates the assessment number from the post-entry number field.
		// Otherwise the label sits at 560 and no separator is drawn.
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint")))
		{
			add( 550+x, 120	,134, 20	, lng("Assessment reference"));
			add( 712+x, 140	,3, 20	, "/");
			add( 840+x, 120	,80, 20	, lng("Nbr of Items"));
		}
		else
		{
			add( 560+x, 120	,134, 20	, lng("Assessment reference"));
			add( 840+x, 120	,80, 20	, lng("Nbr of Items"));
		}
		//endregion 1

		//region 2 Start
		addTitledBorder( 10, 360	,915, 345, "");
		Integer z = 35; // vertical offset of region 2
		// With z = 35, the payment row labels sit at y 375, and the fields under them sit at
		// 360+35 = 395.
		add( 20+x, 340+z	,130, 20	, lng("Mode of payment"));
		add( 210+x, 340+z	,130, 20	, lng("Account number"));

		add( 20+x, 400+z	,96, 20	, lng("Items taxes"));

		//region Items
		add( 185+x, 600+z+100	,135, 20	, lng("Total Items Taxes"));
		//endregion

		add( 460+x, 179	,100, 20	, lng("Company"));
		add( 400+x, 340+z	,168, 20	, lng("Receipt number and date"));

		//region Global taxes
		add( 460+x, 400+z	,96, 20	, lng("Global taxes"));
		// At y 600+35+100 = 735, this label heads the row where Fld_TotGen is placed at x 760. The
		// next label, at 755, heads the situation-of-payment row.
		add( 500+x, 600+z+100	,240, 20	, lng("Total assessed amount for the declaration"));
		add( 450+x, 600+z+120	,130, 20	, lng("Amount currently"));
		//endregion

		add( 670+x, 340+z	,190, 20	, lng("Statement number and date"));
		// This label's y of 635 matches the y that Fld_GloTot gets after the extra global rows:
		// 460+35+120+20.
		add( 600+x, 600+z ,160, 20  , lng("Total Global Taxes"));
		//endregion 2

		/*************/
		/** fields **/
		/***********/
		add( 360+x, 25,	300,24, Lbl_Status );
		// The barcode occupies a 430 by 33 box under the status label at the top of region 1.
		add( 380+x, 46,	430,33, Lbl_BarCode, lng("Declaration identification, Barcode"));
        // Called right after the barcode label is added, so it is drawn with these settings. The
        // settings are applied to the argument.
        setBarcodeProperties(Lbl_BarCode);

		//region Fields 1
		add( 20+x, 80,	41 ,20, Fcx_OffCod, lng("Office Code"));
		add( 70+x, 80, 150 ,20, Fcx_OffNam, lng("Office Name"));

		add( 20+x, 140,	15, 20, Fld_Model,   lng("Model of Declaration"));
		add( 45+x, 140,	10, 20, Fld_Regime,  lng("General Regime"));
		add( 100+x, 140,30, 20, Fld_RegYear, lng("Registration Year"));
		add( 140+x, 140,15, 20, Fld_RegSer,  lng("Registration serial"));
		add( 160+x, 140,100,20, Fld_RegNbr,  lng("Registration number"));
		add( 270+x, 140,80, 20, Fld_RegDat,  lng("Registration Date"));
		add( 380+x, 140,30, 20, Fld_DecYea,  lng("Declarant reference Year"));
		add( 420+x, 140,100,20, Fld_DecRef,  lng("Declarant reference number"));

		add( 20+x, 200, 140, 20, Fcx_DecCod, lng("Declarant Code"));
		add( 20+x, 240,	300, 80, Fcx_DecNam, lng("Declarant Name"));
		// The same property as above decides this layout. With "Y", the assessment year, serial
		// and number start at 550 and the post-entry number goes at 717, just after the "/" at
		// 712. Otherwise everything shifts 10 pixels right and the post-entry field is not placed
		// at all.
		if("Y".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.PERefPrint")))
		{
			add( 550+x, 140,30, 20, Fld_AssYea, lng("Assessment Year"));
			add( 590+x, 140,15, 20, Fld_AssSer, lng("Assessment Serial"));
			add( 610+x, 140,100,20, Fld_AssNbr, lng("Assessment Number"));
			add( 717+x, 140, 18,20, Fld_PstNum, lng("Post-entry nb."));
			add( 739+x, 140,80, 20, Fld_AssDat, lng("Assessment Date"));
		}
		else
		{
			add( 560+x, 140,30, 20, Fld_AssYea, lng("Assessment Year"));
			add( 600+x, 140,15, 20, Fld_AssSer, lng("Assessment Serial"));
			add( 620+x, 140,100,20, Fld_AssNbr, lng("Assessment Number"));
			add( 730+x, 140,80, 20, Fld_AssDat, lng("Assessment Date"));
		}
		if("Y".equals(GlobalConfigUtilities.getProperty("Client.AW.DecStd.PERefPrint")))
		{
			add( 840+x, 140,30, 20, Fld_NbrItm, lng("Number of items"));
		}
		else
		{
			add( 840+x, 140, 30,20, Fld_NbrItm,  lng("Number of items"));
		}

		//endregion Fields 1

		//region Fields 2
		add( 210+x, 360+z, 140,20, Fld_AccCod, lng("Accounting Code"));
		// Mode of payment and account code share the row at y 395, under their labels at 375.
		add( 20+x, 360+z, 140, 20, Fld_ModPay, lng("Mode of Payment"));

		//region Items
		add( 20+x, 420+z,25, 20, Fld_ItmTx1, lng("Items Tax 1"));
		// Item tax rows are 20 pixels apart, starting at y 455 for tax 1 and ending at 595 for tax
		// 8. In each row the code is at x 20, the description at 60 and the amount at 320.
		add( 20+x, 440+z,25, 20, Fld_ItmTx2, lng("Items Tax 2"));
		add( 60+x, 420+z, 240,20, Fld_ItmDe1, lng("Items Tax Description 1"));
		add( 60+x, 440+z, 240,20, Fld_ItmDe2, lng("Items Tax Description 2"));

		add( 20+x, 460+z,25, 20, Fld_ItmTx3, lng("Items Tax 3"));
		add( 20+x, 480+z,25, 20, Fld_ItmTx4, lng("Items Tax 4"));
		add( 20+x, 500+z,25, 20, Fld_ItmTx5, lng("Items Tax 5"));
		add( 60+x, 460+z, 240,20, Fld_ItmDe3, lng("Items Tax Description 3"));
		add( 60+x, 480+z, 240,20, Fld_ItmDe4, lng("Items Tax Description 4"));
		add( 60+x, 500+z, 240,20, Fld_ItmDe5, lng("Items Tax Description 5"));

        add( 20+x, 520+z,25, 20, Fld_ItmTx6, lng("Items Tax 6"));
		add( 20+x, 540+z,25, 20, Fld_ItmTx7, lng("Items Tax 7"));
		add( 20+x, 560+z,25, 20, Fld_ItmTx8, lng("Items Tax 8"));
        add( 60+x, 520+z, 240,20, Fld_ItmDe6, lng("Items Tax Description 6"));
		add( 60+x, 540+z, 240,20, Fld_ItmDe7, lng("Items Tax Description 7"));
		add( 60+x, 560+z, 240,20, Fld_ItmDe8, lng("Items Tax Description 8"));
		//endregion

		add( 460+x, 200, 140, 20, Fcx_CmpCod, lng("Company Code"));
		add( 460+x, 240, 300, 80, Fcx_CmpNam, lng("Company Name"));

		// On the receipt row, the one-character serial at x 400 comes before the number at 420 and
		// the date at 530.
		add( 420+x, 360+z,100, 20, Fld_RcpNbr, lng("Receipt Number"));
		add( 400+x, 360+z,15, 20, Fld_RcpSer, lng("Receipt Serial"));

		//region Items amount
		add( 320+x, 420+z,120, 20, Fld_ItmAm1, lng("Items Tax Amount 1"));
		// Item amounts line up at x 320 in the same rows as their codes, for example amount 2 at y
		// 475.
		add( 320+x, 440+z,120, 20, Fld_ItmAm2, lng("Items Tax Amount 2"));

		// Global tax rows use x 460 for the code, 500 for the description and 760 for the amount,
		// in the same rows as the first three item taxes.
		add( 460+x, 420+z,25, 20, Fld_GloTx1, lng("Global Tax Code 1"));
		add( 460+x, 440+z,25, 20, Fld_GloTx2, lng("Global Tax Code 2"));

		add( 500+x, 420+z,240, 20, Fld_GloDe1, lng("Global Tax Description 1"));
		add( 500+x, 440+z,240, 20, Fld_GloDe2, lng("Global Tax Description 2"));

		add( 320+x, 460+z,120, 20, Fld_ItmAm3, lng("Items Tax Amount 3"));
		add( 320+x, 480+z,120, 20, Fld_ItmAm4, lng("Items Tax Amount 4"));
		add( 320+x, 500+z,120, 20, Fld_ItmAm5, lng("Items Tax Amount 5"));

		add( 460+x, 460+z,25, 20, Fld_GloTx3, lng("Global Tax Code 3"));

		add( 500+x, 460+z,240, 20, Fld_GloDe3, lng("Global Tax Description 3"));

        add( 320+x, 520+z,120, 20, Fld_ItmAm6, lng("Items Tax Amount 6"));
		add( 320+x, 540+z,120, 20, Fld_ItmAm7, lng("Items Tax Amount 7"));
		add( 320+x, 560+z,120, 20, Fld_ItmAm8, lng("Items Tax Amount 8"));
                                //region Additional Fields Items amount 
        int zExtra = 20;
        // zExtra goes 20, 40, 60, 80, 100, so the extra item rows land at y 615 to 695, right
        // below item 8 at 595. Their captions are numbered 9 to 13 to match the line numbers bound
        // in initFacets.
        for(int i=0;i < itemTaxesCodes.length;i++)
        {
        	add(20+x, 560+z+zExtra, 25, 20, itemTaxesCodes[i], lng("Items Tax")+" "+(8+i+1));	          
        	add(60+x, 560+z+zExtra, 240, 20, itemTaxesDesc[i], lng("Items Tax Description")+" "+(8+i+1));
        	add(320+x, 560+z+zExtra,120, 20, itemTaxesAmt[i], lng("Items Tax Amount")+" "+(8+i+1));   		
        	zExtra = zExtra + 20;
        }
			   //endregion  	  
		//endregion

        add( 320+x, 600+z+100,120, 20, Fld_ItnTot, lng("Total Items Taxes"));

		add( 530+x, 360+z,80, 20, Fld_RcpDat, lng("Receipt Date"));
		add( 690+x, 360+z,100, 20, Fld_StaNbr, lng("Statement Number"));
		add( 670+x, 360+z,15, 20, Fld_StaSer, lng("Statement Serial"));

		//region Global taxes amount
        add( 760+x, 420+z,120, 20, Fld_GloAm1, lng("Global Tax Amount 1"));
		add( 760+x, 440+z,120, 20, Fld_GloAm2, lng("Global Tax Amount 2"));
		add( 760+x, 460+z,120, 20, Fld_GloAm3, lng("Global Tax Amount 3"));
        
        int zExtra2 = 20;
        // zExtra2 gives the extra global rows y 515 to 595, with captions numbered 4 to 8. It
        // leaves the loop at 120, so Fld_GloTot below is placed at 460+35+120+20 = 635, one free
        // row under the last extra line.
        for(int i=0;i < globalTaxesCodes.length;i++)
        {
        	add(460+x, 460+z+zExtra2, 25, 20, globalTaxesCodes[i], lng("Global Tax Code")+" "+(3+i+1));
          add(500+x, 460+z+zExtra2, 240, 20, globalTaxesDesc[i], lng("Global Tax Description")+" "+(3+i+1));
		  add(760+x, 460+z+zExtra2, 120, 20, globalTaxesAmt[i], lng("Global Tax Amount")+" "+(3+i+1));
		  zExtra2 = zExtra2 + 20;
        }
	    //endregion

		//region Totals
        add( 760+x, 460+z+zExtra2+20,120, 20, Fld_GloTot, lng("Total Global Taxes"));
                // The general total shares y 735 with the "Total assessed amount for the
                // declaration" label and with Fld_ItnTot in the item column.
                add( 760+x, 600+z+100,120, 20, Fld_TotGen, lng("Total General"));
        // The situation text and its amount share y 755 with the "Amount currently" label at x
        // 450.
        add( 600+x, 600+z+120,140, 20, Fld_SitPay, lng("Situation of Payment"));
		add( 760+x, 600+z+120,120, 20, Fld_SitAmt, lng("Amount for the Situation of payment"));
	    //endregion

		add( 800+x, 360+z,80, 20, Fld_StaDat, lng("Statement Date"));
	}

	/**
	 ****************************************
	 * <code>intermediateReinit</code> set i18n and alignment in fields...
	 ****************************************
	 */
	public void intermediateReinit()
	{
		// re-initialize alignment and i18n of components
		initVisualPage();
		// The page is reset by initVisualPage before the texts are applied again, so the reapplied
		// texts act on the reset components.
		initVisualControlsI18n();
	}

	/**
	 ****************************************
	 * <code>removeAllFacets</code> removes all of them.
	 ****************************************
	 */
	@Override
	public void removeAllFacets()
	{
		// Only delegates to the parent; the facets added in initFacets are removed there.
		super.removeAllFacets();
	}

	/**
	 * Sets the display properties of the barcode.
	 */
	public void setBarcodeProperties(KBarCode barCode)
  {
		// Each setting is applied to the barcode passed in, so the caller decides which component
		// is styled. The bar height of 1.1 and the margins of 0.1 go to the CM setters, and the
		// bars are black on white.
		barCode.setBarCodeType(13);
		barCode.setTitle("");
		barCode.setCheckCharacter(true);
		barCode.setCode128Set('C');
		barCode.setUPCESytem('1');
		barCode.setBarHeightCM(1.1);
		barCode.setLeftMarginCM(0.1);
		barCode.setTopMarginCM(0.1);
		barCode.setBarCodeForeground(Color.black);
		barCode.setBarCodeBackground(Color.white);
	}

	/**
	 * Creates the fields of the extra item and global tax lines.
	 */
	private void initTaxArrays()
	{
		// An array is allocated only when it is still null, but the loop below refills all five
		// slots on every call. A second call therefore keeps the same arrays and puts freshly
		// pooled fields into them.
		if( globalTaxesCodes == null )
		{
			globalTaxesCodes = new ElfField[5];
		}

		if( globalTaxesDesc == null )
		{
			globalTaxesDesc = new ElfField[5];
			}

		if( globalTaxesAmt == null )
			{
			globalTaxesAmt = new ElfField[5];
				}

		if( itemTaxesCodes == null )
				{
			itemTaxesCodes = new ElfField[5];
		}

		if( itemTaxesAmt == null )
					{
			itemTaxesAmt = new ElfField[5];
				}

		if( itemTaxesDesc == null )
				{
			itemTaxesDesc = new ElfField[5];
		}

		// The count of 5 here must match the array sizes above. The loops in initFacets, initRules
		// and initVisualControls follow the array lengths, but the line numbers they compute
		// (3+i+1 and 8+i+1) depend on there being exactly three named global fields and eight
		// named item fields.
		for( int i=0; i < 5; i++ )
		{
			globalTaxesCodes[i] = elfFieldPool.getElfField();
			globalTaxesDesc[i]	= elfFieldPool.getElfField();
			globalTaxesAmt[i]	= elfFieldPool.getElfField();

			itemTaxesCodes[i]	= elfFieldPool.getElfField();
			itemTaxesDesc[i]	= elfFieldPool.getElfField();
			itemTaxesAmt[i]		= elfFieldPool.getElfField();

		}

	}
}
