/*
 * Checks the licences/permits attached to each item of a declaration, but only when the
 * Client.AW.DecStd.LICENCE setting is "Y". For each attached document with an authority, it parses
 * the reference "year code" and asks the middle tier (event 101124) for the licence by number,
 * year, company, tariff, country and authority. Unknown, unparsable, expired or over-used licences
 * set an error on the item's first HS code field. The destination country is read from the event
 * source. Flow, company and items are read from the D_asysad given to the constructor.
 */
package un.broker.asysad.client.rules;

import java.util.Date;
import java.util.StringTokenizer;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.TransactionEvent;
import so.swing.KOptionPane;

import un.broker.asysad.DS_Sup;
import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * This rule checks the licences/permits attached to the items and sets an error
 * when a licence is unknown, expired or its balance is insufficient
 * */
public class R_CheckImpLic extends Rule   {


    /**
     * Document whose flow, company and items are checked. It is set once in the constructor.
     */
    D_asysad doc;

    public R_CheckImpLic(D_asysad doc){
        this.doc=doc;

    }
      /**
       * Expects the event source to be a D_asysad, because the cast fails otherwise.
       */
      public void apply(KernelEvent e) {

          D_asysad sad = (D_asysad) e.getSource();

          String licence = GlobalConfigUtilities.getProperty("Client.AW.DecStd.LICENCE");

          // The setting is trimmed and compared case-insensitively, so " y " enables the check. A
          // null or any other value skips every check.
          if (licence != null && (licence.trim()).equalsIgnoreCase("Y"))
          {
              String company ="";
              String ctyDest = (sad.ds("GEN").ds("CTY").ds("DES").de("COD").getString("")); //get country destination

              //get company EXP or CON depending on sad Flow
              int sadFlow = sadUtil.getSADFlow(doc);

              // Flow 1 (import) checks the licence against the consignee and flow 0 (export)
              // against the exporter. Any other flow leaves the company empty in the lookup.
              if (sadFlow == 1)
              {
                  company = ((doc.ds("CMP").ds("CON").de("COD").getString("")).trim());
              }

              if (sadFlow == 0)
              {
                  company = ((doc.ds("CMP").ds("EXP").de("COD").getString("")).trim());
              }

              KNumberedSubDataSet sds_itm = (KNumberedSubDataSet) doc.ds("ITM");
              KNumberedSubDocument itm = null;

              // Items and their attached documents are numbered from 1, so the loops run 1..count
              // inclusive.
              for(int i=1;i<=sds_itm.countDocuments();i++)
              {
                  System.out.println("Item number" +i);
                  itm = sds_itm.at(i);
                  double balance = 0;

                  //get atd
                  KNumberedSubDataSet atd_sds = (KNumberedSubDataSet) itm.ds("ATD").ds("DOC");

                  for (int j = 1; j <= atd_sds.countDocuments(); j++)
                  {
                      KNumberedSubDocument att = atd_sds.getDocument(j);

                      // The first attachment with no authority ends the scan of that item's
                      // attachments, so later attachments on the same item are not checked.
                      if(isEmpty(att.de("AUT")) )
                      {
                           break;
                      }
                      else
                      {
                          String licRef = (att.de("REF").getString("")).trim();
                          String authority = (att.de("AUT").getString("")).trim();
                          String licCod = "";
                          String licYear = "";

                          // The reference must be exactly two space-separated tokens, year first.
                          // "2013 1" gives year "2013" and code "1".
                          StringTokenizer st = new StringTokenizer(licRef, " ");
                          if (st.countTokens() != 2) {
                              setError(itm.ds("TAR").ds("HSC").de("NB1"),
                                      lng("Licence/Permit reference number format is " +
                                      "incorrect(eg. 2013 1)"),
                                      KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                              // A malformed reference stops the whole rule, so later attachments
                              // and items are not checked in this run.
                              return;
                          }
                          else {
                              licYear = st.nextToken();
                              licCod = st.nextToken();
                          }

                          String hs1 = ((itm.ds("TAR").ds("HSC").de("NB1").getString("")).trim());
                          String hs2 = ((itm.ds("TAR").ds("HSC").de("NB2").getString("".trim())));
                          String itmOrg ="";

                          //get country origin
                          if (sadFlow == 1) { //import licence
                              // Import licences are keyed on the item's origin country and export
                              // licences on the declaration's destination country.
                              itmOrg = ((itm.ds("GDS").ds("ORG").de("CTY").getString("")).trim());
                          }
                          else { //export licence
                              itmOrg = ctyDest;
                          }

                          // The tariff key is the two HS parts joined without a separator. For
                          // example "0901" and "1100" give "09011100".
                          String tariff = hs1.trim() + hs2.trim();

                          //call middle to find the licence
                          DataSet source = new DataSet();
                          // Builds the request segment "LIC" with the six lookup keys that the
                          // middle-tier event receives.
                          DataSet lic = source.seg("LIC");
                          lic.add("NBR");
                          lic.add("YER");
                          lic.add("CMP_COD");
                          source.ds("LIC").de("NBR").tryToSetContent(licCod);
                          source.ds("LIC").de("YER").tryToSetContent(licYear);
                          source.ds("LIC").de("CMP_COD").tryToSetContent(company);
                          lic.add("TAR").tryToSetContent(tariff);
                          lic.add("CTY").tryToSetContent(itmOrg);
                          lic.add("TYP").tryToSetContent(authority);
                          TransactionEvent te = doc.applyMiddleEvent(101124, source);
                          DataSet licResult = te.getResult();

                          //No Licence found
                          if(licResult==null)
                          {
                              // A null result only shows a message dialog and skips the rest of
                              // that attachment's checks. It sets no error.
                              KOptionPane.showMessageDialog(DesktopMain.sharedInstance(),lng("Licence does not exist"));
                              break;
                          }

                          DataSet result = licResult.ds("normal");

                          // A result without a "normal" subset is treated as not found and sets an
                          // error naming the item and the attachment code.
                          if( result==null)
                          {
                              setError(itm.ds("TAR").ds("HSC").de("NB1"),
                                       lng("License reference for item " +i +" ("+att.de("COD").getString("") + ")"+ " not found on database"),
                                       KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                              break;
                          }

                          // The expiry date comes from the top level of the result, not from
                          // "normal". Any date in the past sets the expired error, but the balance
                          // check still runs.
                          Date expDate = (Date)licResult.de("EXT_DAT").getContent();
                          Date currentDate = new Date();

                          if(currentDate.after(expDate))
                          {
                            //show error message
                             setError(itm.ds("TAR").ds("HSC").de("NB1"),
                                      lng("You have entered an expired licence!"),
                                      KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                          }

                          // Remaining quantity is the licence's starting quantity minus what is
                          // already used. For example 100 − 40 gives 60, with a missing value read
                          // as 0.
                          balance = result.ds("LIC").de("QTY_BEG").getDouble(0) - result.ds("LIC").de("QTY_OUT").getDouble(0);

                          KNumberedSubDataSet sds_itm2 = (KNumberedSubDataSet) doc.ds("ITM");
                          KNumberedSubDocument itm2 = null;
                          double ded_qty  = 0 ;
                          Double licRef1Total = 0.0;

                          // Rescans every item of the document, the current one included, to total
                          // how much of this same licence the declaration uses.
                          for(int p=1;p<=sds_itm2.countDocuments();p++)
                          {
                              itm2 = sds_itm2.at(p);

                              KNumberedSubDataSet atd_sds2 = (KNumberedSubDataSet) itm2.ds("ATD").ds("DOC");
                              for (int q = 1; q <= atd_sds2.countDocuments(); q++)
                              {
                                  KNumberedSubDocument att2 = atd_sds2.getDocument(q);
                                  String licAtdRef2 = (att2.de("REF").getString("")).trim();
                                  String authority2 = (att2.de("AUT").getString("")).trim();

                                  String licCod2 = "";
                                  String licYear2 = "";
                                  StringTokenizer st2 = new StringTokenizer(licAtdRef2, " ");

                                  // Only well-formed references with the same authority are
                                  // compared. Others add nothing to the total.
                                  if(st2.countTokens() == 2 && authority2.equals(authority))
                                  {
                                      licYear2 = st2.nextToken();
                                      licCod2 = st2.nextToken();

                                      //construct string to check if they are the same
                                      String licRef1 = licCod + licYear + itmOrg + tariff + authority;
                                      // The keys join code, year, country, tariff and authority in
                                      // the same order on both sides. A match therefore needs the
                                      // same licence used for the same goods and country, e.g.
                                      // "1"+"2013"+country+"09011100"+authority.
                                      String licRef2 = licCod2 + licYear2;

                                      // Flow 0 uses the destination country. Every other flow uses
                                      // the other item's origin, matching how itmOrg was chosen.
                                      if (sadFlow == 0)
                                      {
                                         licRef2 = licRef2 + ctyDest;                                          //export licence
                                      }
                                      else
                                      {
                                          licRef2 = licRef2 + ((itm2.ds("GDS").ds("ORG").de("CTY").getString("")).trim());//import licence
                                      }

                                      licRef2 = licRef2 + ((itm2.ds("TAR").ds("HSC").de("NB1").getString("")).trim()) +
                                              ((itm2.ds("TAR").ds("HSC").de("NB2").getString("")).trim()) + authority2;

                                      //add up total from all items using the same licence reference
                                      if(licRef1.equals(licRef2))
                                      {
                                          // The loop reads the supplementary-unit quantity of the
                                          // matching item. Whatever the loop count, ded_qty ends
                                          // as the quantity read from entry 1.
                                          KNumberedSubDataSet sup_sds = (KNumberedSubDataSet) itm2.ds("TAR").ds("SUP");
                                          ded_qty = 0;
                                          for (int m = 1; m <= sup_sds.countDocuments(); m++)
                                          {
                                                DS_Sup sup = (DS_Sup) sup_sds.at(1);
                                                ded_qty = sup.de("QTY").getDouble(0);
                                          }
                                          // The running total grows by one quantity per matching
                                          // attachment. For example two matching items with 30 and
                                          // 40 give 70, which exceeds a balance of 60.
                                          licRef1Total = licRef1Total + ded_qty;             //add supplementary quantity for each item
                                      }
                                  }

                                  //check that the balance covers the total amount used on all items
                                  if (balance<licRef1Total)
                                  {
                                      //show error message
                                      setError(itm.ds("TAR").ds("HSC").de("NB1"),
                                               lng("Amount available for " + authority + " licence/permit on item " + i + " is insufficient!!"),
                                               KernelEventConstants.DOCUMENT_ALWAYS_VERIFY);
                                  }
                              }
                          }
                      }
                  }
              }
          }
      }
      //check if value in segment is an empty string
      public boolean isEmpty(DataField d) {
        // Treats a missing field, a null content or an empty-string content as empty. Any other
        // content, including whitespace, counts as filled.
        return d == null ||
        		d.getContent() == null ||
        		"".equals(d.getContent());
    }

    /** Translates the given property with the un.asybrk resource
     * @param property The desired property string
     * @return The translated property string
     */
      public static String lng(String property) { return IntlObj.createMessage("un.asybrk",property); }
}
