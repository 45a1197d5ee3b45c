/*
 * Runs a one-shot SMTP server on a loopback port for tests. The constructor binds an ephemeral
 * port and starts the thread, and run serves exactly one connection, answering commands with fixed
 * replies. It records the decoded AUTH LOGIN replies and every DATA line in lines. close waits for
 * the session thread and then closes the listening socket, so tests read lines after close.
 */
package com.branevel.examine;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** A local SMTP server taking one mail with AUTH LOGIN; keeps the decoded lines. */
public class SmtpSink extends Thread {
    final ServerSocket server;
    public final int port;
    public final List<String> lines = new ArrayList<String>();

    public SmtpSink() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 suits the single session.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        port = server.getLocalPort();
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        try {
            Socket s = server.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            out.print("220 sink\r\n");
            out.flush();
            boolean data = false;
            String line;
            while ((line = in.readLine()) != null) {
                if (data) {
                    synchronized (lines) {
                        lines.add(line);
                    }
                    // The lone dot that ends DATA is itself recorded before command mode resumes.
                    if (".".equals(line)) {
                        data = false;
                        out.print("250 queued\r\n");
                    }
                } else if (line.startsWith("EHLO")) {
                    // Advertising AUTH LOGIN in the multi-line EHLO reply lets the client start
                    // authentication.
                    out.print("250-sink\r\n250 AUTH LOGIN\r\n");
                } else if (line.startsWith("AUTH LOGIN")) {
                    out.print("334 VXNlcm5hbWU6\r\n");
                    out.flush();
                    // Each AUTH LOGIN step reads the client's next line directly, outside the main
                    // loop, and stores it Base64-decoded.
                    lines.add(new String(Base64.getDecoder().decode(in.readLine()), "US-ASCII"));
                    out.print("334 UGFzc3dvcmQ6\r\n");
                    out.flush();
                    lines.add(new String(Base64.getDecoder().decode(in.readLine()), "US-ASCII"));
                    out.print("235 ok\r\n");
                } else if (line.startsWith("DATA")) {
                    data = true;
                    out.print("354 go\r\n");
                } else if (line.startsWith("QUIT")) {
                    out.print("221 bye\r\n");
                    out.flush();
                    break;
                } else {
                    // Any other command, such as MAIL FROM or RCPT TO, gets a generic success
                    // reply.
                    out.print("250 ok\r\n");
                }
                out.flush();
            }
            s.close();
        } catch (Exception e) {
            lines.add("sink error " + e);
        }
    }

    /** Waits for the session to end (at most 15 s) and stops listening. */
    public void close() throws Exception {
        join(15000);
        server.close();
    }
}
