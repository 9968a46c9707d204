/* Stand-in for the host framework: services of the field widgets. */
package so.kernel.client.elf;

import java.awt.KeyboardFocusManager;

public class ElfSystem {
    /** Puts what the user typed in the focused field into its data, without waiting for the focus to leave it. */
    public static void saveFocusedFieldInData() {
        ElfFacet f = ElfFacet.of(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        if (f != null) {
            f.commit();
        }
    }
}
