package un.broker.detailexitnote;

/**
 * Constants of the exit note: the margins its page (client.VP_Gsg) lays its blocks out with.
 */
public interface C_DetailExitNote {
	/** Space added above each block of the page. */
	int PADDING = 5;
	/** Space added below the titled borders. */
	int BOTTOM_PADDING = 25;
	/** Space added to the right of the "Office and Declarant" border. */
	int RIGHT_PADDING = 10;
}
