/*
 * Builds a text formula of an item's value breakdown and stores it in the item's TAR/VDT field.
 * apply reads NMU amounts from subsets of the item's VIT data set and picks the formula by the
 * document flow. formatNumber turns each amount into text: it reads a pattern from
 * FormatDictionary, or falls back to a default pattern, then strips prefixes and collapses doubled
 * characters before handing the pattern to MessageFormat.
 */
package un.broker.asysad.client.rules;

import java.text.MessageFormat;

import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.D_asysad;
import un.broker.asysad.sadUtil;
import un.kernel.client.FormatDictionary;

public class R_SetVDT extends Rule{
    /**
     * Fallback pattern, used when the dictionary has no pattern for the requested key or returns
     * an empty one.
     */
    private String default_format_double = "#,##0.0##";
    private D_asysad sad;
    private DataSet item;
    
    public R_SetVDT(D_asysad sad, DataSet item){
        this.sad = sad;
        this.item = item;
    }
    
    public void apply(KernelEvent e){
        DataSet vit = item.ds("VIT");
        
        if(sad == null){
            return;
        }
        // Flow 0 yields the shape "IFR-DED". Any other flow yields "EFR+IFR+INS+OTC-DED", where
        // each name stands for that subset's formatted AMT/NMU value.
        if(sadUtil.getSADFlow(sad) == 0){
            item.ds("TAR").de("VDT").setString(formatNumber(vit.ds("IFR").ds("AMT").de("NMU").getContentDouble(), "NMU") + "-" + formatNumber(vit.ds("DED").ds("AMT").de("NMU").getContentDouble(), "NMU"));
        }else{
            item.ds("TAR").de("VDT").setString(formatNumber(vit.ds("EFR").ds("AMT").de("NMU").getContentDouble(), "NMU")
                                               + "+" 
                                               + formatNumber(vit.ds("IFR").ds("AMT").de("NMU").getContentDouble(), "NMU")
                                               + "+" 
                                               + formatNumber(vit.ds("INS").ds("AMT").de("NMU").getContentDouble(), "NMU")
                                               + "+" 
                                               + formatNumber(vit.ds("OTC").ds("AMT").de("NMU").getContentDouble(), "NMU")
                                               + "-" 
                                               + formatNumber(vit.ds("DED").ds("AMT").de("NMU").getContentDouble(), "NMU"));
        }
    }

    /**
     * Returns "0" for a null amount without looking up a pattern; otherwise the amount is
     * formatted with a cleaned pattern taken from the dictionary entry for number_format.
     */
    public String formatNumber(Double data, String number_format) {
        if (data == null) {
            return "0";
        }

        String format = FormatDictionary.getInstance().getNumericFormatPattern(number_format);

        if (format == null || format.equals("")) {
            format = default_format_double;
        }

        // let's remove just the 1st "@"
        if (format.startsWith("@")) {
            format = format.substring(1);
        }

        // let's remove a leading "~" together with the character after it
        if (format.startsWith("~")) {
            format = format.substring(2);
        }

        // and collapse all the ",,", ".." and "''" patterns
        char[] inputArray = format.toCharArray();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < inputArray.length; i++) {
            boolean hasNext = i + 1 < inputArray.length;
            // A character is dropped when the next one is the same comma, dot or quote, so a run
            // of any length keeps only its last character: ",,," becomes "," and "0..00" becomes
            // "0.00".
            if (!((hasNext && inputArray[i] == ',' && inputArray[i + 1] == ',')
                    || (hasNext && inputArray[i] == '.' && inputArray[i + 1] == '.')
                    || (hasNext && inputArray[i] == '\'' && inputArray[i + 1] == '\''))) {
                buffer.append(inputArray[i]);
            }
        }

        String format_ok = new String(buffer);

        // The cleaned pattern is prefixed with "#,". With the default pattern, for example, the
        // element becomes "{0,number,#,#,##0.0##}".
        MessageFormat mf = new MessageFormat("{0,number,#," + format_ok + "}");
        return mf.format(new Object[] { data });
    }
}
