/*
 * Turns low-code business data into an XML request string. Each public packer converts its
 * request's data to string maps through BussinessToMap with the caller's date format and passes
 * them to pack, along with the caller's head map and struct id. pack streams the document with
 * StAX into a StringWriter, and writeFields writes one map as a parent element with a child for
 * each non-null entry. An XMLStreamException during writing becomes a service exception.
 */
package kd.ebg.note.business.PackerUtil;

import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.note.business.ObjectToMap.BussinessToMap;
import kd.ebg.note.business.noteDetail.bank.BankNoteDetailRequest;
import kd.ebg.note.business.noteReceivable.bank.BankNoteReceivableRequest;
import kd.ebg.note.business.noteinfo.bank.BankNoteInfoRequest;
import kd.ebg.note.business.notePayable.bank.BankNotePayableRequest;

/**
 * Low-code packing: the request's items become string maps, written as an XML request whose root is the
 * struct id, with the common fields under head and one item element per record under body.
 */
public class PackerUtil {

    public static String packerPayable(BankNotePayableRequest request, Map<String, String> map, String structId, String dateStr) {
        return pack(structId, map, BussinessToMap.getMapListPayable(request.getNotePayableInfoList(), dateStr));
    }

    public static String packerReceivable(BankNoteReceivableRequest request, Map<String, String> map, String structId, String dateStr) {
        return pack(structId, map, BussinessToMap.getMapListReceivable(request.getNoteReceivableInfos(), dateStr));
    }

    public static String packerInfo(BankNoteInfoRequest request, Map<String, String> map, String structId, String dateStr) {
        return pack(structId, map, BussinessToMap.getMapNoteInfo(request.getBody(), dateStr));
    }

    public static String packerDetail(BankNoteDetailRequest request, Map<String, String> map, String structId, String dateStr) {
        // The detail body converts to a single map, wrapped so the body holds exactly one item.
        return pack(structId, map, Collections.singletonList(BussinessToMap.getMapNoteDetail(request.getBody(), dateStr)));
    }

    /**
     * For example, struct id queryNoteDetail, head with pageTag 0 and one item map give a
     * queryNoteDetail root containing a head with a pageTag child of 0, then a body with one item.
     * An empty items list still writes an empty body.
     */
    private static String pack(String structId, Map<String, String> head, List<Map<String, String>> items) {
        StringWriter out = new StringWriter();
        try {
            XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement(structId);
            writeFields(writer, "head", head);
            writer.writeStartElement("body");
            for (Map<String, String> item : items) {
                writeFields(writer, "item", item);
            }
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeEndDocument();
            writer.close();
        } catch (XMLStreamException e) {
            throw EBExceiptionUtil.serviceException(e);
        }
        return out.toString();
    }

    /**
     * Children follow the map's iteration order, and writeCharacters escapes the text. A null
     * value is skipped, so a key mapped to null looks the same in the output as an absent key.
     */
    private static void writeFields(XMLStreamWriter writer, String name, Map<String, String> fields) throws XMLStreamException {
        writer.writeStartElement(name);
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getValue() != null) {
                writer.writeStartElement(field.getKey());
                writer.writeCharacters(field.getValue());
                writer.writeEndElement();
            }
        }
        writer.writeEndElement();
    }
}
