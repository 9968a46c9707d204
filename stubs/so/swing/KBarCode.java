/* Stand-in for the host framework: draws a code as a Code 128 bar code (set B, or set C for an even count of digits). */
package so.swing;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class KBarCode extends JComponent {
    /** Bar widths (bar, space, ...) of the Code 128 symbols 0..105, six digits each; STOP ends every code. */
    private static final String PATTERNS = "212222222122222221121223121322131222122213122312132212221213221312231212112232122132122231"
            + "113222123122123221223211221132221231213212223112312131311222321122321221312212322112322211212123212321232121111323"
            + "131123131321112313132113132311211313231113231311112133112331132131113123113321133121313121211331231131213113213311"
            + "213131311123311321331121312113312311332111314111221411431111111224111422121124121421141122141221112214112412122114"
            + "122411142112142211241211221114413111241112134111111242121142121241114212124112124211411212421112421211212141214121"
            + "412121111143111341131141114113114311411113411311113141114131311141411131211412211214211232";
    private static final String STOP = "2331112";
    private static final double PIXELS_PER_CM = 96 / 2.54;

    private String code = "";
    private char set128 = 'B';
    private double barHeightCM = 1.0;
    private double leftMarginCM;
    private double topMarginCM;
    private Color fg = Color.black;
    private Color bg = Color.white;

    public void setCode(String c) {
        code = c == null ? "" : c;
        repaint();
    }

    /** The symbology is always Code 128 here (type 1: set B, 13: set C, as setCode128Set says). */
    public void setBarCodeType(int t) {
    }

    /** No title is drawn. */
    public void setTitle(String t) {
    }

    /** Code 128 always ends with its check symbol. */
    public void setCheckCharacter(boolean b) {
    }

    public void setCode128Set(char c) {
        set128 = c;
    }

    /** Only used by UPC-E codes. */
    public void setUPCESytem(char c) {
    }

    public void setBarHeightCM(double d) {
        barHeightCM = d;
    }

    public void setLeftMarginCM(double d) {
        leftMarginCM = d;
    }

    public void setTopMarginCM(double d) {
        topMarginCM = d;
    }

    public void setBarCodeForeground(Color c) {
        fg = c;
    }

    public void setBarCodeBackground(Color c) {
        bg = c;
    }

    /** The bar widths of the whole symbol: start, data, checksum (modulo 103) and stop. */
    String widths() {
        boolean setC = set128 == 'C' && code.matches("(\\d\\d)+");
        java.util.List<Integer> values = new java.util.ArrayList<Integer>();
        values.add(setC ? 105 : 104);
        for (int i = 0; i < code.length(); i += setC ? 2 : 1) {
            int v = setC ? Integer.parseInt(code.substring(i, i + 2)) : code.charAt(i) - 32;
            values.add(v < 0 || v > (setC ? 99 : 95) ? 0 : v);
        }
        int sum = values.get(0);
        for (int i = 1; i < values.size(); i++) {
            sum += i * values.get(i);
        }
        values.add(sum % 103);
        StringBuilder sb = new StringBuilder();
        for (int v : values) {
            sb.append(PATTERNS, v * 6, v * 6 + 6);
        }
        return sb.append(STOP).toString();
    }

    protected void paintComponent(Graphics g) {
        g.setColor(bg);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (code.isEmpty()) {
            return;
        }
        String w = widths();
        int modules = 0;
        for (char c : w.toCharArray()) {
            modules += c - '0';
        }
        int left = (int) (leftMarginCM * PIXELS_PER_CM);
        int top = (int) (topMarginCM * PIXELS_PER_CM);
        int module = Math.max(1, (getWidth() - left) / modules);
        int height = Math.min(getHeight() - top, (int) (barHeightCM * PIXELS_PER_CM));
        g.setColor(fg);
        int x = left;
        for (int i = 0; i < w.length(); i++) {
            int width = (w.charAt(i) - '0') * module;
            if (i % 2 == 0) {
                g.fillRect(x, top, width, height);
            }
            x += width;
        }
    }
}
