/*
 * Copies packing and goods data from one declaration item into the TEM/CTN section when the
 * triggering field changes. The field's integer value selects the item. All target fields are
 * cleared first, so a null value or one above the item count leaves them empty.
 */
package un.broker.asysad.client.rules;

import so.kernel.core.DataField;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

import un.broker.asysad.DS_Itm;
import un.broker.asysad.D_asysad;

public class R_Putdata extends Rule {

	public void apply(KernelEvent e) {
		DataField d = e.getDataField();
		D_asysad sad = (D_asysad) d.getDocument();

		Integer k = d.getContentInteger();
		sad.ds("TEM").ds("CTN").de("GDS").tryToSetContentNull();

		sad.ds("TEM").ds("CTN").ds("PKG").de("TYP").tryToSetContentNull();
		sad.ds("TEM").ds("CTN").ds("PKG").de("NBR").tryToSetContentNull();
		sad.ds("TEM").ds("CTN").ds("PKG").de("WGT").tryToSetContentNull();

		if (k == null) {
			return;
		}

		KNumberedSubDataSet itm_sds = (KNumberedSubDataSet) sad.ds("ITM");
		if (k.intValue() > itm_sds.countDocuments()) {
			return;
		}

		// E.g. value 2 with three items copies item 2's package number, gross weight, package type
		// code and DS3 description.
		DS_Itm itm = (DS_Itm) itm_sds.at(k);

		sad.ds("TEM").ds("CTN").ds("PKG").de("NBR").tryToSetContent(itm.ds("PCK").de("NBR").getContent());
		sad.ds("TEM").ds("CTN").ds("PKG").de("WGT").tryToSetContent(itm.ds("VIT").ds("WGT").de("GRS").getContent());
		sad.ds("TEM").ds("CTN").ds("PKG").de("TYP")
				.tryToSetContent(itm.ds("PCK").ds("TYP").de("COD").getContentString());
		sad.ds("TEM").ds("CTN").ds("PKG").de("NBR").tryToSetContent(itm.ds("PCK").de("NBR").getContent());
		sad.ds("TEM").ds("CTN").de("GDS").tryToSetContent(itm.ds("GDS").de("DS3").getContentString());
	}
}
