// Stand-in for the framework's bank plug-in base: the HTTP connection to the bank at the host and port of the
// bank parameters, sending and receiving text, and the common fields of a low-code request.
package kd.ebg.egf.common.framework.bank.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.common.io.ByteStreams;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.framework.conf.IParameter;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public abstract class AbstractBankXmlImpl {
    public static final String PROCESS_PACK = "PACK";
    public static final String PROCESS_CONNECTION = "CONNECTION";
    public static final String PROCESS_CONNECTED = "CONNECTED";
    public static final String PROCESS_PARSE = "PARSE";

    public abstract String getBizCode();

    public ConnectionFactory getConnectionFactory() {
        IParameter parameter = EBContext.getContext().getParameter();
        return new ConnectionFactory(parameter.getBankParameter("host"), Integer.parseInt(parameter.getBankParameter("port")));
    }

    public IConnection getConnection(ConnectionFactory factory) {
        return factory.getConnection();
    }

    public void openConnection(IConnection connection) throws IOException {
        connection.openConnection();
    }

    public OutputStream getOutputStream(IConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    public InputStream getInputStream(IConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public void send(OutputStream outputStream, String message) throws IOException {
        outputStream.write(message.getBytes(StandardCharsets.UTF_8));
        outputStream.flush();
    }

    public String recv(InputStream inputStream) throws IOException {
        return new String(ByteStreams.toByteArray(inputStream), StandardCharsets.UTF_8);
    }

    public String getSendMsg(String message) {
        return message;
    }

    public String getReceiveMsg(String message) {
        return message;
    }

    public Map<String, String> getStructMapPacker() {
        EBContext context = EBContext.getContext();
        Map<String, String> map = new HashMap<>();
        map.put("customID", context.getCustomID());
        map.put("bankLoginID", context.getBankLoginID());
        map.put("bizSeqID", context.getBizSeqID());
        if (context.getBankAcnt() != null) {
            map.put("accNo", context.getBankAcnt().getAccNo());
        }
        return map;
    }

    public String getDateStr() {
        return "yyyyMMdd";
    }
}
