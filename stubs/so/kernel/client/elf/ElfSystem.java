/* Stand-in for the host framework: services of the field widgets. */
package so.kernel.client.elf;

import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ElfSystem {
    private static final Map<String, List<String>> HISTORY = new HashMap<String, List<String>>();

    /** The values entered before in the fields of this history key, oldest first; the fields add their new values. */
    public static List<String> history(String key) {
        return HISTORY.computeIfAbsent(key, k -> new ArrayList<String>());
    }

    /** Puts what the user typed in the focused field into its data, without waiting for the focus to leave it. */
    public static void saveFocusedFieldInData() {
        // the permanent owner: an open menu or dialog takes the focus only for a while
        ElfFacet f = ElfFacet.of(KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
        if (f != null) {
            f.commit();
        }
    }
}
