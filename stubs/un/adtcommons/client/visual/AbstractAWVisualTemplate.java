/* Stand-in for the host framework: the page template. A page is drawn at its size over its background (a missing image is a
   blank placeholder); captions, fields and borders are placed at absolute positions; the addFacet* services bind the field
   widgets to document fields with a format of the FormatDictionary. */
package un.adtcommons.client.visual;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.JTextComponent;

import so.kernel.client.KLookupModel;
import so.kernel.client.KVisualPage;
import so.kernel.client.elf.ElfFacet;
import so.kernel.client.elf.ElfField;
import so.kernel.client.elf.ElfFieldPool;
import so.kernel.client.elf.ElfSystem;
import so.kernel.client.swing.model.HistorizeComboBoxTableViewModel;
import so.kernel.core.DataField;
import so.kernel.core.client.facets.TextDocument;
import so.kernel.core.ht.DefaultHistorizeModel;
import so.swing.IconResourcer;
import so.swing.KBarCode;
import so.swing.KComboBox;
import so.swing.KTitleStripe;
import un.adtcommons.client.swing.models.RestrictHTComboBoxModelMultipleData;
import un.kernel.client.FormatDictionary;
import un.kernel.core.client.format.TextPatternFormatter;

public abstract class AbstractAWVisualTemplate extends KVisualPage {
    private static final Font LABEL_FONT = new Font("Dialog", Font.PLAIN, 12);

    protected final transient ElfFieldPool elfFieldPool = new ElfFieldPool();
    private final String[] backgrounds;
    private final String[] stamps;
    private final Rectangle[] stampAreas;
    private final int pageWidth;
    private final int pageHeight;

    /** backgrounds: the page's background images, chosen by getBackgroundIndex(); stamps are drawn in their areas. */
    public AbstractAWVisualTemplate(String[] backgrounds, int width, int height, boolean printable, String[] stamps, Rectangle[] stampAreas) {
        this.backgrounds = backgrounds;
        this.stamps = stamps;
        this.stampAreas = stampAreas;
        this.pageWidth = width;
        this.pageHeight = height;
        initVisualPage();
    }

    /** Gives the page its size and look again. */
    public void initVisualPage() {
        setSize(pageWidth, pageHeight);
        setPreferredSize(new Dimension(pageWidth, pageHeight));
        setBackground(Color.WHITE);
        setOpaque(true);
    }

