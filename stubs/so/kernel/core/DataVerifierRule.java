/* Stand-in for the host framework: a rule that runs a wrapped rule during document verification. */
package so.kernel.core;

public class DataVerifierRule extends Rule {
    private final RuleInterface wrapped;

    public DataVerifierRule(RuleInterface wrapped) {
        this.wrapped = wrapped;
    }

    protected void apply(KernelEvent e) {
        wrapped.execute(e);
    }
}
