package un.broker.asysad.client.rules;

/**
 * Opens the full history of a declaration (every version and operation), on event 3055 or from
 * a finder's operation 3055, keyed as R_History.
 */
public class R_Full_History extends R_History {

    public R_Full_History() {
        super(3055, "un.asybrk B_Full_History");
    }
}
