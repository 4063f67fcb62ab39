// Stand-in for the host end of a shunt connection to the native messaging core: serves CoreService over local TCP sockets in the size-prefixed JSON framing ShuntProtocolConnection speaks.
package com.bbm.ap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * One listening socket per core channel, on the loopback address. Each accepted connection sends
 * "size\n" + JSON frames to the core and receives the core's answers on that channel in the same
 * framing.
 */
public final class ShuntHost {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final ServerSocket[] servers = new ServerSocket[3];
    private volatile boolean running;

    /** Port 0 picks a free port; getPort tells which. */
    public ShuntHost(int corePort, int groupsPort, int adsPort) throws IOException {
        int[] ports = {corePort, groupsPort, adsPort};
        for (int channel = 0; channel < 3; channel++) {
            servers[channel] = new ServerSocket(ports[channel], 4, InetAddress.getLoopbackAddress());
        }
    }

    public int getPort(int channel) {
        return servers[channel].getLocalPort();
    }

    public void start() {
        running = true;
        for (int channel = 0; channel < 3; channel++) {
            final int ch = channel;
            Thread acceptor = new Thread("ShuntHost accept " + ch) {
                @Override
                public void run() {
                    while (running) {
                        try {
                            serve(ch, servers[ch].accept());
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            };
            acceptor.setDaemon(true);
            acceptor.start();
        }
    }

    public void stop() {
        running = false;
        for (ServerSocket server : servers) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private void serve(final int channel, final Socket socket) throws IOException {
        final OutputStream out = socket.getOutputStream();
        final CoreService.Listener listener = new CoreService.Listener() {
            @Override
            public void serviceReady() {
            }

            @Override
            public void msgFromService(int fromChannel, byte[] message) {
                if (fromChannel != channel) {
                    return;
                }
                try {
                    synchronized (out) {
                        out.write((message.length + "\n").getBytes(UTF8));
                        out.write(message);
                        out.flush();
                    }
                } catch (IOException e) {
                    CoreService.getInstance().stop(this);
                }
            }
        };
        CoreService.getInstance().start(listener);
        Thread reader = new Thread("ShuntHost read " + channel) {
            @Override
            public void run() {
                try {
                    InputStream in = new BufferedInputStream(socket.getInputStream());
                    byte[] frame;
                    while ((frame = readFrame(in)) != null) {
                        CoreService.getInstance().msgToService(channel, frame);
                    }
                } catch (IOException e) {
                    // the app closed the connection
                } finally {
                    CoreService.getInstance().stop(listener);
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                        // closed anyway
                    }
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** null at the end of the stream. */
    private static byte[] readFrame(InputStream in) throws IOException {
        StringBuilder size = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c == -1) {
                return null;
            }
            size.append((char) c);
        }
        int length = Integer.parseInt(size.toString().trim());
        ByteArrayOutputStream frame = new ByteArrayOutputStream(length);
        byte[] chunk = new byte[Math.max(1, Math.min(length, 8192))];
        while (frame.size() < length) {
            int read = in.read(chunk, 0, Math.min(chunk.length, length - frame.size()));
            if (read < 0) {
                return null;
            }
            frame.write(chunk, 0, read);
        }
        return frame.toByteArray();
    }
}
