/* Stand-in for the host framework: a reference table model (only a parameter type here). */
package so.kernel.core;

public class DefaultReferenceModel {
}
