package un.broker.asysad;

import so.i18n.IntlObj;

/**
 * The check digit of a container number (ISO 6346): owner code, category and serial number
 * (letters count 10 to 38, skipping the multiples of 11) weighted by 1, 2, 4... 512, summed,
 * taken modulo 11 and then modulo 10, must equal the last digit.
 */
public class R_TestBIC_Code
{
	/** "" when the check digit of the container number (syntax already checked) is right, else the error. */
	public static String apply(String ctn)
	{
		int sum = 0;
		for (int i = 0; i < 10; i++)
		{
			char c = ctn.charAt(i);
			int n = c - 'A';
			int value = Character.isDigit(c) ? c - '0' : 10 + n + (n + 9) / 10;
			sum += value << i;
		}
		int digit = sum % 11 % 10;
		if (ctn.charAt(10) - '0' == digit)
			return "";
		return lng("Wrong check digit of the container number, expected") + " " + digit;
	}

	private static String lng(String property)
	{
		return IntlObj.createMessage("un.asybrk", property);
	}
}
