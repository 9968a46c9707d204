/* Stand-in for the host framework: what addRule accepts. The kernel calls execute when an event reaches the rule. */
package so.kernel.core;

public interface RuleInterface {
    void execute(KernelEvent e);
}
