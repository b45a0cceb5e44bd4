/*
 * Runs a local socket server that accepts connections only on the loopback interface and hands
 * each one to a SocketRW task on a fixed thread pool. main reads the optional showLog argument,
 * the constructor binds the port or ends the process, and run then loops forever accepting
 * clients.
 */
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 本机socket服务组件
 */
public class Assist
{
    private ServerSocket mServerSocket = null;

    /**
     * Ten threads plus a ten-slot queue: ten clients are served at once and ten more wait, so the
     * twenty-first pending connection is rejected.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 10, 200, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(10));

    public Assist()
    {
        int port = 8888;
        try
        {
            // Backlog of 50, bound to the loopback address so that only local processes can
            // connect.
            mServerSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
            mServerSocket.setReuseAddress(true);
            System.out.println("Assist is running");
        }
        catch (Exception e)
        {
            System.out.println("端口" + port + "被占用了，请重新启动");
            // A busy port ends the whole process with status 0 rather than leaving an unbound
            // server.
            System.exit(0);
        }

    }

    public static void main(String[] args)
    {
        boolean showLog = false;
        
        if (args.length != 0)
        {
            for (String s : args)
            {
                // Any argument equal to showLog turns logging on; other arguments are ignored.
                if (s.equals("showLog"))
                {
                    showLog = true;
                }
            }
        }

        new Assist().run(showLog);
    }

    public void run(boolean showLog)
    {
        while (true)
        {
            Socket socket = null;
            try
            {
                // A failed accept leaves socket null, the null check below skips it, and the loop
                // tries again.
                socket = mServerSocket.accept();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }

            if (null != socket)
            {
                try
                {
                    executor.execute(new SocketRW(socket, showLog));
                }
                catch (RejectedExecutionException e)
                {
                    // Every thread busy and the queue full: this client is turned away and the loop
                    // keeps accepting.
                    try
                    {
                        socket.close();
                    }
                    catch (IOException e1)
                    {

                    }
                }
            }

        }

    }

}
