/*
 * Blocking client for a command server on local port 8888. Each call opens its own connection:
 * isServerRunning only checks that a connection succeeds, and sendCommand writes one command, ends
 * the request and collects the whole reply. Failures are printed rather than thrown, so callers
 * see false, or a partial or empty string.
 */
package iflytek.testTech.propertytool.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class SocketClient {
    public SocketClient() {
    }

    public static boolean isServerRunning() {
        boolean isServerRunning = false;
        Socket socket = null;

        try {
            // A successful connect is the only test, and nothing is sent before the socket closes.
            socket = new Socket("127.0.0.1", 8888);
            isServerRunning = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return isServerRunning;
    }

    public static String sendCommand(String cmd) {
        Socket socket = null;
        OutputStream os = null;
        PrintWriter pw = null;
        InputStream is = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        // Lines read before a failure are still returned
        StringBuilder builder = new StringBuilder();

        try {
            socket = new Socket("127.0.0.1", 8888);
            os = socket.getOutputStream();
            pw = new PrintWriter(os);
            // print adds no line terminator, so the end of the request is marked by shutting down
            // output below.
            pw.print(cmd);
            pw.flush();
            // Half-closes the connection so the server reads end of stream while the reply can
            // still be read.
            socket.shutdownOutput();
            is = socket.getInputStream();
            inputStreamReader = new InputStreamReader(is);
            reader = new BufferedReader(inputStreamReader);
            String info = "";

            // Reads until the server closes its side. Each line gets a trailing newline, so reply
            // lines "a" and "b" return "a\nb\n".
            while ((info = reader.readLine()) != null) {
                builder.append(info).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each resource is closed in its own null check and try, so a failure closing one does
            // not skip the rest.
            if (pw != null) {
                pw.close();
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return builder.toString();
    }
}
