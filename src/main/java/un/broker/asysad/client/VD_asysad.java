/*
 * Client-side visual document for the declaration: it builds the declaration's forms, keeps the
 * numbered item pages in step with the item rows, pastes one declaration's data into another and
 * recomputes the gross weight and amount totals. After an XML import or a paste,
 * itemPagesFollowRows adds or removes item pages, then events are re-fired and totals recomputed.
 * Page linking and reinit act on the matching page in both the VF_asysad and VF_ValItm forms.
 * Paste uses two parallel stacks of destination and source data sets that myPasteSpiStack pops and
 * pushes in pairs as it recurses.
 */
package un.broker.asysad.client;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import so.i18n.IntlObj;
import so.kernel.client.KVisualFormWithNumberedPages;
import so.kernel.client.VisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.client.Zoomable;
import so.kernel.core.Data;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KNumberedSubDocument;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.events.NotifyEvent;
import so.kernel.core.events.special.DataListener;
import so.kernel.core.xml.Document2XMLSpec;
import so.kernel.core.xml.XmlParseException;
import so.util.DebugOutput;
import so.util.calendar.DateValue;

import un.adtcommons.client.visual.AWGCUtil;
import un.adtcommons.client.visual.KVisualDocument;
import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;
import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;
import un.broker.asysad.client.rules.R_Itm_Delete;
import un.broker.asysad.client.rules.R_Itm_New;
import un.globalConfig.util.GlobalConfigUtilities;
import un.kernel.util.AWUtil;

/**
 * Form titles and messages come from the "un.asybrk" bundle through lng, and setFormVisible calls
 * find forms by those localized titles.
 */
public class VD_asysad extends KVisualDocument implements Zoomable {

    /**
     * Read and written through getDeleteMode and setDeleteMode; the default is DELETE_ITEM.
     */
    public enum DeleteMode {

        DELETE_PAGE, DELETE_ITEM
    }

    /**
     * Resolves each external entity by loading its system id as a classpath resource relative to
     * VD_asysad. The returned source's system id is then replaced with a fixed string.
     */
    private class MyEntityResolver implements EntityResolver {

        public InputSource resolveEntity(String publicId, String systemId) throws org.xml.sax.SAXException, java.io.IOException {
            InputSource xsd = new InputSource(VD_asysad.class.getResourceAsStream(systemId));
            xsd.setSystemId("null");
            return xsd;
        }
    }

    /**
     * Stores the latest error or fatal error instead of throwing, so the handler only records it.
     * Null exceptions are ignored, and warnings are dropped.
     */
    private class MyErrorHandler implements ErrorHandler {

        private SAXParseException exception;

        public void error(SAXParseException exception) throws SAXException {
            if (exception != null) {
                this.exception = exception;
            }
        }

        public void fatalError(SAXParseException exception) throws SAXException {
            if (exception != null) {
                this.exception = exception;
            }
        }

