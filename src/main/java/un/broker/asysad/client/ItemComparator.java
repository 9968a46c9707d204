package un.broker.asysad.client;

import java.util.Comparator;

import so.kernel.core.KNumberedSubDocument;

/**
 * Orders the items connected to an item page by rank, so that an item's place in the list is its
 * slot on the page.
 */
public class ItemComparator implements Comparator<KNumberedSubDocument> {

    public int compare(KNumberedSubDocument a, KNumberedSubDocument b) {
        return a.getRankOfDocument() - b.getRankOfDocument();
    }
}
