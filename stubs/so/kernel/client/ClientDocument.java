/* Stand-in for the host framework: the client side of a document, which registers its rules. The desktop calls initRules(doc) once the document exists and initRules(doc, vd) once its view exists. */
package so.kernel.client;

public class ClientDocument {
}
