/* Stand-in for the host framework: the client's access to the reference-table verifier. */
package so.kernel.client;

import so.kernel.core.Document;
import so.kernel.core.HTVerifier;

public class ClientHTVerifier {

    public static HTVerifier getHTVerifier(Document doc) {
        return HTVerifier.HTVerifierFactory.getCurrentFactory().getVerifier(doc);
    }
}
