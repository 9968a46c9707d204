/*
 * Wires the client-side rules of a declaration document: each rule is attached to a field, a
 * dataset or the whole document, together with the kernel event that should run it. There are
 * standard events such as data verify, document verify, final action, operation done and GUI
 * focus, as well as numbered operation events. initRules(doc) registers rules that need only the
 * document, and initRules(doc, vd) registers the ones bound to the view. The second one also runs
 * define_ReferenceDataRulesItem on each item present at that moment and then
 * define_ReferenceDataRulesGS, both with lng_chg false. On a language change both reference-data
 * methods can run again with lng_chg true: removeHTConnectorRule first strips the old
 * KR_HTConnector lookups, then the lookups are rebuilt with column names suffixed for the new
 * language, and the affected fields are re-verified.
 */
package un.broker.asysad.client;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Vector;

import so.kernel.client.ClientDocument;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.DataVerifierRule;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.RuleInterface;
import so.kernel.core.TransactionEvent;
import so.kernel.core.client.rules.KR_Export;
import so.kernel.core.client.rules.KR_Import;
import so.kernel.core.client.rules.KR_PrintWYSIWYG;
import so.kernel.core.rules.KR_HTConnector;
import so.kernel.core.rules.KR_PrintDocument;

import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.DS_Att;
import un.broker.asysad.DS_Sup;
import un.broker.asysad.D_asysad;
import un.broker.asysad.R_ChkTrsAcc;
import un.broker.asysad.R_DoTaxation;
import un.broker.asysad.X_asysad;
import un.broker.asysad.client.rules.R_AddCtn;
import un.broker.asysad.client.rules.R_AddFile;
import un.broker.asysad.client.rules.R_AddPrvDocWO;
import un.broker.asysad.client.rules.R_AfterXMLImportMng;
import un.broker.asysad.client.rules.R_AssessRegDirect_Check;
import un.broker.asysad.client.rules.R_AssessRegisterDirect;
import un.broker.asysad.client.rules.R_BlackBook;
import un.broker.asysad.client.rules.R_ChangeWorkingModeWhenXMLImport;
import un.broker.asysad.client.rules.R_CheckImpLic;
import un.broker.asysad.client.rules.R_CheckPhytoLink;
import un.broker.asysad.client.rules.R_ChkAuthorisedOffice;
import un.broker.asysad.client.rules.R_ChkBLField;
import un.broker.asysad.client.rules.R_ChkBLWriteOff;
import un.broker.asysad.client.rules.R_ChkBlBlocSplit;
import un.broker.asysad.client.rules.R_ChkCmp;
import un.broker.asysad.client.rules.R_ChkDec;
import un.broker.asysad.client.rules.R_ChkExited;
import un.broker.asysad.client.rules.R_ChkKeys;
import un.broker.asysad.client.rules.R_ChkLanguage;
import un.broker.asysad.client.rules.R_ChkPEOperation;
import un.broker.asysad.client.rules.R_ChkPEPrvDocWOIN;
import un.broker.asysad.client.rules.R_ChkPaymentAcc;
import un.broker.asysad.client.rules.R_ChkPrp;
import un.broker.asysad.client.rules.R_ChkPrvDocWO;
import un.broker.asysad.client.rules.R_ChkQuota;
import un.broker.asysad.client.rules.R_ChkSSADPermission;
import un.broker.asysad.client.rules.R_ChkScanDoc;
import un.broker.asysad.client.rules.R_ChkSuspProc;
import un.broker.asysad.client.rules.R_ChkUpdatePrvDocWO;
import un.broker.asysad.client.rules.R_ChkUsrAccessRights;
import un.broker.asysad.client.rules.R_ChkVehItm;
import un.broker.asysad.client.rules.R_ChkWhsData;
import un.broker.asysad.client.rules.R_Chk_BarCode;
import un.broker.asysad.client.rules.R_CleanCont;
import un.broker.asysad.client.rules.R_CleanDocumentAfterOperation;
import un.broker.asysad.client.rules.R_CleanDocumentIfClosing;
import un.broker.asysad.client.rules.R_CopyTodCod;
import un.broker.asysad.client.rules.R_CountImpLic;
import un.broker.asysad.client.rules.R_CtnChkClient;
import un.broker.asysad.client.rules.R_CtnrClient;
import un.broker.asysad.client.rules.R_DelCtn;
import un.broker.asysad.client.rules.R_DelPrvDocWO;
import un.broker.asysad.client.rules.R_DeleteRel;
import un.broker.asysad.client.rules.R_DoTariff;
import un.broker.asysad.client.rules.R_DynamicLabels;
import un.broker.asysad.client.rules.R_EndOfTransaction;
import un.broker.asysad.client.rules.R_ExaminerAssignment;
import un.broker.asysad.client.rules.R_ExecSuspProc;
import un.broker.asysad.client.rules.R_ExportRelease;
import un.broker.asysad.client.rules.R_FillFieldATT;
import un.broker.asysad.client.rules.R_Final_Action;
import un.broker.asysad.client.rules.R_Full_History;
import un.broker.asysad.client.rules.R_GeneratePrdSumDcl;
import un.broker.asysad.client.rules.R_GetBol;
import un.broker.asysad.client.rules.R_GetCurrentDeclItmInfo;
import un.broker.asysad.client.rules.R_GetLoginName;
import un.broker.asysad.client.rules.R_GetPin;
import un.broker.asysad.client.rules.R_GetUserName;
import un.broker.asysad.client.rules.R_History;
import un.broker.asysad.client.rules.R_Itm_Delete;
import un.broker.asysad.client.rules.R_Itm_New;
import un.broker.asysad.client.rules.R_LaunchXMLExport;
import un.broker.asysad.client.rules.R_ListContainers;
import un.broker.asysad.client.rules.R_ListContainersData;
import un.broker.asysad.client.rules.R_Load_SadItmAdm;
import un.broker.asysad.client.rules.R_LodgementChecks;
import un.broker.asysad.client.rules.R_MOP;
import un.broker.asysad.client.rules.R_ManageAsnEvent;
import un.broker.asysad.client.rules.R_ManageAttDoc;
import un.broker.asysad.client.rules.R_ManageIntForm;
import un.broker.asysad.client.rules.R_ManageItmVisualEvents;
import un.broker.asysad.client.rules.R_ManageLoadingListVisibilty;
import un.broker.asysad.client.rules.R_ManageSelCtrlVisibilty;
import un.broker.asysad.client.rules.R_ManageSupplierVisible;
import un.broker.asysad.client.rules.R_ManageVehForm;
import un.broker.asysad.client.rules.R_ManageViewBolEvent;
import un.broker.asysad.client.rules.R_ManageViewExitNoteEvent;
import un.broker.asysad.client.rules.R_ManageViewInspActEvent;
import un.broker.asysad.client.rules.R_ManageViewLoadListPrintIcon;
import un.broker.asysad.client.rules.R_ManageViewRcptEvent;
import un.broker.asysad.client.rules.R_ManuelExaminerAssignment;
import un.broker.asysad.client.rules.R_MigrateCases;
import un.broker.asysad.client.rules.R_NatAgreeNew;
import un.broker.asysad.client.rules.R_Nber_Items;
import un.broker.asysad.client.rules.R_NonCommercialConfig;
import un.broker.asysad.client.rules.R_OperationDone;
import un.broker.asysad.client.rules.R_Print;
import un.broker.asysad.client.rules.R_PrintLoadingList;
import un.broker.asysad.client.rules.R_PrintReleaseOrder;
import un.broker.asysad.client.rules.R_ProgressBar;
import un.broker.asysad.client.rules.R_PrvCommCode;
import un.broker.asysad.client.rules.R_Putdata;
import un.broker.asysad.client.rules.R_ReleaseOrder;
import un.broker.asysad.client.rules.R_RemoteCheck;
import un.broker.asysad.client.rules.R_RerouteOrClear;
import un.broker.asysad.client.rules.R_SaveStamp;
import un.broker.asysad.client.rules.R_ScanDocList;
import un.broker.asysad.client.rules.R_ScanDocListChk;
import un.broker.asysad.client.rules.R_ScanSettings;
import un.broker.asysad.client.rules.R_SelectItem;
import un.broker.asysad.client.rules.R_SetVDT;
import un.broker.asysad.client.rules.R_SupplierDelete;
import un.broker.asysad.client.rules.R_SupplierNew;
import un.broker.asysad.client.rules.R_SuspProcAfterXML;
import un.broker.asysad.client.rules.R_Total_Pack;
import un.broker.asysad.client.rules.R_VAL_Init_Document;
import un.broker.asysad.client.rules.R_Val_Amt_DV;
import un.broker.asysad.client.rules.R_VehClear;
import un.broker.asysad.client.rules.R_VehDelete;
import un.broker.asysad.client.rules.R_VehFormDisable;
import un.broker.asysad.client.rules.R_VehFormEnable;
import un.broker.asysad.client.rules.R_VehNew;
import un.broker.asysad.client.rules.R_VehRetrieve;
import un.broker.asysad.client.rules.R_VehTar;
import un.broker.asysad.client.rules.R_ViewBol;
import un.broker.asysad.client.rules.R_ViewCriteria;
import un.broker.asysad.client.rules.R_ViewExitNote;
import un.broker.asysad.client.rules.R_ViewInspAct;
import un.broker.asysad.client.rules.R_ViewRcpt;
import un.broker.asysad.client.rules.R_ViewTotMass;
import un.broker.asysad.client.rules.R_ViewTotPkgs;
import un.broker.asysad.client.rules.R_Viewformc75;
import un.broker.asysad.client.rules.VR_Done;
import un.broker.asysad.sadUtil;
import un.globalConfig.util.GlobalConfigUtilities;

