/* Stand-in for the host framework: asks the host to mail a document. */
package so.kernel.core.events;

import java.util.ArrayList;
import java.util.List;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

public class SendMailEvent extends KernelEvent {
    private final List<String> to = new ArrayList<String>();
    private final List<Document> attachments = new ArrayList<Document>();
    private String subject;
    private String content;

    public SendMailEvent(Document doc) {
        super(doc, KernelEventConstants.SEND_MAIL);
    }

    public void addTo(String address) {
        to.add(address);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void addAttachment(Document doc) {
        attachments.add(doc);
    }

    /** The document goes with the mail; the server's answer adds nothing the document does not hold here. */
    public void addAttachment(Document doc, CommitedServerEvent answer) {
        attachments.add(doc);
    }

    public List<String> getTo() {
        return to;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public List<Document> getAttachments() {
        return attachments;
    }
}
