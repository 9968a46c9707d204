package un.broker.asysad.client;

import so.i18n.IntlObj;
import so.kernel.client.VisualForm;
import so.kernel.client.VisualPage;
import so.kernel.client.elf.ElfField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.swing.KButton;

import un.adtcommons.client.visual.AWVisualTemplate;

/**
 * The previous documents written off by the items ("Previous document"). Its page serves the
 * "Previous doc" form (VF_ATT) too.
 */
public class VF_Int extends VisualForm {

    public VF_Int() {
        super(IntlObj.createMessage("un.asybrk", "Previous document"));
        addPage(new Page());
    }

    /** A button that fires the event id on the document of the page. */
    static KButton button(final VisualPage page, String label, final int id) {
        return new KButton(label) {
            public void actionPerformed() {
                page.getDocument().fire(new KernelEvent(page.getDocument(), id));
            }
        };
    }

    /**
     * The entry fields TEM of a write-off: the previous document (office, date, serial, number and
     * its item, which R_FillFieldATT completes), the current item TEM.ARC (R_GetCurrentDeclItmInfo)
     * and the quantities; "Add" fires 2048 (R_AddPrvDocWO), "Delete" 2050 (R_DelPrvDocWO).
     */
    public static class Page extends AWVisualTemplate {
        /** name, caption and format of each field; D: date, N: number, else text of that pattern. */
        private static final String[][] FIELDS = {{"COD", "Office", "UN5"}, {"DAT", "Registration date", "D"}, {"SER", "Serial", "UN1"},
                {"RNB", "Number", "N11"}, {"ART", "Item of previous document", "N3"}, {"CTY", "Origin", "X4"}, {"NB1", "Commodity code", "X17"},
                {"NB2", "National code", "X4"}, {"NB5", "Product code", "X17"}, {"EXT", "Procedure", "X4"}, {"NBR", "Packages", "N"},
                {"NET", "Net weight", "N"}, {"QTY", "Quantity", "N"}, {"ARC", "Item of this declaration", "N3"}, {"CTC", "Origin", "X4"},
                {"N1C", "Commodity code", "X17"}, {"N2C", "National code", "X4"}, {"VLC", "Unit value", "N"}, {"NBRI", "Packages written off", "N"},
                {"NETI", "Net weight written off", "N"}, {"QTYI", "Quantity written off", "N"}, {"NBRR", "Packages remaining", "N"},
                {"NETR", "Net weight remaining", "N"}, {"QTYR", "Quantity remaining", "N"}};

        private transient ElfField[] fields = new ElfField[FIELDS.length];

        public Page() {
            super("asybrk.SAD", 925, 400);
            for (int i = 0; i < fields.length; i++)
                fields[i] = elfFieldPool.getElfField();
            initVisualControlsI18n();
        }

        public void initVisualControls() {
            addTitleStripeAndFlag(0, 0, 925, 25, lng("SAD") + " - " + lng("Previous document"));
            for (int i = 0; i < FIELDS.length; i++) {
                add(10 + (i % 4) * 225, 40 + (i / 4) * 45, 215, 18, lng(FIELDS[i][1]));
                add(10 + (i % 4) * 225, 58 + (i / 4) * 45, 150, 18, fields[i], lng(FIELDS[i][1]));
            }
            add(10, 320, 120, 22, button(this, lng("Add"), 2048), lng("Add"));
            add(140, 320, 120, 22, button(this, lng("Delete"), 2050), lng("Delete"));
        }

        public void initFacets() {
            DataSet tem = getDocument().ds("TEM");
            for (int i = 0; i < FIELDS.length; i++) {
                if ("D".equals(FIELDS[i][2]))
                    addFacetDate(fields[i], tem.de(FIELDS[i][0]), "Date");
                else if ("N".equals(FIELDS[i][2]))
                    addFacetNumeric(fields[i], tem.de(FIELDS[i][0]), "NMU");
                else
                    addFacetText(fields[i], tem.de(FIELDS[i][0]), FIELDS[i][2]);
            }
        }

        public void initRules() {
            // What R_FillFieldATT and R_GetCurrentDeclItmInfo fill in is shown only.
            for (int i = 5; i < 18; i++)
                if (i != 13)
                    fields[i].setEnabled(false);
        }

        private static String lng(String property) {
            return IntlObj.createMessage("un.asybrk", property);
        }
    }
}
