/*
 * Sends one text command to a local server on port 8888 and gathers the reply as a single string,
 * one line at a time.
 */
package iflytek.testTech.plugin.lcd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * 向Assist服务(127.0.0.1:8888)发送命令，协议同宿主的SocketClient.sendCommand
 */
class AssistTool {

    /*发送命令并返回应答，每行后跟"\n"；连接失败返回""，之后出错返回已读到的行*/
    static String requestServer(String cmd) {
        StringBuilder builder = new StringBuilder();
        Socket socket = null;
        try {
            socket = new Socket("127.0.0.1", 8888);
            PrintWriter pw = new PrintWriter(socket.getOutputStream());
            pw.print(cmd);
            pw.flush();
            //半关闭输出，服务端据此读完命令
            socket.shutdownOutput();
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String line;
            // readLine strips line endings, so each line gets its newline back; the loop ends when
            // the server closes its side of the connection.
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // socket is still null when the connection failed, and then there is nothing to close.
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
}
