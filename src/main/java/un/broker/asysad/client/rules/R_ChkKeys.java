/*
 * Checks the declaration's keys either when one of its fields changes or when it is prepared for
 * sending. Missing keys only block a send, while a duplicate found through middle event 3044 marks
 * the key fields on either event. When sending, a dialog also appears and the event is consumed.
 */
package un.broker.asysad.client.rules;

import so.i18n.IntlObj;
import so.kernel.client.DesktopMain;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.MessageDestination;
import so.kernel.core.Rule;
import so.kernel.core.events.PrepareDocumentToSendEvent;
import so.kernel.core.rules.DocumentRead_Item;
import so.swing.KOptionPane;

import un.broker.asysad.D_asysad;

/**
 * The declaration's keys: office, declarant, and the declarant's reference year and number. Once
 * office, declarant and number are given, no other declaration may hold the same keys (middle
 * event 3044). Before sending, office, declarant and number are mandatory.
 */
public class R_ChkKeys extends Rule {

    public void apply(KernelEvent e) {
        // The document comes from the send event when sending, and from the changed field
        // otherwise.
        boolean sending = e instanceof PrepareDocumentToSendEvent;
        D_asysad doc = (D_asysad) (sending ? ((PrepareDocumentToSendEvent) e).getDocument() : e.getDataField().getDocument());
        DataField cuo = doc.ds("IDE").ds("CUO").de("COD");
        DataField dec = doc.ds("DEC").de("COD");
        DataField yer = doc.ds("DEC").ds("REF").de("YER");
        DataField nbr = doc.ds("DEC").ds("REF").de("NBR");
        // The four key fields are grouped so that one setError marks all of them.
        MessageDestination md = getList(new MessageDestination[] {cuo, dec, yer, nbr});

        // The reference year is not required. While editing, an incomplete key set is skipped
        // without an error and without the duplicate lookup.
        if ("".equals(cuo.getString("").trim()) || "".equals(dec.getString("").trim()) || "".equals(nbr.getString("").trim())) {
            if (sending) {
                setError(md, lng("Office, declarant and declarant's reference are mandatory"), e);
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Office, declarant and declarant's reference are mandatory"));
                e.consume();
            }
            return;
        }

        DataSet source = new DataSet();
        source.seg("IDE").seg("CUO").add("COD").copyFrom(cuo);
        source.seg("DEC").add("COD").copyFrom(dec);
        source.ds("DEC").seg("REF").add("YER").copyFrom(yer);
        source.ds("DEC").ds("REF").add("NBR").copyFrom(nbr);
        // The declaration's own instanceId is passed with the four keys.
        source.seg("keys").add("instanceId").copyFrom(doc.ds("keys").de("instanceId"));
        DataSet result = doc.applyMiddleEvent(3044, source).getResult();
        DocumentRead_Item item = result == null ? null : (DocumentRead_Item) result.getContent();
        // On a field change the duplicate only marks the fields. On a send it also shows the
        // dialog and consumes the event, which stops the send.
        if (item != null && item.getDataSet() != null) {
            setError(md, lng("Another declaration has the same declarant's reference"), e);
            if (sending) {
                KOptionPane.showMessageDialog(DesktopMain.sharedInstance(), lng("Another declaration has the same declarant's reference"));
                e.consume();
            }
        }
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