/**
 * A ClientDocument whose rule wiring is split between two instance initRules overloads and static
 * reference-data methods that take the document and view as arguments, so they can be called again
 * without an instance.
 */
public class DC_asysad extends ClientDocument {

    public static Vector cty_list=null;

    /**
     * Wires the header-level lookups against reference tables. Most code/name field pairs get two
     * connectors: one keyed on the code column that pairs the name field with a language-suffixed
     * name column, and one keyed on that name column that pairs the code field back with the code
     * column. With lng_chg true, the existing connectors are removed first and the code-side
     * fields are fired again; a New declaration gets its default office and the document-verify
     * rules only when lng_chg is false.
     */
    public static void define_ReferenceDataRulesGS(D_asysad doc,VD_asysad vd,boolean lng_chg){
        // Primitive data sets
        doc.ds("PTY");

        // Composite data sets
        doc.ds("IDE");

        doc.ds("CMP");

        doc.ds("DEC");

        doc.ds("GEN");

        doc.ds("TPT");

        // Only FIN is kept in a local; it is used later to attach the reverse type-of-payment
        // connector, and it is the same dataset that doc.ds("FIN") returns.
        DataSet fin=doc.ds("FIN");

        doc.ds("WHS");

        doc.ds("TRS");

        doc.ds("VGS");

        doc.ds("TOT");

        // Reference table names passed to KR_HTConnector; each connector below is keyed on a
        // column of one of these tables.
        String bnk_tab="UN_BNK_TAB";
        String bra_tab="UN_BRA_TAB";
        String cuo_tab="UN_CUO_TAB";
        String cty_tab="UN_CTY_TAB";
        String top_tab="UN_TOP_TAB";
        String loc_tab="UN_LOC_TAB";

        // Apply language dependent rules
        String lng=vd.locale==null?vd.getLocale().getLanguage():vd.locale;
        // Element 1 of the returned array is used as the column-name suffix for the current
        // language.
        Object[] indexes=sadUtil.getLngIndexes(doc,lng);
        String index_=(String)indexes[1];
        // Indexes "4" and "5" map to no suffix, so the base columns are used. For example, index
        // "2" gives the column "BNK_NAM2", while index "4" gives plain "BNK_NAM".
        if(index_.equals("4") || index_.equals("5"))
            index_="";

        // Drop the previous reference data connectors before a language change
        if(lng_chg){
            // Every field that gets a connector below is cleared here first, so a language change
            // replaces the lookups instead of stacking a second one on each field.
            // removeHTConnectorRule drops every KR_HTConnector on the field, not only the ones
            // this method added.
            removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("EPT").de("COD"));
            removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("EPT").de("NAM"));
            removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("DES").de("COD"));
            removeHTConnectorRule(doc.ds("GEN").ds("CTY").ds("DES").de("NAM"));
            removeHTConnectorRule(doc.ds("FIN").ds("BNK").de("COD"));
            removeHTConnectorRule(doc.ds("FIN").ds("BNK").de("BRA"));
            removeHTConnectorRule(doc.ds("RLS").ds("CUO").de("COD"));
            removeHTConnectorRule(doc.ds("IDE").ds("CUO").de("COD"));
            removeHTConnectorRule(doc.ds("TPT").ds("CUO").de("COD"));
            removeHTConnectorRule(doc.ds("TPT").ds("CUO").de("NAM"));
            removeHTConnectorRule(doc.ds("TRS").ds("DES").de("CUO"));
            removeHTConnectorRule(doc.ds("TRS").ds("DES").de("NAM"));
            removeHTConnectorRule(doc.ds("FIN").ds("TOP").de("COD"));
            removeHTConnectorRule(doc.ds("TPT").ds("LOP").de("COD"));
            // The reverse name-side connectors of IDE.CUO and FIN.TOP are removed through a reused
            // local instead of the full path.
            DataSet gs=doc.ds("IDE");
            removeHTConnectorRule(gs.ds("CUO").de("NAM"));
            gs=doc.ds("FIN");
            removeHTConnectorRule(gs.ds("TOP").de("NAM"));
        }
        // targets and srcs are parallel arrays: targets[i] is paired with column srcs[i] of the
        // looked-up row. Here FIN.BNK.NAM is paired with BNK_NAM plus the suffix, and the lookup
        // is keyed on BNK_COD in the bank table.
        Data[] targets={doc.ds("FIN").ds("BNK").de("NAM") };
        String[] srcs={"BNK_NAM"+index_};
		KR_HTConnector htc_rule = new KR_HTConnector(doc,bnk_tab,0,"BNK_COD",targets,srcs);
		doc.ds("FIN").ds("BNK").de("COD").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        // The branch lookup has empty targets and sources, so no other field is paired with it,
        // and it does not use the language suffix; it passes 1 where the other connectors pass 0.
        htc_rule = new KR_HTConnector(doc,bra_tab,1,"BRA_COD",new Data[0],new String[0]);
        doc.ds("FIN").ds("BNK").de("BRA").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        // The release office gets only the code-side connector; unlike IDE.CUO and TPT.CUO, its
        // NAM field gets no reverse connector here.
        Data[] targets1={doc.ds("RLS").ds("CUO").de("NAM") };
        String[] srcs1={"CUO_NAM"+index_};
		htc_rule = new KR_HTConnector(doc,cuo_tab,0,"CUO_COD",targets1,srcs1);
		doc.ds("RLS").ds("CUO").de("COD").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        Data[] targets2={doc.ds("IDE").ds("CUO").de("NAM") };
        String[] srcs2={"CUO_NAM"+index_};
		htc_rule = new KR_HTConnector(doc,cuo_tab,0,"CUO_COD",targets2,srcs2);
		doc.ds("IDE").ds("CUO").de("COD").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        // Reverse connector: keyed on the localized name column, for example "CUO_NAM2" when the
        // suffix is "2", it pairs IDE.CUO.COD with the unsuffixed CUO_COD column.
        Data[] targets21={doc.ds("IDE").ds("CUO").de("COD") };
        String[] srcs21={"CUO_COD"};
		htc_rule = new KR_HTConnector(doc,cuo_tab,0,"CUO_NAM"+index_,targets21,srcs21);
		doc.ds("IDE").ds("CUO").de("NAM").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        Data[] targets3={doc.ds("TPT").ds("CUO").de("NAM") };
        String[] srcs3={"CUO_NAM"+index_};
		htc_rule = new KR_HTConnector(doc,cuo_tab,0,"CUO_COD",targets3,srcs3);
		doc.ds("TPT").ds("CUO").de("COD").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        // Same two-way pairing for the transport office: code to localized name, then localized
        // name back to code.
        Data[] targets31={doc.ds("TPT").ds("CUO").de("COD") };
        String[] srcs31={"CUO_COD"};
		htc_rule = new KR_HTConnector(doc,cuo_tab,0,"CUO_NAM"+index_,targets31,srcs31);
		doc.ds("TPT").ds("CUO").de("NAM").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        // Type-of-payment pairs use the TOP_DSC description column, not a NAM column, as their
        // language-dependent side.
        Data[] targets4={doc.ds("FIN").ds("TOP").de("NAM") };
        String[] srcs4={"TOP_DSC"+index_};
		htc_rule = new KR_HTConnector(doc,top_tab,0,"TOP_COD",targets4,srcs4);
		doc.ds("FIN").ds("TOP").de("COD").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        Data[] targets41={doc.ds("FIN").ds("TOP").de("COD") };
        String[] srcs41={"TOP_COD"};
		htc_rule = new KR_HTConnector(doc,top_tab,0,"TOP_DSC"+index_,targets41,srcs41);
		// fin is the same FIN dataset that the forward connector's path reaches through
		// doc.ds("FIN").
		fin.ds("TOP").de("NAM").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        // The location of the goods gets only the code-side connector, which fills TPT.LOP.NAM
        // from LOC_DSC plus the suffix.
        Data[] targets5={doc.ds("TPT").ds("LOP").de("NAM") };
        String[] srcs5={"LOC_DSC"+index_};
		htc_rule = new KR_HTConnector(doc,loc_tab,0,"LOC_COD",targets5,srcs5);
		doc.ds("TPT").ds("LOP").de("COD").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        // The export and destination country pairs both use the same country table, with CTY_DSC
        // plus the suffix as the localized column.
        Data[] targets6={doc.ds("GEN").ds("CTY").ds("EPT").de("NAM") };
        String[] srcs6={"CTY_DSC"+index_};
		htc_rule = new KR_HTConnector(doc,cty_tab,0,"CTY_COD",targets6,srcs6);
		doc.ds("GEN").ds("CTY").ds("EPT").de("COD").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        Data[] targets61={doc.ds("GEN").ds("CTY").ds("EPT").de("COD") };
        String[] srcs61={"CTY_COD"};
		htc_rule = new KR_HTConnector(doc,cty_tab,0,"CTY_DSC"+index_,targets61,srcs61);
		doc.ds("GEN").ds("CTY").ds("EPT").de("NAM").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        Data[] targets7={doc.ds("GEN").ds("CTY").ds("DES").de("NAM") };
        String[] srcs7={"CTY_DSC"+index_};
		htc_rule = new KR_HTConnector(doc,cty_tab,0,"CTY_COD",targets7,srcs7);
		doc.ds("GEN").ds("CTY").ds("DES").de("COD").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        Data[] targets71={doc.ds("GEN").ds("CTY").ds("DES").de("COD") };
        String[] srcs71={"CTY_COD"};
		htc_rule = new KR_HTConnector(doc,cty_tab,0,"CTY_DSC"+index_,targets71,srcs71);
		doc.ds("GEN").ds("CTY").ds("DES").de("NAM").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);

        // In TRS.DES the code lives in the field named CUO, so that field is the key side and NAM
        // is the name side.
        Data[] targets8={doc.ds("TRS").ds("DES").de("NAM") };
        String[] srcs8={"CUO_NAM"+index_};
		htc_rule = new KR_HTConnector(doc,cuo_tab,0,"CUO_COD",targets8,srcs8);
		doc.ds("TRS").ds("DES").de("CUO").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        Data[] targets81={doc.ds("TRS").ds("DES").de("CUO") };
        String[] srcs81={"CUO_COD"};
		htc_rule = new KR_HTConnector(doc,cuo_tab,0,"CUO_NAM"+index_,targets81,srcs81);
		doc.ds("TRS").ds("DES").de("NAM").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);

        // Only a new declaration gets a default clearance office, on its first wiring: a language
        // change keeps the office the user chose. Middle event 3054 returns the
        // user's authorised offices as a comma-separated string, and the first entry is used:
        // "A01, B02" gives "A01". An empty string leaves the office empty. A null result leaves
        // the value null, and it is still written.
        if("New".equals(doc.getOperationClassName()) && !lng_chg){
            String default_CuoClear = null;
            // Middle event 3054 is applied with an empty DataSet as its argument; only its result
            // is read.
            TransactionEvent te = doc.applyMiddleEvent(3054, new DataSet());
            DataSet result = te.getResult();
            if(result != null){
                // The result field is read with "" passed to getString and then trimmed, so
                // surrounding spaces do not make a blank list look non-empty.
                String usrAuthorizedCuos = result.de("User authorized customs offices").getString("").trim();
                if(!usrAuthorizedCuos.equals("")){
                    // Each entry is trimmed after the split, so " A01 , B02" gives "A01".
                    String[] value = usrAuthorizedCuos.split(",");
                    if(value != null && value.length > 0){
                        default_CuoClear = value[0].trim();
                    }
                }else{
                    default_CuoClear = "";
                }
            }
            // This runs even when the middle event returned no result, in which case null is
            // written.
            doc.ds("IDE").ds("CUO").de("COD").setString(default_CuoClear);
            // Marks the defaulted office as the CUO dataset's original content right after it is
            // set.
            doc.ds("IDE").ds("CUO").changeOriginalContent();
        }
        // Force default init of language reference data
        if(lng_chg){
            // After a language change only the code-side fields, plus the bank branch, are fired
            // with DATA_VERIFY, so that the newly added connectors look their values up again with
            // the new suffix. The name-side connectors are not fired here.
            doc.ds("GEN").ds("CTY").ds("DES").de("COD").fire(new KernelEvent(doc.ds("GEN").ds("CTY").ds("DES").de("COD"),KernelEventConstants.DATA_VERIFY));
            doc.ds("GEN").ds("CTY").ds("EPT").de("COD").fire(new KernelEvent(doc.ds("GEN").ds("CTY").ds("EPT").de("COD"),KernelEventConstants.DATA_VERIFY));
            doc.ds("FIN").ds("BNK").de("COD").fire(new KernelEvent(doc.ds("FIN").ds("BNK").de("COD"),KernelEventConstants.DATA_VERIFY));
            doc.ds("FIN").ds("BNK").de("BRA").fire(new KernelEvent(doc.ds("FIN").ds("BNK").de("BRA"),KernelEventConstants.DATA_VERIFY));
            doc.ds("RLS").ds("CUO").de("COD").fire(new KernelEvent(doc.ds("RLS").ds("CUO").de("COD"),KernelEventConstants.DATA_VERIFY));
            doc.ds("IDE").ds("CUO").de("COD").fire(new KernelEvent(doc.ds("IDE").ds("CUO").de("COD"),KernelEventConstants.DATA_VERIFY));
            doc.ds("TPT").ds("CUO").de("COD").fire(new KernelEvent(doc.ds("TPT").ds("CUO").de("COD"),KernelEventConstants.DATA_VERIFY));
            doc.ds("FIN").ds("TOP").de("COD").fire(new KernelEvent(doc.ds("FIN").ds("TOP").de("COD"),KernelEventConstants.DATA_VERIFY));
            doc.ds("TPT").ds("LOP").de("COD").fire(new KernelEvent(doc.ds("TPT").ds("LOP").de("COD"),KernelEventConstants.DATA_VERIFY));
        }

        // Document verification rules, added on the first wiring only
        if(!lng_chg){
            // The guard keeps language-change reruns from registering these document-verify rules
            // a second time.
            doc.addRule(new R_Val_Amt_DV(doc), KernelEventConstants.DOCUMENT_VERIFY);
            doc.addRule(new R_CheckPhytoLink(doc), KernelEventConstants.DOCUMENT_VERIFY);
            doc.addRule(new R_CheckImpLic(doc), KernelEventConstants.DOCUMENT_VERIFY);
            doc.addRule(new R_CountImpLic(doc), KernelEventConstants.DOCUMENT_VERIFY);
        }
    }

    /**
     * Wires the item-level reference data connectors for one item. Call it with lng_chg true only
     * on a language change, so that existing connectors are removed first and then refreshed; the
     * item's other rules are then kept as they are.
     */
    public static void define_ReferenceDataRulesItem(D_asysad doc,VD_asysad vd,DataSet itm,boolean lng_chg){
        // Value sub-datasets of the item; the amount field of each one gets the same R_SetVDT
        // below.
        DataSet vit=itm.ds("VIT");
        DataSet inv=vit.ds("INV");
        DataSet efr=vit.ds("EFR");
        DataSet ifr=vit.ds("IFR");
        DataSet ins=vit.ds("INS");
        DataSet otc=vit.ds("OTC");
        DataSet ded=vit.ds("DED");

        // Rules that do not depend on the language are added on the first wiring only.
        if(!lng_chg){
            // equalsIgnoreCase accepts "y" as well as "Y", and a missing property (null) yields
            // false, so no item progress rule is added.
            boolean is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
            if(is3ItemsPage){
                // The item-level progress rule uses the view's progress bar from
                // vd.getProgressBar(), not the document's progressBar field, and is tied to event
                // 1028.
                itm.addRule(new R_ProgressBar(vd, vd.getProgressBar()), 1028);
            }
            // The transport link of each item gets the same block-split check that initRules
            // attaches to the manifest and office fields.
            itm.ds("LNK").de("TPT").addRule(new R_ChkBlBlocSplit(), KernelEventConstants.DATA_VERIFY);
            // One R_SetVDT built for this item is shared by six NMU amount fields and VIT.ADJ, so
            // a change to any of them runs the same rule object.
            R_SetVDT rSetVDT=new R_SetVDT(doc,itm);
            inv.ds("AMT").de("NMU").addRule(rSetVDT, KernelEventConstants.DATA_VERIFY);
            efr.ds("AMT").de("NMU").addRule(rSetVDT, KernelEventConstants.DATA_VERIFY);
            ifr.ds("AMT").de("NMU").addRule(rSetVDT, KernelEventConstants.DATA_VERIFY);
            ins.ds("AMT").de("NMU").addRule(rSetVDT, KernelEventConstants.DATA_VERIFY);
            otc.ds("AMT").de("NMU").addRule(rSetVDT, KernelEventConstants.DATA_VERIFY);
            ded.ds("AMT").de("NMU").addRule(rSetVDT, KernelEventConstants.DATA_VERIFY);
            vit.de("ADJ").addRule(rSetVDT, KernelEventConstants.DATA_VERIFY);
        }

        // Language dependent rules
        DataSet pck=itm.ds("PCK");
        // Package lookups use PKG_DSC with no language suffix, unlike the units table below.
        String pkg_tab="UN_PKG_TAB";
        KNumberedSubDataSet att_sds;
        String atd_tab="UN_ATD_TAB";
        String uom_tab="UN_UOM_TAB";
        // Apply language dependent rules
        String lng=vd.locale==null?vd.getLocale().getLanguage():vd.locale;
        // Same suffix derivation as in define_ReferenceDataRulesGS: indexes "4" and "5" become the
        // empty suffix.
        Object[] indexes=sadUtil.getLngIndexes(doc,lng);

        String index_=(String)indexes[1];
        if(index_.equals("4") || index_.equals("5"))
            index_="";

        // Only the package-type pair is stripped here; the attached-document and SUP rows are
        // stripped one by one inside their loops.
        if(lng_chg){
            removeHTConnectorRule(pck.ds("TYP").de("COD"));
            removeHTConnectorRule(pck.ds("TYP").de("NAM"));
        }
        Data[] targets={pck.ds("TYP").de("NAM")};
        String[] srcs={"PKG_DSC"};
        KR_HTConnector htc_rule=new KR_HTConnector(doc,pkg_tab,0,"PKG_COD",targets,srcs);
        pck.ds("TYP").de("COD").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);
        Data[] targets2={pck.ds("TYP").de("COD")};
        String[] srcs2={"PKG_COD"};
        // The reverse package connector is keyed on PKG_DSC and passes 3 where the forward one
        // passes 0.
        htc_rule=new KR_HTConnector(doc,pkg_tab,3,"PKG_DSC",targets2,srcs2);
        pck.ds("TYP").de("NAM").addRule(htc_rule,KernelEventConstants.DATA_VERIFY);

        // Attached documents
        att_sds=(KNumberedSubDataSet)itm.ds("ATD").ds("DOC");
        // Numbered sub-datasets are walked from 1 to countDocuments() inclusive; with no attached
        // documents no connector is added.
        for(int i=1;i<=att_sds.countDocuments();i++){
            DS_Att att=(DS_Att)att_sds.at(i);
            if(lng_chg)
                removeHTConnectorRule(att.de("COD"));
            Data[] targets3={att.de("NAM")};
            String[] srcs3={"ATD_DSC"};
            KR_HTConnector connector3=new KR_HTConnector(doc,atd_tab,0,"ATD_COD",targets3,srcs3);
            att.de("COD").addRule(connector3,KernelEventConstants.DATA_VERIFY);
            // Re-verifying each row after its connector is replaced refreshes NAM for the new
            // language; on first wiring nothing is fired.
            if(lng_chg)  // Force attachment documents re-validation
                att.de("COD").fire(new KernelEvent(att.de("COD"),KernelEventConstants.DATA_VERIFY));
        }
        // This is a document-level field, not an item field, yet it is wired from this per-item
        // method whenever lng_chg is false.
        if(!lng_chg)
            doc.ds("TEM").ds("ATD").de("IMG").addRule(new R_ScanSettings(), KernelEventConstants.DATA_VERIFY);
        //Rule for uom_tab
        srcs=new String[]{"UOM_DSC"+index_};
        // srcs is built once before the loop and shared by every row's connector, while targets is
        // rebuilt for each row so that each connector pairs its own NAM field.
        KNumberedSubDataSet sup_sds=(KNumberedSubDataSet)itm.ds("TAR").ds("SUP");
        for(int i=1;i<=sup_sds.countDocuments();i++){
            DS_Sup sup=(DS_Sup)sup_sds.at(i);
            targets=new Data[]{sup.de("NAM")};
            if(lng_chg)
                removeHTConnectorRule(sup.de("COD"));
            // One UOM connector per SUP row, keyed on UOM_COD and paired with UOM_DSC plus the
            // suffix; rows added after this call get no connector from this method.
            KR_HTConnector connector4=new KR_HTConnector(doc,uom_tab,0,"UOM_COD",targets,srcs);
            sup.de("COD").addRule(connector4,KernelEventConstants.DATA_VERIFY);
            if(lng_chg)
                sup.de("COD").fire(new KernelEvent(sup.de("COD"),KernelEventConstants.DATA_VERIFY));
        }
    }

    /**
     * Removes from a field the rules whose runtime class name is exactly
     * so.kernel.core.rules.KR_HTConnector. Because it compares the name, a subclass of
     * KR_HTConnector has a different name and is kept, and rules of other types are never touched.
     */
    public static void removeHTConnectorRule(DataField d){
        RuleInterface rule = null;
        boolean remove = false;
        for(Enumeration e = d.getRules(); e.hasMoreElements(); ){
            rule = (RuleInterface)e.nextElement();
            // getClass().getName() gives the fully qualified name, so this test needs the package
            // path as well as the simple name.
            remove = "so.kernel.core.rules.KR_HTConnector".equals(rule.getClass().getName());
            if(remove)
                d.removeRule(rule);
        }
    }

    /**
     * Progress bar from the factory, created when the instance is built. It is passed to
     * R_Final_Action, to the tax rule and to the ANY_EVENT progress rule, so all three work on the
     * same object.
     */
    public ProgressBar progressBar = ClientProgressBarFactory.getInstance();

    /**
     * Registers the rules that need only the document: lifecycle cleanup, final-action checks,
     * document verification, XML import and export, and field checks on company, declarant,
     * payment and office fields.
     */
    void initRules(D_asysad doc){

        doc.addRule(new R_CleanDocumentIfClosing(),KernelEventConstants.DOCUMENT_CLOSED);
        doc.addRule(new R_CleanDocumentAfterOperation(),KernelEventConstants.OPERATION_DONE);

        doc.addRule(new R_SaveStamp(),KernelEventConstants.FINAL_ACTION_REQUESTED);

        //Rule for suspension
        doc.addRule(new R_ChkSuspProc(doc), KernelEventConstants.DOCUMENT_VERIFY);

        // Bill of lading block split checks
        doc.ds("IDE").de("MAN").addRule(new R_ChkBlBlocSplit(), KernelEventConstants.DATA_VERIFY);

        // IDE.CUO.COD collects several rules across this class: this block-split check,
        // R_ChkAuthorisedOffice, R_ChkKeys, the receipt-view rule and its reference-data
        // connectors.
        doc.ds("IDE").ds("CUO").de("COD").addRule(new R_ChkBlBlocSplit(), KernelEventConstants.DATA_VERIFY);
        doc.ds("TEM").de("ARC").addRule(new R_GetCurrentDeclItmInfo(doc), KernelEventConstants.DATA_VERIFY);

        // Manual and automatic examiner assignment are both attached to FINAL_ACTION_REQUESTED as
        // separate rules.
        doc.addRule(new R_ManuelExaminerAssignment(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_ExaminerAssignment(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);

        doc.ds("DEC").ds("REF").de("NBR").addRule(new R_Chk_BarCode(doc), KernelEventConstants.DATA_VERIFY);

        doc.addRule(new R_LaunchXMLExport(doc), KernelEventConstants.OPERATION_DONE);

        doc.addRule(new R_GetLoginName(), KernelEventConstants.DOCUMENT_INIT);
        doc.addRule(new R_GetUserName(), KernelEventConstants.DOCUMENT_INIT);

        doc.addRule(new R_ExportRelease(), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_CopyTodCod(doc), KernelEventConstants.DOCUMENT_VERIFY);
        // The release-order rule runs on numbered event 1123, given as a KernelEvent object, and
        // separately R_ReleaseOrder runs on final action.
        doc.addRule(new PR_ReleaseOrder(doc), new KernelEvent(1123));
        doc.addRule(new R_ReleaseOrder(), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_RerouteOrClear(), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_LodgementChecks(), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_PrintReleaseOrder(), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_ChkExited(), KernelEventConstants.FINAL_ACTION_REQUESTED);

        //  DECLARATION SPECIFIC

        doc.addRule(new R_ChkUsrAccessRights(), KernelEventConstants.DOCUMENT_INIT);
        // One R_ViewCriteria instance serves both final action and event 1039.
        R_ViewCriteria r_ViewCriteria=new R_ViewCriteria();
        doc.addRule(r_ViewCriteria,KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(r_ViewCriteria, 1039);
        doc.addRule(R_OperationDone.sharedInstance(),KernelEventConstants.OPERATION_DONE);

        // Init rules
        doc.addRule(new R_VAL_Init_Document(), KernelEventConstants.DOCUMENT_INIT);

        // The same R_History object handles final action and event 3042; R_Full_History below does
        // the same with event 3055.
        R_History r_History =new R_History();
        doc.addRule(r_History,KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(r_History, 3042);

        R_Full_History r_Full_History =new R_Full_History();
        doc.addRule(r_Full_History,KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(r_Full_History, 3055);

        doc.addRule(new R_AssessRegisterDirect(), KernelEventConstants.OPERATION_DONE);
        doc.addRule(new R_RemoteCheck(), 3053);

        doc.addRule(new R_Final_Action(progressBar), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_Nber_Items(), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_Total_Pack(), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_ChkPEOperation(), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_ChkPaymentAcc(), KernelEventConstants.DOCUMENT_VERIFY);
        // The client-side tax calculation is wrapped in DataVerifierRule, labelled "Client" and
        // given the shared progress bar.
        doc.addRule(new DataVerifierRule(new R_DoTaxation(doc, "Client", progressBar)), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_DeleteRel(doc), KernelEventConstants.DOCUMENT_VERIFY);

        // Previous document write-off checks
        doc.addRule(new R_ChkPrvDocWO(doc), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_ChkUpdatePrvDocWO(doc), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_ChkPEPrvDocWOIN(doc), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_ChkSSADPermission(doc), KernelEventConstants.DOCUMENT_VERIFY);

        // Event 1324 drives XML import: R_SuspProcAfterXML, R_AfterXMLImportMng, KR_Import with
        // the document-to-XML spec and the working-mode switch are all registered on it, and the
        // other initRules adds one more R_SuspProcAfterXML on it.
        doc.addRule(new R_SuspProcAfterXML(doc), 1324);
        doc.addRule(new R_AfterXMLImportMng(doc), 1324);

        doc.addRule(new KR_Import(doc, 1324, X_asysad.getDocumentToXMLSpec()), 1324);
        doc.addRule(new R_ChangeWorkingModeWhenXMLImport(doc), 1324);

        // Two export variants share the same XML spec: 1334 without the extra flag and 1335 with
        // true.
        doc.addRule(new KR_Export(doc, 1334, X_asysad.getDocumentToXMLSpec()), 1334);
        doc.addRule(new KR_Export(doc, 1335, true, X_asysad.getDocumentToXMLSpec()), 1335);


        // Data Checking

        Rule r_ChkCmp=new R_ChkCmp(doc);
        // r_ChkDec is both a field rule on DEC.COD and a document-verify rule, so a single
        // instance is reached through two events.
        Rule r_ChkDec=new R_ChkDec(doc);
        DataSet cmp=doc.ds("CMP");
        DataSet dec=doc.ds("DEC");

        // One R_ChkCmp instance checks the exporter, consignee and fiscal company codes.
        cmp.ds("EXP").de("COD").addRule(r_ChkCmp, KernelEventConstants.DATA_VERIFY);
        cmp.ds("CON").de("COD").addRule(r_ChkCmp, KernelEventConstants.DATA_VERIFY);
        cmp.ds("FIS").de("COD").addRule(r_ChkCmp, KernelEventConstants.DATA_VERIFY);


        // Declarant checks
        dec.de("COD").addRule(r_ChkDec, KernelEventConstants.DATA_VERIFY);

        doc.addRule(r_ChkDec, KernelEventConstants.DOCUMENT_VERIFY);

        Rule r_ChkPrp=new R_ChkPrp(doc);
        doc.ds("TRS").ds("RSP").de("COD").addRule(r_ChkPrp, KernelEventConstants.DATA_VERIFY);
        // Only the exact value "Y" skips the guarantee-account check; a missing property or "y"
        // still adds R_ChkTrsAcc, unlike the equalsIgnoreCase tests used elsewhere.
        if(! "Y".equals(GlobalConfigUtilities.getProperty("Client.AW.GtyStd.T1IndCompGty"))){
            doc.ds("FIN").ds("GTY").de("NAM").addRule(new R_ChkTrsAcc(),KernelEventConstants.DATA_VERIFY);
        }

        doc.ds("IDE").ds("CUO").de("COD").addRule(new R_ChkAuthorisedOffice(),KernelEventConstants.DATA_VERIFY);

        // The account field gets R_GetPin and R_MOP as two separate data-verify rules.
        doc.ds("FIN").de("ACC").addRule(new R_GetPin(doc),KernelEventConstants.DATA_VERIFY);
        doc.ds("FIN").de("ACC").addRule(new R_MOP(), KernelEventConstants.DATA_VERIFY);
        // Previous-document write-off rows are added on event 2048 and deleted on event 2050.
        doc.addRule(new R_AddPrvDocWO(doc), 2048);
        doc.addRule(new R_DelPrvDocWO(doc), 2050);
        doc.addRule(new R_ChkBLField(doc), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_ChkBLWriteOff(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_DynamicLabels(), KernelEventConstants.DOCUMENT_INIT);
        doc.addRule(new R_ChkWhsData(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.addRule(new R_Nber_Items(), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_CtnChkClient(), KernelEventConstants.DOCUMENT_VERIFY);
        doc.addRule(new R_AssessRegDirect_Check(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);

        // A second R_CheckImpLic instance runs on final action; define_ReferenceDataRulesGS
        // attaches another one to document verify.
        doc.addRule(new R_CheckImpLic(doc), KernelEventConstants.FINAL_ACTION_REQUESTED);
    }

    /**
     * Registers the rules that need the view: vehicle form, containers, printing, items,
     * attachments and suppliers. It also wires each current item's rules and ends its
     * reference-data work with define_ReferenceDataRulesGS(doc, vd, false), so the first wiring
     * happens here.
     */
    void initRules(D_asysad doc,VD_asysad vd){
        doc.addRule(new R_GetBol(doc,vd), 4124);

        doc.addRule(new R_ManageVehForm(doc,vd), KernelEventConstants.GUI_DOCUMENT_INIT, 150);
        // Vehicle operations map to numbered events 10024 to 10030; the form is cleared both on
        // event 10027 and whenever a form gains focus, through two separate R_VehClear objects.
        doc.addRule(new R_VehFormEnable(doc,vd), 10029);
        doc.addRule(new R_VehFormDisable(doc,vd), 10030);
        doc.addRule(new R_VehClear(vd), new KernelEvent(10027));
        doc.addRule(new R_VehNew(doc,vd), new KernelEvent(10025));
        doc.addRule(new R_VehDelete(vd), new KernelEvent(10024));
        doc.addRule(new R_VehClear(vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_VehRetrieve(vd), new KernelEvent(10026));
        doc.ds("VEH").de("ITM").addRule(new R_VehTar(doc),KernelEventConstants.DATA_VERIFY);

        doc.addRule(new R_ChkVehItm(doc), KernelEventConstants.DOCUMENT_VERIFY);
        // One R_Viewformc75 is registered on event 1924 when supplier rows are present now (it acts
        // on the selected supplier's page). With no rows, no rule is registered here.
        KNumberedSubDataSet sup = (KNumberedSubDataSet)doc.ds("SUPL");
        if (sup.countDocuments() > 0){
            sup.getDocument(1);
            doc.addRule(new R_Viewformc75(doc,vd), 1924);
        }
        doc.addRule(new R_ChkScanDoc(doc,vd), KernelEventConstants.DOCUMENT_VERIFY);
        // The progress rule listens to ANY_EVENT and uses the document's progressBar field.
        doc.addRule(new R_ProgressBar(vd, progressBar),KernelEventConstants.ANY_EVENT);
        doc.addRule(new R_ChkLanguage(vd,doc), KernelEventConstants.GUI_DOCUMENT_INIT);
        // The container item-number field runs R_ListContainers and then R_Putdata as separate
        // data-verify rules.
        doc.ds("TEM").ds("CTN").de("ITN").addRule(new R_ListContainers(doc,vd), KernelEventConstants.DATA_VERIFY);
        doc.addRule(new R_ListContainersData(doc, vd), 3098);
        doc.ds("TEM").ds("CTN").de("ITN").addRule(new R_Putdata(),KernelEventConstants.DATA_VERIFY);
        doc.addRule(new R_CleanCont(doc, vd), KernelEventConstants.DOCUMENT_VERIFY);

        //Print
        doc.addRule(new R_Print(vd, doc), new KernelEvent(2144));
        doc.addRule(new R_Print(false,vd,doc), new KernelEvent(2145));
        doc.addRule(new R_PrintLoadingList(vd,doc), new KernelEvent(2146));
        doc.addRule(new R_ChkLanguage(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);

        //Containers
        doc.ds("TPT").de("CTF").addRule(new R_CtnrClient(vd),KernelEventConstants.DATA_VERIFY);
        // One R_AddCtn instance handles both events 6579 and 6582; deletion uses event 6580.
        Rule containerRule=new R_AddCtn(doc,vd);
        doc.addRule(containerRule,6579);
        doc.addRule(containerRule,6582);
        doc.addRule(new R_DelCtn(doc),6580);

        // One R_ChkKeys instance covers the office, year, reference number and declarant code
        // fields, plus final action.
        R_ChkKeys r_ChkKeys=new R_ChkKeys();
        doc.ds("IDE").ds("CUO").de("COD").addRule(r_ChkKeys,KernelEventConstants.DATA_VERIFY);
        doc.ds("DEC").ds("REF").de("YER").addRule(r_ChkKeys,KernelEventConstants.DATA_VERIFY);
        doc.ds("DEC").ds("REF").de("NBR").addRule(r_ChkKeys,KernelEventConstants.DATA_VERIFY);
        doc.addRule(r_ChkKeys,KernelEventConstants.FINAL_ACTION_REQUESTED);
        doc.ds("DEC").de("COD").addRule(r_ChkKeys,KernelEventConstants.DATA_VERIFY);

        // Each of the five TEM fields gets its own R_FillFieldATT instance.
        doc.ds("TEM").de("ART").addRule(new R_FillFieldATT(doc),KernelEventConstants.DATA_VERIFY);
        doc.ds("TEM").de("SER").addRule(new R_FillFieldATT(doc),KernelEventConstants.DATA_VERIFY);
        doc.ds("TEM").de("RNB").addRule(new R_FillFieldATT(doc),KernelEventConstants.DATA_VERIFY);
        doc.ds("TEM").de("COD").addRule(new R_FillFieldATT(doc),KernelEventConstants.DATA_VERIFY);
        doc.ds("TEM").de("DAT").addRule(new R_FillFieldATT(doc),KernelEventConstants.DATA_VERIFY);
        doc.addRule(new R_ViewTotMass(), 1050);
        doc.addRule(new R_ViewTotPkgs(), 1051);
        doc.addRule(new R_PrvCommCode(doc,vd), 2052);
        doc.addRule(new KR_PrintWYSIWYG(vd), new KernelEvent(1032));

        // Printable outputs: assessment notice (4026), information page (4030), attached documents
        // (1049) and the declaration (1040).
        doc.addRule(new P_AssessmentNotice(doc), new KernelEvent(4026));
        doc.addRule(new P_InformationPage(doc), new KernelEvent(4030));
        doc.addRule(new KR_PrintDocument(new P_attdoc(), 1), new KernelEvent(1049));
        doc.addRule(new KR_PrintDocument(new P_asysad(), 1), new KernelEvent(1040));

        //Item_manager
        boolean is3ItemsPage = "Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.DecStd.3ItemsPerPage"));
        doc.addRule(new R_Itm_New(vd), 1025);
        Rule deleteItmManager = new R_Itm_Delete(vd);
        doc.addRule(deleteItmManager, 1027);
        if(is3ItemsPage){
            doc.addRule(deleteItmManager, 11036);
        }
        doc.addRule(new R_SelectItem(doc,vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        // Separate R_ManageItmVisualEvents instances run on form and page focus and on the same
        // events as item creation (1025) and deletion (1027).
        doc.addRule(new R_ManageItmVisualEvents(doc, vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ManageItmVisualEvents(doc, vd), KernelEventConstants.GUI_PAGE_GAIN_FOCUS);
        doc.addRule(new R_ManageItmVisualEvents(doc, vd), 1027);
        doc.addRule(new R_ManageItmVisualEvents(doc, vd), 1025);
        doc.ds("IDE").de("MAN").addRule(new R_ManageViewBolEvent(), KernelEventConstants.DATA_VERIFY);
        doc.addRule(new R_ManageViewBolEvent(), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ViewBol(doc,vd), 1034);
        // The SAD type field runs R_NonCommercialConfig on both document and data verify; the
        // item-creation event 1025 gets a third instance.
        doc.ds("IDE").ds("TYP").de("SAD").addRule(new R_NonCommercialConfig(doc,vd),KernelEventConstants.DOCUMENT_VERIFY);
        doc.ds("IDE").ds("TYP").de("SAD").addRule(new R_NonCommercialConfig(doc,vd), KernelEventConstants.DATA_VERIFY);
        doc.addRule(new R_NonCommercialConfig(doc,vd), 1025);

        doc.addRule(new R_ManageViewInspActEvent(),KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ViewInspAct(doc,vd), 1038);

        doc.addRule(new R_ManageViewExitNoteEvent(),KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ViewExitNote(doc,vd), 1036);

        doc.addRule(new R_ManageAsnEvent(doc,vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ManageAsnEvent(doc,vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_DoTariff(doc,vd), 2038);

        doc.ds("IDE").ds("RCP");
        R_ManageViewRcptEvent r_ManageViewRcptEvent=new R_ManageViewRcptEvent();
        doc.ds("IDE").ds("CUO").de("COD").addRule(r_ManageViewRcptEvent,KernelEventConstants.DATA_VERIFY);
        // The receipt rule is attached to the RCP dataset itself as well as to the office code
        // field and to form focus.
        doc.ds("IDE").ds("RCP").addRule(r_ManageViewRcptEvent,KernelEventConstants.DATA_VERIFY);
        doc.addRule(r_ManageViewRcptEvent,KernelEventConstants.GUI_FORM_GAIN_FOCUS);
        doc.addRule(new R_ViewRcpt(doc,vd), 1035);

        doc.ds("IDE").ds("TYP").de("SAD").addRule(new R_ManageSupplierVisible(doc, vd), KernelEventConstants.DATA_VERIFY);

        doc.addRule(new R_EndOfTransaction(vd), KernelEventConstants.OPERATION_DONE);
        doc.addRule(new VR_Done(doc), KernelEventConstants.OPERATION_DONE);
        // Only items that exist when this runs are wired here, numbered from 1 to
        // countDocuments(); with no items the loop does nothing.
        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet)doc.ds("ITM");
        for (int j=1; j<=itm_sds.countDocuments();j++) {
            DataSet itm = itm_sds.getDocument(j);
            // R_ExecSuspProc comes from sharedInstance(), while the nature-of-agreement rule is
            // created anew for each item.
            itm.ds("TAR").ds("PRC").de("EXT").addRule(R_ExecSuspProc.sharedInstance(), KernelEventConstants.DATA_VERIFY);
            itm.ds("TAR").ds("PRC").de("NAT").addRule(new R_NatAgreeNew(vd), KernelEventConstants.DATA_VERIFY);

            define_ReferenceDataRulesItem(doc,vd,itm,false);
            // Any value other than exactly "N", including a missing property, turns the quota
            // check on: null fails the equals test, and its negation is true.
            if(!"N".equals(GlobalConfigUtilities.getProperty(".AW.DecStd.QuotaCtrl")))
                itm.ds("TAR").ds("QTA").de("COD").addRule(new R_ChkQuota(doc,vd), KernelEventConstants.DATA_VERIFY);
            // The supplier visibility rule is attached to the item's extended procedure field
            // under DOCUMENT_VERIFY, not DATA_VERIFY.
            itm.ds("TAR").ds("PRC").de("EXT").addRule(new R_ManageSupplierVisible(doc, vd), KernelEventConstants.DOCUMENT_VERIFY);
        }
        doc.addRule(new R_GeneratePrdSumDcl(vd), 1054);
        // PDF rules are optional: disable their operations when the library is missing
        try {
            // The PDF rule is loaded by name through reflection. If the class is absent, or
            // building it from the first public constructor with these arguments throws, the catch
            // disables and hides operation 4024.
            Class clazz = Class.forName("so.vectorgraphics.rules.DocumentToPDF");
            Object[] _args = new Object[] {vd, new P_asysad(), new Integer(0)};
            Constructor[] constructors = clazz.getConstructors();
            // Class.getConstructors returns constructors in no fixed order, and index 0 must
            // accept (view, P_asysad, Integer).
            Rule pdfRule = (Rule)constructors[0].newInstance( _args );
            doc.addRule(pdfRule, new KernelEvent(4024));
        } catch (Exception e) {
            doc.setEnabledOperationEvent(4024, false);
            doc.setVisibleOperationEvent(4024, false);
        }
        try {
            // Same optional loading for the WYSIWYG-to-PDF rule, whose constructor takes only the
            // view; a failure disables and hides operation 4025.
            Class clazz = Class.forName("so.vectorgraphics.rules.PrintWYSIWYGToPDF");
            Object[] _args = new Object[] {vd };
            Constructor[] constructors = clazz.getConstructors();
            Rule pdfRule = (Rule)constructors[0].newInstance( _args );
            doc.addRule(pdfRule, new KernelEvent(4025));
        } catch (Exception e) {
            doc.setEnabledOperationEvent(4025, false);
            doc.setVisibleOperationEvent(4025, false);
        }
        // This view-aware R_SuspProcAfterXML is registered on event 1324 in addition to the
        // doc-only one from initRules(doc).
        doc.addRule(new R_SuspProcAfterXML(doc,vd), 1324);
        doc.addRule(new R_ManageIntForm(doc , vd), 2053);
        doc.addRule(new R_ManageIntForm(doc , vd), KernelEventConstants.GUI_DOCUMENT_INIT);
        // The header reference-data wiring runs after the per-item wiring; on a New operation it
        // also sets the default office from middle event 3054.
        define_ReferenceDataRulesGS(doc,vd,false);
        doc.addRule(new R_Load_SadItmAdm(), 261);

        // Rules for loading list creation icon visibility
        Rule r_ManageLoadingListVisibilty = new R_ManageLoadingListVisibilty(vd, doc);
        // One loading-list visibility rule handles both event 2057 and GUI document init.
        doc.addRule(r_ManageLoadingListVisibilty, 2057);
        doc.addRule(r_ManageLoadingListVisibilty, KernelEventConstants.GUI_DOCUMENT_INIT);

        doc.addRule(new R_ManageViewLoadListPrintIcon(vd), KernelEventConstants.GUI_FORM_GAIN_FOCUS);

        // The black book rule on event 1224 is added only when the property equals "Y" in either
        // case.
        if("Y".equalsIgnoreCase(GlobalConfigUtilities.getProperty(".AW.BlackBook.enable")))
            doc.addRule(new R_BlackBook(vd), 1224);

        // Introduction of attachment documents in dossier for item/package or declaration
        // Rules for attachment documents
        doc.addRule(new R_AddFile(doc, vd), 7064);
        doc.addRule(new R_ScanDocList(doc, vd), 7065);
        doc.addRule(new R_ScanDocListChk(doc, vd), 7066);
        // One R_ManageAttDoc handles events 3124 to 3127 and document verify, the latter with the
        // extra argument 150.
        R_ManageAttDoc ruleAtt = new R_ManageAttDoc(vd);
        doc.addRule(ruleAtt, 3124);
        doc.addRule(ruleAtt, 3125);
        doc.addRule(ruleAtt, 3126);
        doc.addRule(ruleAtt, 3127);
        doc.addRule(ruleAtt, KernelEventConstants.DOCUMENT_VERIFY,150);

        doc.addRule(new R_ManageSelCtrlVisibilty(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);

        // Supplier
        doc.addRule(new R_SupplierNew(vd),new KernelEvent(9024));
        doc.addRule(new R_SupplierDelete(vd),new KernelEvent(9025));

        // Separate R_MigrateCases instances run at GUI document init and on document verify.
        doc.addRule(new R_MigrateCases(vd, doc), KernelEventConstants.GUI_DOCUMENT_INIT);
        doc.addRule(new R_MigrateCases(vd, doc), KernelEventConstants.DOCUMENT_VERIFY);
    }
}
