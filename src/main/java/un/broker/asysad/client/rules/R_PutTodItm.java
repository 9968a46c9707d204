package un.broker.asysad.client.rules;

/**
 * Has no members and adds no behaviour.
 */
public class R_PutTodItm {

}