        public void warning(SAXParseException exception) throws SAXException {
        }
    }
    /**
     * Looks up a localized message for the given key in the "un.asybrk" bundle.
     */
    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }

    /**
     * Starts as DELETE_ITEM and changes only through setDeleteMode.
     */
    private DeleteMode deleteMode = DeleteMode.DELETE_ITEM;

    public String locale;

    /**
     * Set by initializeForms; its visibility depends on the registration serial and a client
     * property.
     */
    private VF_SadAdmItmSel vf_ItmAdmSel;

    /**
     * List of Data to be copied when paste is executed
     */
    private Stack<DataSet> dDataSetList;

    /**
     * List of DataSet sources to be used in paste oeration
     */
    private Stack<DataSet> sDataSetList;

    /**
     * Defaults to true and is read and written only through its accessor pair.
     */
    private boolean isAddPageNecessary = true;

    protected boolean shouldCreateNewPage = false;

    protected int rankOfItemBeingAdded = -1;

    /**
     * VD_asysad constructor
     */
    public VD_asysad() {
        // The title is the localized "SAD" message.
        setTitle(VD_asysad.lng("SAD"));
    }

    /**
     * Connects the subdocument to the page when link is true and disconnects it when link is
     * false. It then does the same to the page at the same index in every other VF_asysad or
     * VF_ValItm form, so both item forms show the same item.
     */
    public void doLinkSubDocToPage(SubDocument subDoc, VisualPage vp, int pageNumber, KVisualFormWithNumberedPages parentForm, boolean link) {

        if (!link) {
            vp.disconnectSubDocument(subDoc);
        } else {
            // VP_Gsg pages get the data set attached before the general connect, so they hold it
            // when connectNewDocument runs.
            if (vp instanceof VP_Gsg) {

                ((VP_Gsg) vp).attachDataSet(subDoc);
            }
            vp.connectNewDocument(subDoc);
        }


        subDoc.de("RNK").getInt();
        //link sister pages in both forms
        int i, totForms;
        totForms = getVisualFormCount();

        // The passed pageNumber is replaced by the number before '#' in the page name, minus one.
        // A page named "3#..." gives index 2 for the sister-page lookup.
        pageNumber = Integer.valueOf(vp.getName().substring(0, vp.getName().indexOf("#"))).intValue() - 1;

        for (i = 0; i < totForms; i++) {
            VisualForm f = getVisualFormAt(i);
            if (((f instanceof VF_asysad) || (f instanceof VF_ValItm)) && !parentForm.equals(f)) {                //this assumes that both forms will always have the same number of pages
                // Sister pages are taken by tab position through getPageAtTabbedPane. This
                // requires the other form to have at least pageNumber + 1 pages.
                VisualPage otherVp = f.getPageAtTabbedPane(pageNumber);
                if (!link) {
                    otherVp.disconnectSubDocument(subDoc);
                } else {
                    if (otherVp instanceof VP_Gsg) {
                        ((VP_Gsg) otherVp).attachDataSet(subDoc);
                    }
                    otherVp.connectNewDocument(subDoc);
                }


            }
        }
    }

    public DeleteMode getDeleteMode() {
        return deleteMode;
    }

    public VF_SadAdmItmSel getVf_ItmAdmSel() {
        return vf_ItmAdmSel;
    }

    /**
     * Imports the XML through the superclass, then rebuilds what depends on the imported values.
     * The first page is reinitialised, item pages are matched to rows, verify events are fired and
     * totals are recomputed. A null document stops after the reinit.
     */
    @Override
    public void importFromXML(InputStream in, Document2XMLSpec spi) throws IOException, XmlParseException {

      
        super.importFromXML(in, spi);

       

        getVisualFormAt(0).getVisualPageAt(0).reinit();

        D_asysad doc = (D_asysad) getDocument();
        if (doc == null) {
            return;
        }

        // The page sync runs before the events fire and before the totals are written.
        itemPagesFollowRows(doc);

        // Re-fire events on imported values so dependent listeners update
        doc.ds("IDE").ds("TYP").de("SAD").fire(new KernelEvent(doc.ds("IDE").ds("TYP").de("SAD"), KernelEventConstants.DATA_VERIFY));

        // The same DATA_VERIFY re-fire is applied to the working value and the national-currency
        // amount at the top level.
        doc.ds("VGS").de("WRK").fire(new KernelEvent(doc.ds("VGS").de("WRK"), KernelEventConstants.DATA_VERIFY));
        doc.ds("VGS").ds("INV").ds("AMT").de("NMU").fire(new KernelEvent(doc.ds("VGS").ds("INV").ds("AMT").de("NMU"), KernelEventConstants.DATA_VERIFY));

        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        DS_Itm itm;

        // Items are ranked from 1, so the loop runs from 1 to countDocuments inclusive. For each
        // item, its national and foreign-currency amounts get a DATA_VERIFY event.
        for (int i = 1; i <= itm_sds.countDocuments(); i++) {

            itm = (DS_Itm) itm_sds.at(i);

            itm.ds("VIT").ds("INV").ds("AMT").de("NMU").fire(new KernelEvent(itm.ds("VIT").ds("INV").ds("AMT").de("NMU"), KernelEventConstants.DATA_VERIFY));
            itm.ds("VIT").ds("INV").ds("AMT").de("FCX").fire(new KernelEvent(itm.ds("VIT").ds("INV").ds("AMT").de("FCX"), KernelEventConstants.DATA_VERIFY));

        }

        // Totals are written last so they reflect the values the verify events may have changed.
        calculateTotals(doc);

    }

    /**
     * The item pages of both item forms follow the item rows: rows without a page get theirs, as Add item gives them,
     * and pages left without rows go, as Delete item removes the last page.
     */
    private void itemPagesFollowRows(D_asysad doc) {
        // The capacity of p pages is 1 + (p - 1) * N, where N is DS_Itm.getNbrOfItemsInPage(): one
        // row on the first page and N on each further page. With N = 3 and 10 items, a single page
        // grows to 4 pages, which hold 1 + 3 * 3 = 10 rows.
        int items = ((KNumberedSubDataSet) doc.ds("ITM")).countDocuments();
        // The loop counter starts at the current page count and is passed to addPage as the page
        // just before the one being added.
        for (int page = getVisualFormAt(0).getVisualPageCount(); 1 + (page - 1) * DS_Itm.getNbrOfItemsInPage() < items; page++) {
            R_Itm_New.addPage(doc, this, page);
        }
        // The last page is removed while the pages before it still hold every row, and at least
        // one page always stays. With N = 3 and 4 items, 4 pages shrink to 2, because 1 + 0 * 3 =
        // 1 is less than 4.
        while (getVisualFormAt(0).getVisualPageCount() > 1 && 1 + (getVisualFormAt(0).getVisualPageCount() - 2) * DS_Itm.getNbrOfItemsInPage() >= items) {
            R_Itm_Delete.removeLastPage(this);
        }
    }

    /** Paste runs through this declaration's own walk; the item pages then follow the item rows. */
    @Override
    protected void paste(DataSet src, DataSet dst) {
        // Fresh stacks are used for each paste, and each starts with the top-level destination and
        // source pair. myPasteSpiStack pops that pair and recurses by pushing child pairs.
        dDataSetList = new Stack<DataSet>();
        sDataSetList = new Stack<DataSet>();
        dDataSetList.push(dst);
        sDataSetList.push(src);
        myPasteSpiStack();
        // The page sync runs after the walk because pasted item subdocuments change the row count.
        itemPagesFollowRows((D_asysad) getDocument());
    }

    /**
     * Opens the bar on the calling thread if it is not open, then posts the value or hide to the
     * Swing event thread. A progress of 100 or more hides the bar; any lower value sets the value
     * and the label.
     */
    public void informUserOfProgress(String label, final int progress) {
        final ProgressBar progressBar = getProgressBar();
        if (!ClientProgressBarFactory.isOpened(progressBar)) {
            ClientProgressBarFactory.displayProgressBar(progressBar, label);
            ClientProgressBarFactory.getProgressBar(progressBar).setStringPainted(true);
        }
        SwingUtilities.invokeLater(
                new Runnable() {

                    public void run() {
                        // An earlier queued update with progress 100 may have hidden the bar after
                        // the outer check, so the bar is reopened here before the update.
                        if (!ClientProgressBarFactory.isOpened(progressBar)) {
                            ClientProgressBarFactory.displayProgressBar(progressBar, label);
                            ClientProgressBarFactory.getProgressBar(progressBar).setStringPainted(true);
                        }
                        if (progress < 100) {
                            ClientProgressBarFactory.setValue(progress, progressBar);
                            ClientProgressBarFactory.setLabel(label, progressBar);
                        } else {
                            ClientProgressBarFactory.hideProgressBar(progressBar);
                        }
                    }
                }
        );
    }

    /**
     * Initialize forms, creating all pertinent objects
     */
    public void initializeForms() {
        // Forms are added in a fixed order, with VF_asysad first. The visibility rules below run
        // after the forms they name have been added.
        VF_asysad vf_asysad = new VF_asysad();
        addForm(vf_asysad);

        VF_ValItm vf_ValItm = new VF_ValItm();
        addForm(vf_ValItm);

        VF_Asn vf_Asn = new VF_Asn();
        addForm(vf_Asn);

        VF_AsnCom vf_AsnCom = new VF_AsnCom();
        addForm(vf_AsnCom);


        VF_ScanDoc vf_ScanDoc = new VF_ScanDoc();
        addForm(vf_ScanDoc);

        VF_AttDoc vf_AttDoc = new VF_AttDoc();
        addForm(vf_AttDoc);

        VF_Invoice vf_Invoice = new VF_Invoice();
        addForm(vf_Invoice);

        vf_ItmAdmSel = new VF_SadAdmItmSel();
        addForm(vf_ItmAdmSel);

        Document doc = getDocument();

        VF_LoadingList vf_LoadingList = new VF_LoadingList();
        addForm(vf_LoadingList);

        final VF_Veh vehForm = new VF_Veh();
        addForm(vehForm);

        // The vehicle form always starts hidden.
        setFormVisible(VD_asysad.lng("Vehicle"), false);


        boolean visibleATT = false;
        boolean visiblePrvDocs = false;
        boolean visibleSuppliers = true;


        String procPrvDocOut_ = GlobalConfigUtilities.getProperty(".asysad.ListPrvDocOut");
        String procATTOut_ = GlobalConfigUtilities.getProperty(".asysad.ListATTOut");
        String exclDeclarants_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantNoPrvDoc");
        String declarantsUsedSTP_ = GlobalConfigUtilities.getProperty(".asysad.ListDeclarantUsedSTP");

        String procPrvDocOut[] = null;
        String procATTOut[] = null;
        String exclDeclarants[] = null;
        String declarantsUsedSTP[] = null;

        // Values shorter than 4 characters count as absent. The 4-character placeholder keeps
        // substring(2, 4) in the loops below from throwing. Entries are split on commas and the
        // spaces around them, so "4000, 4071" yields "4071"; an entry shorter than 4 characters
        // matches no procedure.
        if ((procPrvDocOut_ == null) || ("".equals(procPrvDocOut_)) || (procPrvDocOut_.length() < 4)) {
            procPrvDocOut = new String[1];
            procPrvDocOut[0] = "xxxx";
        } else {
            procPrvDocOut = procPrvDocOut_.trim().split("\\s*,\\s*");

        }

        if ((procATTOut_ == null) || ("".equals(procATTOut_)) || (procATTOut_.length() < 4)) {
            procATTOut = new String[1];
            procATTOut[0] = "xxxx";
        } else {
            procATTOut = procATTOut_.trim().split("\\s*,\\s*");

        }

        if ((exclDeclarants_ == null) || ("".equals(exclDeclarants_)) || (exclDeclarants_.length() < 4)) {
            exclDeclarants = new String[1];
            exclDeclarants[0] = "xxxx";
        } else {
            // The declarant lists are split on bare commas without trimming. Spaces therefore stay
            // part of each code, and a code must equal the declarant code exactly.
            exclDeclarants = exclDeclarants_.split(",");

        }

        if ((declarantsUsedSTP_ == null) || ("".equals(declarantsUsedSTP_)) || (declarantsUsedSTP_.length() < 4)) {
            declarantsUsedSTP = new String[1];
            declarantsUsedSTP[0] = "xxxx";
        } else {
            declarantsUsedSTP = declarantsUsedSTP_.split(",");

        }


        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) doc.ds("ITM");
        KNumberedSubDocument itm = null;

        for (int i = 0; i < itm_sds.countDocuments(); i++) {

            itm = itm_sds.at(i + 1);

            // Each item's procedure extension is compared by its last two characters. "4071"
            // becomes "71", which matches the configured entry "4071" but not "4000".
            String proc = itm.ds("normal").ds("TAR").ds("PRC").de("EXT").getString("");

            if (proc.length() == 4) {
                proc = proc.substring(2, 4); //get last two digits
            }

            // The flags only switch on across items: any one matching item turns visiblePrvDocs or
            // visibleATT on.
            for (int p = 0; p < procPrvDocOut.length; p++) {
                if (procPrvDocOut[p].length() >= 4 && proc.equals(procPrvDocOut[p].substring(2, 4))) {
                    visiblePrvDocs = true;
                    visibleSuppliers = false;
                }
            }

            for (int p = 0; p < procATTOut.length; p++) {
                if (procATTOut[p].length() >= 4 && proc.equals(procATTOut[p].substring(2, 4))) {
                    visibleATT = true;
                }
            }

            // The declarant code is the same for every item, so an excluded declarant resets all
            // flags on every pass. The flags therefore end false whenever there is at least one
            // item.
            for (int p = 0; p < exclDeclarants.length; p++) {
                if (doc.ds("DEC").de("COD").getString("").equals(exclDeclarants[p])) {
                    visiblePrvDocs = false;
                    visibleSuppliers = false;
                    visibleATT = false;
                }
            }


            String tpt = itm.ds("normal").ds("LNK").de("TPT").getString("");
            //  Hide form if declarantsUsedSTP are asigned to itm.ds("normal").ds("LNK").de("TPT").getString("")='STP'

            for (int p = 0; p < declarantsUsedSTP.length; p++) {
                // This reset applies only to items whose transport code is "STP". A later item
                // without "STP" can switch a flag back on.
                if (doc.ds("DEC").de("COD").getString("").equals(declarantsUsedSTP[p]) && ("STP".equals(tpt))) {
                    visiblePrvDocs = false;
                    visibleSuppliers = false;
                    visibleATT = false;
                }
            }

        }


        VF_Int vf_Int = new VF_Int();
        addForm(vf_Int);

        final VF_ATT vf_ATT = new VF_ATT();
        addForm(vf_ATT);


        String migrateDateString = GlobalConfigUtilities.getProperty("Client.AW.MIGRATE_DATE");
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
        // The registration date defaults to today, truncated to a day by formatting to dd/MM/yyyy
        // and parsing back.
        String regDateString = formatter.format(new DateValue(new Date().getTime()));

        Date regDate = null;
        Date migrateDate = null;


        // A missing MIGRATE_DATE property, or one not in dd/MM/yyyy form, leaves migrateDate
        // null: no declaration then counts as registered before the migration.
        try {
            regDate = formatter.parse(regDateString);
            migrateDate = formatter.parse(migrateDateString);

        } catch (Exception ex) {

        }

        D_asysad sad;
        sad = (D_asysad) getDocument();


        // The previous-document form's visibility is set only for a retrieved declaration that has
        // a registration date. For any other operation it is left unchanged here.
        if ((sad.getOperationClassName().equals("Retrieve")) && (sad.ds("IDE").ds("REG") != null) && (sad.ds("IDE").ds("REG").de("DAT").getContent() != null)) {
            // Formatting and reparsing drops the time of day. A declaration registered on the
            // migration day itself is therefore not before the migration and follows
            // visiblePrvDocs.
            regDateString = formatter.format(new DateValue(((Date) sad.ds("IDE").ds("REG").de("DAT").getContent()).getTime()));

            try {

                migrateDate = formatter.parse(migrateDateString);
                regDate = formatter.parse(regDateString);

            } catch (Exception ex) {

                DebugOutput.print("Err parsing migrate date");

            }

            if (migrateDate != null && regDate.before(migrateDate)) {
                setFormVisible(VD_asysad.lng("Previous document"), false);
            } else {
                setFormVisible(VD_asysad.lng("Previous document"), visiblePrvDocs);
            }

        }


        // The form titled "Previous doc" follows the ATT flag, while the one titled "Previous
        // document" follows the previous-document flag.
        setFormVisible(VD_asysad.lng("Previous doc"), visibleATT);

        VF_Ctn vf_Ctn = new VF_Ctn();
        addForm(vf_Ctn);

        // Hide the Containers form
        if ("false".equals(doc.ds("TPT").de("CTF").getString("").trim())) {
            // The containers form is hidden only when the container flag, trimmed, is exactly
            // "false". An empty or any other value shows it.
            setFormVisible(VD_asysad.lng("Containers"), false);
        } else {
            setFormVisible(VD_asysad.lng("Containers"), true);
        }


        // if  ide-reg-ser is null from first page hide fwm item adm in other items
        if (!"".equals(doc.ds("IDE").ds("REG").de("SER").getString("")) && (doc.ds("IDE").ds("REG").de("SER").getContent() != null)) {

            // Property controls whether the "Otros Procedimientos" form pages are shown
            if (("true").equals(GlobalConfigUtilities.getProperty(doc, "Client.OtherAdmsSelectivity"))) {
                // The item selectivity form shows only when the registration serial is non-empty
                // and the client property is exactly "true".
                setFormVisible(vf_ItmAdmSel, true);
            } else {
                setFormVisible(vf_ItmAdmSel, false);
            }

        } else {
            setFormVisible(vf_ItmAdmSel, false);
        }

        VF_SelCtl vf_selctl = new VF_SelCtl();
        addForm(vf_selctl);





    }

    /**
     * The document is ripped only when closing finds it already marked for cleaning. Otherwise
     * this close only marks it, so cleaning happens on a later close or after another part has
     * marked it.
     */
    @Override
    public void internalFrameClosed(InternalFrameEvent event) {

        D_asysad doc = (D_asysad) getDocument();
        super.internalFrameClosed(event);
        if (doc.isMarkedToBeCleaned()) {
            AWGCUtil.ripDataSet(doc);
        } else {
            doc.setMarkedToBeCleaned(true);
        }

    }

    public boolean isAddPageNecessary() {
        return isAddPageNecessary;
    }

    /**
     * Shifts the item links on every page from pageStart onward by one page's worth of items, then
     * reinitialises those pages and their sister pages. Progress runs from 0 up to roughly 100
     * over the two passes, then the bar is hidden.
     */
    public void refreshSubsequentPages(int pageStart, KVisualFormWithNumberedPages vf) {
        int nextPage = pageStart;
        KNumberedSubDataSet itmSds = (KNumberedSubDataSet) getDocument().ds("ITM");

        this.informUserOfProgress(VD_asysad.lng("Rearranging subsequent pages"), 0);
        int totalPages = vf.getVisualPageCount();
        // Each pass takes about half the bar. With pageStart 2 and 5 pages, the integer step is 50
        // / 3 = 16.
        int progressStep = 50 / (totalPages - nextPage);
        int currentProgress = progressStep;
        while (nextPage < totalPages) {
            currentProgress += progressStep;
            this.informUserOfProgress(VD_asysad.lng("Rearranging subsequent pages"), currentProgress);
            VisualPage vp = vf.getVisualPageAt(nextPage);


            // This computes nextPage * N - (N - 1). With N = 4 and nextPage 2, that gives rank 5:
            // the page drops the subdocument at rank 5 and takes the one at rank 9.
            int oldfirstItemOnPage = nextPage * DS_Itm.getNbrOfItemsInPage() - (DS_Itm.getNbrOfItemsInPage() - 1);

            doLinkSubDocToPage(itmSds.getDocument(oldfirstItemOnPage), vp, nextPage, vf, false);
            doLinkSubDocToPage(itmSds.getDocument(oldfirstItemOnPage + DS_Itm.getNbrOfItemsInPage()), vp, nextPage, vf, true);

            nextPage++;
        }
        // The reinit pass runs only after every page has been relinked, so no page redraws while a
        // later page still holds its old item.
        nextPage = pageStart;
        while (nextPage < totalPages) {
            VisualPage vp = vf.getVisualPageAt(nextPage);
            currentProgress += progressStep;
            this.informUserOfProgress(VD_asysad.lng("Rearranging subsequent pages"), currentProgress);
            reinitPageAndSisterPagesInOtherForms(vp, nextPage);
            nextPage++;
        }

        this.informUserOfProgress(VD_asysad.lng("Rearranging subsequent pages"), 100);
    }

    /**
     * Reinitialises the page, then the page at the same index in every other VF_asysad or
     * VF_ValItm form. Sister pages here are taken with getVisualPageAt, not by tab position.
     */
    public void reinitPageAndSisterPagesInOtherForms(VisualPage page, int pageNumber) {
        page.reinit();

        VisualForm parentForm = page.getVisualForm();
        //refresh sister pages in both forms
        int i, totForms;
        totForms = getVisualFormCount();

        for (i = 0; i < totForms; i++) {
            VisualForm f = getVisualFormAt(i);
            if (((f instanceof VF_asysad) || (f instanceof VF_ValItm)) && !parentForm.equals(f)) {//this assumes that both forms will always have the same number of pages
                VisualPage otherPage = f.getVisualPageAt(pageNumber);
                otherPage.reinit();
            }
        }

    }

    public void setAddPageNecessary(boolean isAddPageNecessary) {
        this.isAddPageNecessary = isAddPageNecessary;
    }

    public void setDeleteMode(DeleteMode deleteMode) {
        this.deleteMode = deleteMode;
    }

    public void setVf_ItmAdmSel(VF_SadAdmItmSel vf_ItmAdmSel) {
        this.vf_ItmAdmSel = vf_ItmAdmSel;
    }

    /**
     * Sums the gross weight, national amount and foreign-currency amount of every item and writes
     * them as the declaration totals. With no items, all three totals become 0.
     */
    private void calculateTotals(D_asysad sad) {

        KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
        DS_Itm itm;

        BigDecimal totGrs = new BigDecimal("0");
        BigDecimal totNmu = new BigDecimal("0");
        BigDecimal totFcx = new BigDecimal("0");

        for (int i = 1; i <= itm_sds.countDocuments(); i++) {

            itm = (DS_Itm) itm_sds.at(i);

            // Commas are stripped before parsing, so "1,250.50" adds 1250.50. A missing value
            // counts as "0", and BigDecimal keeps the sum exact until it is stored as a double.
            totGrs = totGrs.add(new BigDecimal(AWUtil.removeCommas(itm.ds("VIT").ds("WGT").de("GRS").getString("0").trim())));

            totNmu = totNmu.add(new BigDecimal(AWUtil.removeCommas(itm.ds("VIT").ds("INV").ds("AMT").de("NMU").getString("0").trim())));
            totFcx = totFcx.add(new BigDecimal(AWUtil.removeCommas(itm.ds("VIT").ds("INV").ds("AMT").de("FCX").getString("0").trim())));

        }



        sad.ds("VGS").ds("TOT").de("GRS").setDouble(totGrs.doubleValue());
        sad.ds("VGS").ds("TOT").de("NMU").setDouble(totNmu.doubleValue());
        sad.ds("VGS").ds("TOT").de("FCX").setDouble(totFcx.doubleValue());



    }

    /**
     * A field takes pasted content only when it is enabled and not read-only.
     */
    private boolean isEnabled(Data d) {
        return (d.isEnabled() && !d.isReadOnly());
    }

    /**
     * Execute paste operation for the source and destination data
     */
    private void myPasteSpiStack() {

        // Pops one destination and source pair. Every recursive call below pushes exactly one pair
        // first, so the two stacks stay the same depth.
        DataSet dds = dDataSetList.pop();
        DataSet sds = sDataSetList.pop();

        // Remove all data listeners in the source DataSet
        // Note: Does not verifiy the listener type. This is because the
        //       enclosing documents of both dataset params are likely to
        //       be different. Therefore, such verification need to be
        //       done in upper layers

        Iterator<DataListener> itr = sds.dataListeners();
        // Listeners are collected before any is removed so the listener iterator is not changed
        // while it is read.
        ArrayList<DataListener> toBeRemoved = new ArrayList<DataListener>();
        while (itr.hasNext()) {
            DataListener lsn = itr.next();

            toBeRemoved.add(lsn);
        }

        for (DataListener lsn : toBeRemoved) {
            sds.removeDataListener(lsn);
        }

        // Paste source DataSet to destination
        Data sd = null;
        for (Enumeration nameElements = sds.nameElements(); nameElements.hasMoreElements();) {
            Object name = nameElements.nextElement();
            sd = sds.getData(name);
            Data dd = dds.getData(name);

            // An element is pasted only if the destination has an element of the same name and the
            // exact same class. Anything else is skipped.
            if ((dd != null) && (dd.getClass().equals(sd.getClass()))) {
                if (sd instanceof SubDataSet) {

                    // Initialize the table of 'not updated' subDocuments
                    IdentityHashMap whole = new IdentityHashMap();
                    // Every current destination subdocument is recorded by identity. Each one
                    // matched by name is then removed, and whatever is left after the loop is
                    // deleted from the destination.
                    for (Enumeration ddElements = ((SubDataSet) dd).getAllElements(); ddElements.hasMoreElements();) {
                        Data d = (Data) ddElements.nextElement();
                        whole.put(d, d);
                    }

                    // Update subDataSets
                    DataSet dall = ((SubDataSet) dd).getAll();
                    for (Enumeration srcElements = ((SubDataSet) sd).getAllElements(); srcElements.hasMoreElements();) {
                        DataSet srcSub = (DataSet) srcElements.nextElement();
                        DataSet dstSub = dall.getDataSet(srcSub.getName());
                        if (dstSub != null) { // Only one must exist
                            whole.remove(dstSub);
                            dDataSetList.push(dstSub);
                            sDataSetList.push(srcSub);

                            // Recursive call...
                            myPasteSpiStack();
                        } else {

                            try {
                                // Calls VisualDocument's repaintFromEventQueue through reflection
                                // before a new destination subdocument is made. A failure is
                                // printed, and the paste goes on.
                                Method mthd = VisualDocument.class.getDeclaredMethod("repaintFromEventQueue");
                                mthd.setAccessible(true);
                                mthd.invoke(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Numbered sets take the destination at the source's rank; other sets
                            // get a new subdocument, which is filled by recursion and then added.
                            if (dd instanceof KNumberedSubDataSet) {
                                dstSub = ((KNumberedSubDataSet) dd).at(((KNumberedSubDocument) srcSub).getRankOfDocument());
                            } else {
                                dstSub = ((SubDataSet) dd).createSubDocument();
                            }

                            dDataSetList.push(dstSub);
                            sDataSetList.push(srcSub);

                            // Recursive call...
                            myPasteSpiStack();

                            ((SubDataSet) dd).add(dstSub);
                        }
                    }

                    // Delete forgoten subDocuments
                    for (java.util.Iterator iter = whole.keySet().iterator(); iter.hasNext();) {
                        ((SubDataSet) dd).delete((DataSet) iter.next());
                    }
                } else if (sd instanceof DataSet) {
                    dDataSetList.push((DataSet) dd);
                    sDataSetList.push((DataSet) sd);

                    // Recursive call...
                    myPasteSpiStack();
                } else if (sd.getErrorStatus() == Data.CORRECT) {

                    // Leaf values are copied only when the source has no error status. Fields
                    // marked for manual paste go through importManually, and others need
                    // isEnabled.
                    if (dd.isPasteManually()) {
                        importManually(sd, dd);
                    } else if (isEnabled(dd)) {
                        dd.tryToSetContent(sd.getContent());
                    }
                }
            }

            // After its contents are pasted, each nested source set or subdocument is removed from
            // the source data set.
            if (sd != null && (sd instanceof SubDataSet || sd instanceof DataSet)) {
                sds.removeData(sd);
            }
        }
    }

    /**
     * Copies a manually pasted value only for a fixed list of name and parent pairs. These are
     * form totals and numbers, item numbers, the four container fields, currency code, foreign
     * amount, gross weight and the GTY name. Any other field is left unchanged.
     */
    protected void importManually(Data src, Data target) {
        if ("TOT".equals(target.getName()) && target.getParent() != null && "FRM".equals(target.getParent().getName())) {
            target.tryToSetContent(src.getContent());
        }

        if ("NBR".equals(target.getName()) && target.getParent() != null && "FRM".equals(target.getParent().getName())) {
            target.tryToSetContent(src.getContent());
        }

        if ("ITM".equals(target.getName()) && target.getParent() != null && "NBR".equals(target.getParent().getName())) {
            target.tryToSetContent(src.getContent());
        }

        if ("CT1".equals(target.getName()) && target.getParent() != null && "CTN".equals(target.getParent().getName())) {
            target.tryToSetContent(src.getContent());
        }
        if ("CT2".equals(target.getName()) && target.getParent() != null && "CTN".equals(target.getParent().getName())) {
            target.tryToSetContent(src.getContent());
        }
        if ("CT3".equals(target.getName()) && target.getParent() != null && "CTN".equals(target.getParent().getName())) {
            target.tryToSetContent(src.getContent());
        }
        if ("CT4".equals(target.getName()) && target.getParent() != null && "CTN".equals(target.getParent().getName())) {
            target.tryToSetContent(src.getContent());
        }


        // Declarant code and name are pasted unless the declarant flag is "1"
        if (("COD".equals(target.getName()) && target.getParent() != null && "DEC".equals(target.getParent().getName()))
                || ("NAM".equals(target.getName()) && target.getParent() != null && "DEC".equals(target.getParent().getName()))) {
            // The declarant flag is read from this document, the paste destination, not from the
            // source.
            D_asysad doc = (D_asysad) getDocument();
            if (!"1".equals(doc.ds("DEC").de("FLG").getString("").trim())) {
                target.tryToSetContent(src.getContent());
            }
        }


        if ("COD".equals(target.getName()) && target.getParent() != null && "CUR".equals(target.getParent().getName())) {
            target.tryToSetContent(src.getContent());
        }
        if ("FCX".equals(target.getName()) && target.getParent() != null && "AMT".equals(target.getParent().getName())) {
            target.tryToSetContent(src.getContent());
        }
        if ("GRS".equals(target.getName()) && target.getParent() != null && "WGT".equals(target.getParent().getName())) {
            target.tryToSetContent(src.getContent());
        }
        if ("NAM".equals(target.getName()) && target.getParent() != null && "GTY".equals(target.getParent().getName())) {
            target.tryToSetContent(src.getContent());
        }
    }

    /**
     * Method to receive notifications from the server and handle them
     *
     * @param event the notification event
     */
    @Override
    protected void notificationFromServer(NotifyEvent event) {
        super.notificationFromServer(event);

        // For event ID 11094 the bar becomes determinate and resets to 0. Its label is taken from
        // the PRINT_INFORMATION element, which requires the event data to be a DataSet.
        if (event.getID() == 11094) {
            ClientProgressBarFactory.getProgressBar(getProgressBar()).setIndeterminate(false);
            ClientProgressBarFactory.getProgressBar(getProgressBar()).setStringPainted(true);
            ClientProgressBarFactory.setValue(0, getProgressBar());
            ClientProgressBarFactory.setLabel(((DataSet) event.getData()).de("PRINT_INFORMATION").getContentString(), getProgressBar());
        }
    }

    @Override
    protected boolean verifyDocument() {
        // Don't verifyDocument if we are in 'View' mode.

        if ("View".equals(getDocument().getStartedOperation().toString())) {
            // The superclass check is skipped entirely, and false is returned, when the started
            // operation's string is "View".
            return false;
        }

        return super.verifyDocument();
    }
}
