package un.broker.whsextdelay;

/**
 * Constants of the warehouse extension delay.
 */
public interface C_WhsExtDelay {
}
