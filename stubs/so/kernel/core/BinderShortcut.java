/* Stand-in for the host framework: the binder (menu entry) a document was opened from. */
package so.kernel.core;

public class BinderShortcut {
    private final String binderName;
    private final Object shortcutId;

    public BinderShortcut(String binderName, Object shortcutId) {
        this.binderName = binderName;
        this.shortcutId = shortcutId;
    }

    public String getBinderName() {
        return binderName;
    }

    public Object getShortcutId() {
        return shortcutId;
    }
}
