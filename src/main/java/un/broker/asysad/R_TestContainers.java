package un.broker.asysad;

import java.util.regex.Pattern;

import so.i18n.IntlObj;
import so.kernel.core.DataField;

import un.globalConfig.util.GlobalConfigUtilities;

/** The checks of one container number of the declaration. */
public class R_TestContainers
{
	/** Owner code (3 letters), category U, serial number (6 digits) and check digit. */
	private static final Pattern CONTAINER_SYNTAX = Pattern.compile("[A-Z]{3}U[0-9]{7}");

	/**
	 * "" when the container number is right: it follows the container syntax and, when
	 * Client.AW.DecStd.BICCheck is Y, its check digit is right. Otherwise the error.
	 */
	public static String testContainer(DataField ctn, D_asysad sad)
	{
		String nbr = ctn.getString("");
		if (!CONTAINER_SYNTAX.matcher(nbr).matches())
			return lng("The container number must be 3 letters, U and 7 digits");
		if ("Y".equals(GlobalConfigUtilities.getProperty(sad, "Client.AW.DecStd.BICCheck")))
			return R_TestBIC_Code.apply(nbr);
		return "";
	}

	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
