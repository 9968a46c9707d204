/* Stand-in for the host framework: a page template with a single background. */
package un.adtcommons.client.visual;

public abstract class AWVisualTemplate extends AbstractAWVisualTemplate {
    public AWVisualTemplate(String template, int width, int height) {
        super(new String[] {template}, width, height, false, null, null);
    }
}