    /** Which of the backgrounds is drawn (hook). */
    public int getBackgroundIndex() {
        return 0;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getDocument() == null) {
            return;
        }
        Image bg = IconResourcer.getIcon("img/" + backgrounds[getBackgroundIndex()] + ".gif").getImage();
        g.drawImage(bg, 0, 0, pageWidth, pageHeight, this);
        for (int i = 0; stamps != null && i < stamps.length; i++) {
            Rectangle r = stampAreas[i];
            g.drawImage(IconResourcer.getIcon("img/" + stamps[i] + ".gif").getImage(), r.x, r.y, r.width, r.height, this);
        }
    }

    // ---------------------------------------------------------------- layout

    /** A caption. */
    public void add(int x, int y, int w, int h, String text) {
        JLabel l = new JLabel(text);
        l.setFont(LABEL_FONT);
        add(x, y, w, h, l);
        layoutParts.add(l);
    }

    /** A component with its (translated) name, which is also its tool tip. */
    public void add(int x, int y, int w, int h, JComponent c, String name) {
        c.setName(name);
        c.setToolTipText(name);
        add(x, y, w, h, c);
    }

    public void add(int x, int y, int w, int h, JComponent c) {
        c.setBounds(x, y, w, h);
        add(c, 0);
    }

    public void addTitleStripeAndFlag(int x, int y, int w, int h, String title) {
        KTitleStripe s = new KTitleStripe(new JLabel(title));
        addTitleStripeAndFlag(x, y, w, h, s);
        layoutParts.add(s);
    }

    public void addTitleStripeAndFlag(int x, int y, int w, int h, KTitleStripe stripe) {
        add(x, y, w, h, stripe);
    }

    public void addTitledBorder(int x, int y, int w, int h, String title) {
        getTitledBorder(x, y, w, h, title);
    }

    /** A titled frame placed behind the page's components; components may be put in it. */
    public JPanel getTitledBorder(int x, int y, int w, int h, String title) {
        JPanel p = new JPanel(null);
        p.setOpaque(false);
        p.setBorder(BorderFactory.createTitledBorder(title));
        p.setBounds(x, y, w, h);
        add(p);
        layoutParts.add(p);
        return p;
    }

    public Font getDefaultJLabelFont() {
        return LABEL_FONT;
    }

    public Color getBackgroundFilter() {
        return new Color(0xF4F7FB);
    }

    public Color getDefaultKTitleStripeBackground() {
        return KTitleStripe.DEFAULT_BACKGROUND;
    }

    public boolean getDefaultKTitleStripeOpaque() {
        return true;
    }

    public Font getDefaultKTitleStripeFont() {
        return KTitleStripe.DEFAULT_FONT;
    }

    // ---------------------------------------------------------------- facets

    private static String str(Object v) {
        String s = DataField.asString(v);
        return s == null ? "" : s;
    }

    private ElfFacet bind(DataField d, JComponent f, JComponent editor, java.util.function.Consumer<Object> show,
            java.util.function.Supplier<Object> read) {
        ElfFacet facet = new ElfFacet(d, f, editor, show, read);
        addVisualFacet(facet);
        return facet;
    }

    /** A text field (an ElfField, or a text field such as a password field) with a text pattern. */
    public void addFacetText(JComponent f, DataField d, String fmt) {
        JTextComponent t = f instanceof ElfField ? ((ElfField) f).setEditor(new JTextField()) : (JTextComponent) f;
        TextPatternFormatter p = FormatDictionary.getInstance().getTextPattern(fmt);
        t.setDocument(new TextDocument(p));
        bind(d, f, t, v -> TextDocument.show(t, str(v)), () -> p.normalize(t.getText()));
    }

    public void addFacetMemo(ElfField f, DataField d) {
        addFacetMemo(f, d, "X4000");
    }

    /** A memo; a pattern like X179*5*35 limits it to 5 lines of 35, others wrap. */
    public void addFacetMemo(ElfField f, DataField d, String fmt) {
        TextPatternFormatter p = FormatDictionary.getInstance().getTextPattern(fmt);
        JTextArea a = new JTextArea(new TextDocument(p));
        a.setFont(LABEL_FONT);
        a.setLineWrap(!p.isMemo());
        a.setWrapStyleWord(true);
        f.setEditor(new JScrollPane(a, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
        bind(d, f, a, v -> TextDocument.show(a, str(v)), () -> p.normalize(a.getText()));
    }

    public void addFacetLabel(ElfField f, DataField d) {
        JLabel l = f.setEditor(new JLabel());
        l.setFont(LABEL_FONT);
        bind(d, f, l, v -> l.setText(str(v)), d::getContent);
    }

    /** A date ("Date": dd/MM/yyyy, kept as a Date) or a time ("Time": HH:mm, kept as text). */
    public void addFacetDate(ElfField f, DataField d, String fmt) {
        String pattern = FormatDictionary.getInstance().getDatePattern(fmt);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern == null ? DataField.DATE_FORMAT : pattern);
        sdf.setLenient(false);
        JTextField t = f.setEditor(new JTextField());
        bind(d, f, t, v -> t.setText(v instanceof Date ? sdf.format((Date) v) : str(v)), () -> {
            String s = t.getText().trim();
            if (s.isEmpty()) {
                return null;
            }
            try {
                Date date = sdf.parse(s);
                return "Date".equals(fmt) ? date : sdf.format(date);
            } catch (ParseException e) {
                throw new IllegalArgumentException(s);
            }
        });
    }

    public void addFacetNumeric(ElfField f, DataField d, String fmt) {
        numeric(f, d, fmt, false);
    }

    public void addFacetNumericPositive(ElfField f, DataField d, String fmt) {
        numeric(f, d, fmt, true);
    }

    /** A number (an Integer for formats without decimals, else a Double), shown with the format's pattern. */
    private void numeric(ElfField f, DataField d, String fmt, boolean positive) {
        DecimalFormat known = FormatDictionary.getInstance().getNumericFormat(fmt);
        DecimalFormat df = known != null ? known : new DecimalFormat("#,##0.##########");
        boolean integer = df.getMaximumFractionDigits() == 0;
        JTextField t = f.setEditor(new JTextField());
        t.setHorizontalAlignment(SwingConstants.RIGHT);
        bind(d, f, t, v -> {
            Double n = v instanceof Number ? Double.valueOf(((Number) v).doubleValue()) : d.getContentDouble();
            t.setText(n != null ? df.format(n) : str(v));
        }, () -> {
            String s = t.getText().trim();
            if (s.isEmpty()) {
                return null;
            }
            ParsePosition pos = new ParsePosition(0);
            Number n = df.parse(s, pos);
            if (n == null || pos.getIndex() != s.length() || (positive && n.doubleValue() < 0)) {
                throw new IllegalArgumentException(s);
            }
            return integer ? (Object) Integer.valueOf(n.intValue()) : (Object) Double.valueOf(n.doubleValue());
        });
    }

    public void addFacetCheckBox(ElfField f, DataField d) {
        JCheckBox c = f.setEditor(new JCheckBox(f.getName()));
        c.setOpaque(false);
        bind(d, f, c, v -> c.setSelected(d.getBoolean(false)), () -> Boolean.valueOf(c.isSelected()));
    }

    /** A drop-down list of choices; the field holds the index chosen ("0" for the first). */
    public void addFacetChoice(ElfField f, DataField d, String[] choices) {
        JComboBox<String> c = f.setEditor(new JComboBox<String>(choices));
        bind(d, f, c, v -> {
            int i = java.util.Arrays.asList(choices).indexOf(str(v));
            c.setSelectedIndex(str(v).matches("\\d+") && d.getInt(0) < choices.length ? d.getInt(0) : Math.max(i, 0));
        }, () -> String.valueOf(c.getSelectedIndex()));
    }

    /** A picture (bytes of an image file); a click on an editable one loads a file. */
    public void addFacetImage(ElfField f, DataField d) {
        JLabel l = f.setEditor(new JLabel("", SwingConstants.CENTER));
        l.setBorder(BorderFactory.createEtchedBorder());
        ElfFacet facet = bind(d, f, l, v -> l.setIcon(v instanceof byte[] ? new ImageIcon(new ImageIcon((byte[]) v).getImage()
                .getScaledInstance(Math.max(f.getWidth(), 1), Math.max(f.getHeight(), 1), Image.SCALE_SMOOTH)) : null), d::getContent);
        l.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                JFileChooser fc = new JFileChooser();
                if (l.isEnabled() && fc.showOpenDialog(l) == JFileChooser.APPROVE_OPTION) {
                    try {
                        d.tryToSetContent(Files.readAllBytes(fc.getSelectedFile().toPath()));
                    } catch (IOException ex) {
                        facet.refresh();
                    }
                }
            }
        });
    }

    public void addFacet(KBarCode b, DataField d) {
        bind(d, b, b, v -> b.setCode(str(v)), d::getContent);
    }

    /** A text field that offers the values typed before under the history key. */
    public void addFacetTextHistory(ElfField f, DataField d, String fmt, String historyKey) {
        List<String> history = ElfSystem.history(historyKey);
        JComboBox<String> c = f.setEditor(new JComboBox<String>(history.toArray(new String[0])));
        c.setEditable(true);
        JTextComponent t = (JTextComponent) c.getEditor().getEditorComponent();
        TextPatternFormatter p = FormatDictionary.getInstance().getTextPattern(fmt);
        t.setDocument(new TextDocument(p));
        c.setSelectedIndex(-1); // the new editor is empty: no entry is chosen yet
        ElfFacet facet = bind(d, f, c, v -> c.setSelectedItem(str(v)), () -> p.normalize(t.getText()));
        facet.onCommit = v -> {
            if (v != null && !history.contains(v)) {
                history.add((String) v);
            }
        };
    }

    public void addFacetHistorize(ElfField f, DataField d, DefaultHistorizeModel ht, String lookup) {
        KLookupModel lf = FormatDictionary.getInstance().getLookupFormat(lookup);
        lookup(f, d, new HistorizeComboBoxTableViewModel(ht, lf), lf, null, null);
    }

    /** A lookup offering only the rows where another column holds the value of restrictBy (all rows while it is empty). */
    public void addFacetHistorizeRestricted(ElfField f, DataField d, DefaultHistorizeModel ht, String lookup, DataField restrictBy) {
        KLookupModel lf = FormatDictionary.getInstance().getLookupFormat(lookup);
        lookup(f, d, new HistorizeComboBoxTableViewModel(ht, lf), lf, null, restrictBy);
    }

    /** A lookup whose chosen row also fills the given fields, one per lookup column in order. */
    public void addFacetHistorizeMultipleData(ElfField f, DataField d, DefaultHistorizeModel ht, String lookup, ElfField[] alsoFilled) {
        KLookupModel lf = FormatDictionary.getInstance().getLookupFormat(lookup);
        lookup(f, d, new HistorizeComboBoxTableViewModel(ht, lf), lf, alsoFilled, null);
    }

    public void addFacetHistorizeRestrictedMultipleData(ElfField f, DataField d, RestrictHTComboBoxModelMultipleData model, String lookup,
            ElfField[] alsoFilled) {
        lookup(f, d, model, FormatDictionary.getInstance().getLookupFormat(lookup), alsoFilled, null);
    }

    /** An editable combo box over a reference table: the value may be typed or chosen from the rows. */
    private void lookup(ElfField f, DataField d, HistorizeComboBoxTableViewModel m, KLookupModel lf, ElfField[] also, DataField restrictBy) {
        KComboBox c = f.setEditor(new KComboBox());
        c.setModel(m);
        c.setEditable(true);
        c.setTableViewInPopup(true);
        c.setPreferredPopupSize(new Dimension(lf.getWidth(), 0));
        c.setPrototypeDisplayValue("");
        if (restrictBy != null) {
            m.setFilter(row -> {
                String r = restrictBy.getString("");
                return r.isEmpty() || row.entrySet().stream().anyMatch(en -> !en.getKey().equals(m.getValueColumn()) && r.equals(en.getValue()));
            });
        }
        JTextComponent t = (JTextComponent) c.getEditor().getEditorComponent();
        ElfFacet facet = bind(d, f, c, v -> c.setSelectedItem(str(v)), () -> t.getText().trim());
        if (restrictBy != null) {
            c.addPopupMenuListener(new PopupMenuListener() {
                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                    facet.commit();
                    m.reload();
                }

                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                }

                public void popupMenuCanceled(PopupMenuEvent e) {
                }
            });
        }
        if (also != null) {
            facet.onCommit = v -> {
                Map<String, String> row = m.getRow(v);
                for (int i = 0; row != null && i < also.length && i < lf.size(); i++) {
                    if (also[i] != null && also[i].getFacet() != null && row.containsKey(lf.getColumnName(i))) {
                        also[i].getFacet().getField().tryToSetContent(row.get(lf.getColumnName(i)));
                    }
                }
            };
        }
    }
}
