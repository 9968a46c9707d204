package un.broker.asysad;

import java.util.Date;

import so.i18n.IntlObj;
import so.kernel.client.ClientHTVerifier;
import so.kernel.core.DataField;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Checks the transit guarantee account entered in FIN.GTY.NAM: when given, it must be one of
 * the guarantee accounts of UN_GTY_TAB valid at the declaration's date.
 */
public class R_ChkTrsAcc extends Rule
{
	public void apply(KernelEvent e)
	{
		DataField acc = e.getDataField();
		String cod = acc.getString("").trim();
		if (cod.equals(""))
			return;
		Document doc = acc.getDocument();
		Date wde = (Date) doc.ds("PTY").de("WDE").getContent();
		if (!ClientHTVerifier.getHTVerifier(doc).contains("UN_GTY_TAB", wde, "GTY_COD", cod))
			setError(acc, lng("Unknown transit guarantee account"), e);
	}

	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
