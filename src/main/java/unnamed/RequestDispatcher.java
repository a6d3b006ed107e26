/*
 * Requests are added with enqueue and taken from the end of a list by a single worker, which waits
 * while the list is empty. The thread field is the shutdown signal: stop clears it, the worker
 * leaves at its next check, and start makes a worker only when none is set. Each request is
 * fetched, stamped with the time, and put back if finishAttempt says it is not done.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

import ru.yandex.yandexmapkit.net.Request;
import ru.yandex.yandexmapkit.client.UserAgent;

/**
 * The HTTP worker of a UserAgent: one thread that GETs each queued request with its timeout, sets
 * its status and body, and queues it again for as long as its queue asks for a retry. The newest
 * request goes first, so the tiles of where the map is now come before those it moved past.
 */
public class RequestDispatcher implements Runnable {

    private final LinkedList queue = new LinkedList();
    private Thread thread;

    public RequestDispatcher(UserAgent agent) {
    }

    /**
     * Does not notify, so a worker waiting on an empty list sees the new request only after
     * wakeUp.
     */
    public synchronized void enqueue(Request request) {
        queue.add(request);
    }

    public synchronized void wakeUp() {
        notifyAll();
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "ymm-network");
            thread.start();
        }
    }

    public synchronized void stop() {
        thread = null;
        notifyAll();
    }

    @Override
    public void run() {
        while (true) {
            Request request;
            synchronized (this) {
                // Looping on the condition means spurious wake-ups and swallowed interrupts just
                // wait again.
                while (thread == Thread.currentThread() && queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                if (thread != Thread.currentThread()) {
                    return;
                }
                request = (Request) queue.removeLast();
            }
            fetch(request);
            // A retried request goes to the end, so it is taken again before every older one.
            if (!request.finishAttempt()) {
                enqueue(request);
            }
        }
    }

    private static void fetch(Request request) {
        // Cleared first, so a failed attempt never keeps the previous attempt's code or body.
        request.setResponseCode(0);
        request.setBody(null);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout((int) request.getTimeout());
            connection.setReadTimeout((int) request.getTimeout());
            request.setResponseCode(connection.getResponseCode());
            // Codes of 400 and above read the error stream, which can be null; the body is then
            // empty.
            InputStream in = request.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0;) {
                body.write(buffer, 0, n);
            }
            request.setBody(body.toByteArray());
            connection.disconnect();
        } catch (Exception e) {
            // no answer: the response code stays 0
        }
        request.setTimestamp(System.currentTimeMillis());
    }
}
