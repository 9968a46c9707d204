/* Stand-in for the host framework: hands out the field widgets of a page. */
package so.kernel.client.elf;

import javax.swing.JComboBox;

import so.swing.KTextField;

public class ElfFieldPool {
    public ElfField getElfField() {
        return new ElfField();
    }

    public ElfField getKTextField() {
        return new ElfField(new KTextField());
    }

    /** A field that starts as a drop-down list. */
    public ElfField getKPopupBox() {
        return new ElfField(new JComboBox<Object>());
    }
}
