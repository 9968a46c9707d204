package un.broker.whsextdly;

/**
 * Constants of the warehouse extension of delay.
 */
public interface C_WhsExtDly {
}
