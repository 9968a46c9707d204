/*
 * Checks the content of the field that raised the event. A byte array must decode as an image
 * through ImageIO, or an error is set on the field.
 */
package un.broker.asysad.client.rules;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import so.i18n.IntlObj;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;

/**
 * The scanned image of an attached document (TEM.ATD.IMG) must be a picture.
 */
public class R_ScanSettings extends Rule {

    public void apply(KernelEvent e) {
        Object img = e.getDataField().getContent();
        boolean picture = true;
        try {
            // Content that is not a byte array, null included, passes. ImageIO.read returns null
            // when no reader recognizes the bytes, and that case fails, as does an IOException.
            picture = !(img instanceof byte[]) || ImageIO.read(new ByteArrayInputStream((byte[]) img)) != null;
        } catch (IOException ex) {
            picture = false;
        }
        if (!picture)
            setError(e.getDataField(), lng("The scanned document is not a picture"), KernelEventConstants.DATA_VERIFY);
    }

    private static String lng(String property) {
        return IntlObj.createMessage("un.asybrk", property);
    }
}
