/* Stand-in for the host framework: translated texts; the key is the English text, which is what this stand-in gives. */
package so.i18n;

public class IntlObj {
    private final String text;

    public IntlObj(String text) {
        this.text = text;
    }

    public static String createMessage(String bundle, String key) {
        return key;
    }

    public String getTranslation() {
        return text;
    }

    public String toString() {
        return text;
    }
}
