package un.broker.inspact;

/**
 * Constants of the inspection act.
 */
public interface C_InspAct {
}
