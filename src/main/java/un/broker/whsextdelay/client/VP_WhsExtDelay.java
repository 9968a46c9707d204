package un.broker.whsextdelay.client;

import so.i18n.IntlObj;
import so.kernel.client.elf.ElfField;

import un.adtcommons.client.visual.AWVisualTemplate;
import un.broker.whsextdelay.C_WhsExtDelay;

/**
 * Extension delay panel: the expiry date, the extension in days and the new expiry date that
 * R_ComputeNewExpDate writes.
 */
public class VP_WhsExtDelay extends AWVisualTemplate implements C_WhsExtDelay {
	private static final long serialVersionUID = 1L;

	private transient ElfField fld_ExpDat = elfFieldPool.getElfField(); //Expiry date
	private transient ElfField fld_DlyExt = elfFieldPool.getElfField(); //Delay of Extension - Days
	private transient ElfField fld_ExpNda = elfFieldPool.getElfField(); //New expiry date

	public VP_WhsExtDelay() {
		super("asybrk", 550, 160);
		initVisualControlsI18n();
	}

	public void initVisualControls()
	{
		addTitleStripeAndFlag(0, 0, 550, 25, lng("Extension of Delay"));
		addTitledBorder(10, 45, 510, 100, lng("Delay of Extension"));
		add(20, 75, 200, 20, lng("Expiry date"));
		add(230, 75, 100, 20, fld_ExpDat, lng("Expiry date"));
		add(20, 100, 200, 20, lng("Delay of Extension - Days"));
		add(230, 100, 60, 20, fld_DlyExt, lng("Delay of Extension - Days"));
		add(300, 100, 110, 20, lng("New expiry date"));
		add(410, 100, 100, 20, fld_ExpNda, lng("New expiry date"));
	}

	public void initFacets()
	{
		addFacetText(fld_ExpDat, ds("DEC").ds("EXP").de("DAT"), "X10");
		addFacetText(fld_DlyExt, ds("DLY").de("EXT"), "N4");
		addFacetText(fld_ExpNda, ds("DEC").ds("EXP").de("NDA"), "X10");
	}

	public void initRules()
	{
		// The new expiry date is computed, not typed.
		fld_ExpNda.setEnabled(false);
	}

	public static String lng(String property) {
		return IntlObj.createMessage("un.asybrk", property);
	}
}
