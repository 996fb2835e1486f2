// Stand-in for the framework's connection factory: HTTP POST connections to the bank's host and port.
package kd.ebg.egf.common.framework.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ConnectionFactory {
    private final String host;
    private final int port;

    public ConnectionFactory(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public IConnection getConnection() {
        return new IConnection() {
            private HttpURLConnection connection;

            @Override
            public void openConnection() throws IOException {
                connection = (HttpURLConnection) new URL("http", host, port, "/").openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
                connection.setDoOutput(true);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(30000);
                connection.connect();
            }

            @Override
            public OutputStream getOutputStream() throws IOException {
                return connection.getOutputStream();
            }

            @Override
            public InputStream getInputStream() throws IOException {
                return connection.getInputStream();
            }
        };
    }
}
