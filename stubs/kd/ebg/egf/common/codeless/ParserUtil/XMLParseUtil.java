// Stand-in for the framework's XML reader: elements found by a slash path from the root, e.g. "response/head/code".
package kd.ebg.egf.common.codeless.ParserUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLParseUtil {
    public static String getXmlAttrValue(String xml, String path) {
        List<Element> found = find(xml, path);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    /**
     * Each element at the path as its child elements' names and texts.
     */
    public static List<Map<String, Object>> getRepeatedNodes(String xml, String path) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Element element : find(xml, path)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (Element child : children(element, null)) {
                row.put(child.getTagName(), child.getTextContent().trim());
            }
            rows.add(row);
        }
        return rows;
    }

    private static List<Element> find(String xml, String path) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement();
            String[] names = path.split("/");
            List<Element> current = names[0].equals(root.getTagName()) ? Collections.singletonList(root) : new ArrayList<>();
            for (int i = 1; i < names.length; i++) {
                List<Element> next = new ArrayList<>();
                for (Element element : current) {
                    next.addAll(children(element, names[i]));
                }
                current = next;
            }
            return current;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
