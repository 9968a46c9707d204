/* Stand-in for the host framework: option dialogs. A test queues answers in ANSWERS; dialogs then don't block, record what they showed in SHOWN and return the queued answer. */
package so.swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class KOptionPane extends JOptionPane {

    /** Answers for the next dialogs: an Integer option, or a Consumer run on the dialog's content first (to tick or fill it). */
    public static final Deque<Object> ANSWERS = new ConcurrentLinkedDeque<Object>();
    /** The messages of the dialogs shown, oldest first. */
    public static final List<Object> SHOWN = Collections.synchronizedList(new ArrayList<Object>());

    /** True when message dialogs return at once (tests: -Ddialogs.auto=true). */
    public static boolean auto() {
        return Boolean.getBoolean("dialogs.auto");
    }

    /** Records message, runs the queued consumers on target and returns the next queued answer (null: none queued). */
    @SuppressWarnings("unchecked")
    public static Object take(Object message, Object target) {
        SHOWN.add(message);
        while (ANSWERS.peekFirst() instanceof Consumer) {
            ((Consumer<Object>) ANSWERS.pollFirst()).accept(target);
        }
        return ANSWERS.pollFirst();
    }

    /** A message (only an OK button) is skipped while answers are queued or in auto mode. */
    private static boolean quiet(Object message) {
        SHOWN.add(message);
        return !ANSWERS.isEmpty() || auto();
    }

    public static void showMessageDialog(Component parent, Object message) {
        if (!quiet(message)) {
            JOptionPane.showMessageDialog(parent, message);
        }
    }

    public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
        if (!quiet(message)) {
            JOptionPane.showMessageDialog(parent, message, title, messageType);
        }
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType) {
        return showConfirmDialog(parent, message, title, optionType, QUESTION_MESSAGE, null);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType) {
        return showConfirmDialog(parent, message, title, optionType, messageType, null);
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType,
            Icon icon) {
        if (optionType == DEFAULT_OPTION) {
            return quiet(message) ? OK_OPTION : JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType, icon);
        }
        Object answer = take(message, message);
        if (answer != null) {
            return ((Number) answer).intValue();
        }
        if (auto()) {
            throw new IllegalStateException("no queued answer for the question: " + message);
        }
        return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType, icon);
    }
}
