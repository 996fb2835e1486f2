// Stand-in for the bank: an HTTP server on 127.0.0.1 that answers each XML note request from what it received,
// keeping the notes it registered in a ledger in memory. Request roots: noteInfo (discount trial), notePayable,
// queryNoteReceivable, queryNoteDetail (paged by pageTag, pageSize rows a page).
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.google.common.collect.ImmutableMap;
import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class BankServer {
    private static final Map<String, String> NOTE_STATUS_OF = ImmutableMap.of("remit_accept", "CS02", "remit_receive", "CS03");
    /** noteNo to the note's fields, in note number order. */
    public final Map<String, Map<String, String>> ledger = new ConcurrentSkipListMap<>();
    public final AtomicInteger requests = new AtomicInteger();
    private final int pageSize;
    private HttpServer server;

    public BankServer(int pageSize) {
        this.pageSize = pageSize;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String answer;
        try (InputStream in = exchange.getRequestBody()) {
            answer = answer(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            answer = response("E999", String.valueOf(e), null, Collections.emptyList());
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
        Map<String, String> head = fields(children(root, "head").get(0));
        List<Map<String, String>> items = children(children(root, "body").get(0), "item").stream().map(BankServer::fields).collect(Collectors.toList());
        switch (root.getTagName()) {
            case "noteInfo":
                return discount(items);
            case "notePayable":
                return payable(items);
            case "queryNoteReceivable":
                return receivable(items);
            case "queryNoteDetail":
                return detail(head.get("pageTag"), items.get(0));
            default:
                return response("E404", "unknown request " + root.getTagName(), null, Collections.emptyList());
        }
    }

    /** Interest days to the due date, moved on to the next Monday when it falls on a weekend; interest at the
     *  yearly rate (percent) over 360 days. */
    private String discount(List<Map<String, String>> items) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> item : items) {
            BigDecimal amount = new BigDecimal(item.getOrDefault("amount", "0"));
            if (amount.signum() <= 0 || item.get("discountDate") == null || item.get("dueDate") == null || item.get("rate") == null) {
                return response("E001", "note " + item.get("noteNo") + " lacks a positive amount, dates or rate", null, Collections.emptyList());
            }
            LocalDate due = LocalDate.parse(item.get("dueDate"), DateTimeFormatter.BASIC_ISO_DATE);
            long days = ChronoUnit.DAYS.between(LocalDate.parse(item.get("discountDate"), DateTimeFormatter.BASIC_ISO_DATE), due);
            long adjusted = days + (due.getDayOfWeek() == DayOfWeek.SATURDAY ? 2 : due.getDayOfWeek() == DayOfWeek.SUNDAY ? 1 : 0);
            BigDecimal interest = amount.multiply(new BigDecimal(item.get("rate"))).multiply(BigDecimal.valueOf(adjusted))
                    .divide(BigDecimal.valueOf(36000), 2, RoundingMode.HALF_UP);
            Map<String, String> row = new LinkedHashMap<>();
            row.put("billNo", item.get("noteNo"));
            row.put("days", String.valueOf(days));
            row.put("adjDays", String.valueOf(adjusted));
            row.put("interest", interest.toPlainString());
            row.put("payAmt", amount.subtract(interest).setScale(2, RoundingMode.HALF_UP).toPlainString());
            rows.add(row);
        }
        return response("0000", "ok", null, rows);
    }

    private String payable(List<Map<String, String>> items) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> item : items) {
            String noteNo = item.get("noteNo");
            String type = item.get("subBizType");
            Map<String, String> note = noteNo == null ? null : ledger.get(noteNo);
            String refusal = null;
            if ("remit_register".equals(type)) {
                if (noteNo == null || new BigDecimal(item.getOrDefault("amount", "0")).signum() <= 0) {
                    refusal = "a note needs a note number and a positive amount";
                } else if (note != null) {
                    refusal = "note " + noteNo + " is registered already";
                } else {
                    note = new LinkedHashMap<>();
                    note.put("billNo", noteNo);
                    for (String key : new String[]{"amount", "accNo", "issueDate", "dueDate", "payeeAccNo", "payeeAccName"}) {
                        note.put(key, item.get(key));
                    }
                    note.put("noteStatus", "CS01");
                    note.put("cirStatus", "TF0101");
                    ledger.put(noteNo, note);
                }
            } else if (!NOTE_STATUS_OF.containsKey(type)) {
                refusal = "business " + type + " is not offered";
            } else if (note == null) {
                refusal = "note " + noteNo + " is unknown";
            } else {
                note.put("noteStatus", NOTE_STATUS_OF.get(type));
            }
            rows.add(row(item, note, refusal == null ? "P" : "F", refusal == null ? "accepted" : refusal));
        }
        return response("0000", "ok", null, rows);
    }

    /** A known note reports its states, done once it left registration (CS01); an unknown one fails. */
    private String receivable(List<Map<String, String>> items) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> item : items) {
            Map<String, String> note = item.get("noteNo") == null ? null : ledger.get(item.get("noteNo"));
            if (note == null) {
                rows.add(row(item, null, "F", "note " + item.get("noteNo") + " is unknown"));
            } else {
                boolean done = !"CS01".equals(note.get("noteStatus"));
                rows.add(row(item, note, done ? "S" : "P", done ? "done" : "in process"));
            }
        }
        return response("0000", "ok", null, rows);
    }

    /** The account's notes, one page a request; page tag "0" or none gives them all. */
    private String detail(String pageTag, Map<String, String> query) {
        if (query.get("accNo") == null) {
            return response("E001", "the account is missing", null, Collections.emptyList());
        }
        List<Map<String, String>> notes = ledger.values().stream()
                .filter(n -> query.get("accNo").equals(n.get("accNo")) && (query.get("noteNo") == null || query.get("noteNo").equals(n.get("billNo"))))
                .collect(Collectors.toList());
        int page = pageTag == null ? 0 : Integer.parseInt(pageTag);
        if (page == 0) {
            return response("0000", "ok", "1", notes);
        }
        int totalPage = Math.max(1, (notes.size() + pageSize - 1) / pageSize);
        int from = Math.min(notes.size(), (page - 1) * pageSize);
        return response("0000", "ok", String.valueOf(totalPage), notes.subList(from, Math.min(notes.size(), from + pageSize)));
    }

    private static Map<String, String> row(Map<String, String> item, Map<String, String> note, String code, String msg) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("detailSeqId", item.get("detailSeqId"));
        row.put("billNo", item.get("noteNo"));
        row.put("code", code);
        row.put("msg", msg);
        if (note != null) {
            row.put("noteStatus", note.get("noteStatus"));
            row.put("cirStatus", note.get("cirStatus"));
        }
        return row;
    }

    private static String response(String code, String msg, String totalPage, List<Map<String, String>> rows) {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter w = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement("response");
            Map<String, String> head = new LinkedHashMap<>();
            head.put("code", code);
            head.put("msg", msg);
            head.put("totalPage", totalPage);
            write(w, "head", head);
            w.writeStartElement("body");
            for (Map<String, String> row : rows) {
                write(w, "row", row);
            }
            w.writeEndElement();
            w.writeEndElement();
            w.writeEndDocument();
        } catch (XMLStreamException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    private static void write(XMLStreamWriter w, String name, Map<String, String> fields) throws XMLStreamException {
        w.writeStartElement(name);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                w.writeStartElement(field.getKey());
                w.writeCharacters(field.getValue());
                w.writeEndElement();
            }
        }
        w.writeEndElement();
    }

    private static Map<String, String> fields(Element element) {
        Map<String, String> map = new LinkedHashMap<>();
        children(element, null).forEach(c -> map.put(c.getTagName(), c.getTextContent()));
        return map;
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
