/* Stand-in for the host framework: the visual document of the customs documents, with its progress bar. */
package un.adtcommons.client.visual;

import un.adtcommons.visual.ClientProgressBarFactory;
import un.adtcommons.visual.ProgressBar;

public abstract class KVisualDocument extends so.kernel.client.KVisualDocument {
    private ProgressBar progressBar;

    public ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = ClientProgressBarFactory.getInstance();
        }
        return progressBar;
    }
}
