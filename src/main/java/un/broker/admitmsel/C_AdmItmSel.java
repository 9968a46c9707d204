package un.broker.admitmsel;

/**
 * Constants of the administration item selectivity document.
 */
public interface C_AdmItmSel {
}
