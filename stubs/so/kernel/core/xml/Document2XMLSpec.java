/* Stand-in for the host framework: the mapping of a document to XML. A plain tree: the root element, one element per data set
   and per filled field (named like them), the rows of a sub data set as repeated elements named like the set. Values other
   than text carry a type attribute. The document's identity (keys.instanceId) and the rows' ranks are not part of it. */
package so.kernel.core.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KNumberedSubDataSet;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;

public class Document2XMLSpec {
    private static final String DATE_TIME = "dd/MM/yyyy HH:mm:ss";

    private final String rootName;

    public Document2XMLSpec(String rootElementName) {
        this.rootName = rootElementName;
    }

    // ---------------------------------------------------------------- export

    /** Writes doc; withKeys also writes its keys.instanceId. */
    public void write(Document doc, OutputStream out, boolean withKeys) throws IOException {
        try {
            org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = xml.createElement(rootName);
            xml.appendChild(root);
            if (withKeys && doc.getKeys().de("instanceId").getContent() != null) {
                writeField(root, doc.getKeys().de("instanceId"));
            }
            writeChildren(root, doc);
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            t.transform(new DOMSource(xml), new StreamResult(out));
        } catch (ParserConfigurationException | TransformerException e) {
            throw new IOException(e);
        }
    }

    public void write(Document doc, OutputStream out) throws IOException {
        write(doc, out, false);
    }

    /** The children of a data set as elements; a (sub)document's "keys" and "normal" parts are flattened. */
    private void writeChildren(Element parent, DataSet set) {
        for (Data d : parts(set)) {
            if (d instanceof DataField) {
                if (((DataField) d).getContent() != null) {
                    writeField(parent, (DataField) d);
                }
            } else if (d instanceof SubDataSet) {
                for (Object row : Collections.list(((SubDataSet) d).getAllElements())) {
                    Element e = parent.getOwnerDocument().createElement(d.getName());
                    parent.appendChild(e);
                    writeChildren(e, (DataSet) row);
                }
            } else {
                Element e = parent.getOwnerDocument().createElement(d.getName());
                parent.appendChild(e);
                writeChildren(e, (DataSet) d);
            }
        }
    }

    private static List<Data> parts(DataSet set) {
        if (!(set instanceof Document || set instanceof SubDocument)) {
            return set.childList();
        }
        List<Data> out = new ArrayList<Data>();
        for (Data k : set.ds("keys").childList()) {
            if (!"instanceId".equals(k.getName()) && !"RNK".equals(k.getName())) {
                out.add(k);
            }
        }
        out.addAll(set.ds("normal").childList());
        return out;
    }

    private static void writeField(Element parent, DataField f) {
        Element e = parent.getOwnerDocument().createElement(f.getName());
        parent.appendChild(e);
        Object v = f.getContent();
        String type = v instanceof Date ? "date" : v instanceof Integer ? "int" : v instanceof Long ? "long"
                : v instanceof Double ? "double" : v instanceof BigDecimal ? "decimal" : v instanceof Boolean ? "boolean"
                : v instanceof byte[] ? "bytes" : v instanceof String[] ? "list" : null;
        if (type != null) {
            e.setAttribute("type", type);
        }
        if (v instanceof Date) {
            e.setTextContent(new SimpleDateFormat(DATE_TIME).format((Date) v));
        } else if (v instanceof byte[]) {
            e.setTextContent(Base64.getEncoder().encodeToString((byte[]) v));
        } else if (v instanceof String[]) {
            for (String s : (String[]) v) {
                Element item = parent.getOwnerDocument().createElement("v");
                item.setTextContent(s);
                e.appendChild(item);
            }
        } else {
            e.setTextContent(DataField.asString(v));
        }
    }

    // ---------------------------------------------------------------- import

    /** Reads the XML into doc: fields are set with tryToSetContent (their rules run), rows are created as needed. */
    public void read(InputStream in, Document doc) throws IOException, XmlParseException {
        org.w3c.dom.Document xml;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            xml = f.newDocumentBuilder().parse(in);
        } catch (SAXException | ParserConfigurationException e) {
            throw new XmlParseException("not a well-formed XML file: " + e.getMessage(), e);
        }
        Element root = xml.getDocumentElement();
        if (!rootName.equals(root.getTagName())) {
            throw new XmlParseException("the root element is <" + root.getTagName() + ">, expected <" + rootName + ">");
        }
        readChildren(root, doc);
    }

    private void readChildren(Element parent, DataSet set) throws XmlParseException {
        java.util.Map<SubDataSet, Integer> rowCounts = new java.util.LinkedHashMap<SubDataSet, Integer>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            Element e = (Element) n;
            String name = e.getTagName();
            if ("instanceId".equals(name) || "RNK".equals(name)) {
                continue;
            }
            DataField field = set.de(name);
            DataSet child = set.ds(name);
            if (field != null) {
                field.tryToSetContent(value(e));
            } else if (child instanceof SubDataSet) {
                SubDataSet list = (SubDataSet) child;
                int rank = rowCounts.merge(list, Integer.valueOf(1), Integer::sum).intValue();
                DataSet row;
                if (list instanceof KNumberedSubDataSet) {
                    row = ((KNumberedSubDataSet) list).at(rank);
                } else if (rank <= list.countAll()) {
                    row = (DataSet) list.getAllAt(rank - 1);
                } else {
                    row = list.createDocument();
                    list.addDocument((SubDocument) row);
                }
                readChildren(e, row);
            } else if (child != null) {
                readChildren(e, child);
            }
        }
        for (java.util.Map.Entry<SubDataSet, Integer> en : rowCounts.entrySet()) {
            SubDataSet list = en.getKey();
            while (list.countAll() > en.getValue().intValue()) {
                list.delete((DataSet) list.getAllAt(list.countAll() - 1));
            }
        }
    }

    private static Object value(Element e) throws XmlParseException {
        String type = e.getAttribute("type");
        String text = e.getTextContent();
        try {
            switch (type) {
            case "":
                return text;
            case "date":
                return new SimpleDateFormat(DATE_TIME).parse(text);
            case "int":
                return Integer.valueOf(text.trim());
            case "long":
                return Long.valueOf(text.trim());
            case "double":
                return Double.valueOf(text.trim());
            case "decimal":
                return new BigDecimal(text.trim());
            case "boolean":
                return Boolean.valueOf(text.trim());
            case "bytes":
                return Base64.getDecoder().decode(text.trim());
            case "list":
                List<String> items = new ArrayList<String>();
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        items.add(n.getTextContent());
                    }
                }
                return items.toArray(new String[0]);
            default:
                throw new XmlParseException("unknown type \"" + type + "\" of <" + e.getTagName() + ">");
            }
        } catch (ParseException | IllegalArgumentException ex) {
            throw new XmlParseException("bad value \"" + text + "\" of <" + e.getTagName() + ">", ex);
        }
    }
}
