/*
 * Carries JSON messages to and from one host and port over a single TCP socket, framing each
 * message as a decimal byte count, a newline, then that many bytes. connect() sets CONNECTING and
 * opens the socket off the caller's thread; on success a reading thread and a writing thread share
 * that socket. sendMessage only queues, and the writing thread drains the queue in order. Every
 * incoming message and every later state change is posted to mainExecutor, so consumers and state
 * observers run there and not on the socket threads. disconnect() stops both threads through their
 * running flags and interrupts.
 */
package com.norvanor.nativeservice;

import android.os.AsyncTask;

import com.norvanor.log.Logger;
import com.norvanor.util.HandlerExecutor;
import com.norvanor.util.ObservableValue;
import com.norvanor.util.TaskExecutor;
import com.norvanor.util.Utf8Decoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShuntProtocolConnection implements ServiceLayerConnection {
    /**
     * Set to CONNECTING by connect(), to CONNECTED once the writer holds the output stream, and to
     * DISCONNECTED when connecting, reading or writing ends; all but CONNECTING are set through
     * mainExecutor.
     */
    private final ObservableValue<ConnectionState> connectionState;
    private final ConsumerRegistry listeners;

    /**
     * Unbounded, so sendMessage never blocks; messages sent before connecting or while a write is
     * in progress wait here in order until the writing thread takes them.
     */
    private final BlockingQueue<ServiceLayerMessage> outgoingQueue;
    final String host;
    final int port;
    final TaskExecutor mainExecutor;
    final Utf8Decoder codec;

    /**
     * Both thread fields are assigned by ConnectTask on its background thread and stay null until
     * a connect succeeds; disconnect() and the reading thread check them for null before use.
     */
    ReadingThread readingThread;
    WritingThread writingThread;

    /**
     * Only host is null-checked (NullPointerException from checkNotNull); port and the executor
     * are stored as given.
     */
    private ShuntProtocolConnection(String host, int port, TaskExecutor mainExecutor) {
        this.connectionState = new ObservableValue<>(ConnectionState.DISCONNECTED);
        this.listeners = new ConsumerRegistry();
        this.outgoingQueue = new LinkedBlockingQueue<>();

        this.codec = new Utf8Decoder();
        com.google.common.base.Preconditions.checkNotNull(host);
        this.host = host;
        this.port = port;
        this.mainExecutor = mainExecutor;
    }

    public ShuntProtocolConnection(String host, int port) {
        this(host, port, HandlerExecutor.createMainThreadExecutor());
    }

    @Override
    public void addConsumer(ConsumerListener consumer) {
        this.listeners.addConsumer(consumer);
    }

    @Override
    public void removeConsumer(ConsumerListener consumer) {
        this.listeners.removeConsumer(consumer);
    }

    /**
     * Does not look at the connection state: the message is framed and written later by
     * WritingThread, in queue order.
     */
    @Override
    public void sendMessage(ServiceLayerMessage message) {
        this.outgoingQueue.add(message);
    }

    @Override
    public ConnectionState getState() {
        return this.connectionState.get();
    }

    private final class WritingThread extends Thread {
        private final Socket socket;
        /**
         * The write loop runs while this is false; disconnect() and the reading thread set it true
         * and interrupt the thread to end it.
         */
        boolean running;

        public WritingThread(Socket socket) {
            super("ShuntProtocolConnection WritingThread");
            this.running = false;
            this.socket = socket;
        }

        @Override
        public final void run() {
            OutputStream outputStream;
            try {
                outputStream = this.socket.getOutputStream();
                // CONNECTED is posted only after the output stream is obtained, so observers see
                // it once the writer is able to send.
                ShuntProtocolConnection.this.mainExecutor.post(new Runnable() {
                    @Override
                    public final void run() {
                        ShuntProtocolConnection.this.connectionState.setValue(ConnectionState.CONNECTED);
                    }
                });
                while (!this.running) {
                    try {
                        // take() blocks until a message arrives; an interrupt while waiting throws
                        // InterruptedException, which leaves the loop.
                        String json = ShuntProtocolConnection.this.outgoingQueue.take().toJson().toString();
                        // The newline terminates the size prefix, so the payload must not contain one
                        com.google.common.base.Preconditions.checkArgument(json.indexOf("\n") == -1);
                        byte[] message = json.getBytes();
                        // The prefix counts bytes, not characters: for the JSON {} the message is
                        // 2 bytes, the prefix is "2\n", and 4 bytes go out as 2, newline, {, }.
                        byte[] messageSize = (Integer.toString(message.length) + "\n").getBytes();
                        byte[] messageBytes = new byte[(messageSize.length + message.length)];
                        System.arraycopy(messageSize, 0, messageBytes, 0, messageSize.length);
                        System.arraycopy(message, 0, messageBytes, messageSize.length, message.length);
                        outputStream.write(messageBytes);
                        outputStream.flush();
                        yield();
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                outputStream.close();
            } catch (IOException e) {
                Logger.error(e);
                try {
                    this.socket.close();
                } catch (IOException closeError) {
                    Logger.error(closeError);
                }
            }
            // Reached after both an interrupt and an IOException, so the writer posts DISCONNECTED
            // on every exit.
            ShuntProtocolConnection.this.mainExecutor.post(new Runnable() {
                @Override
                public final void run() {
                    ShuntProtocolConnection.this.connectionState.setValue(ConnectionState.DISCONNECTED);
                }
            });
        }
    }

    /**
     * Socket.connect blocks, so it runs in doInBackground; on failure no threads are created and
     * only DISCONNECTED is posted.
     */
    private class ConnectTask extends AsyncTask<Void, Void, Void> {
        ConnectTask() {
        }

        @Override
        protected final Void doInBackground(Void... params) {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(ShuntProtocolConnection.this.host, ShuntProtocolConnection.this.port));
                ShuntProtocolConnection.this.readingThread = new ReadingThread(socket);
                ShuntProtocolConnection.this.readingThread.start();
                ShuntProtocolConnection.this.writingThread = new WritingThread(socket);
                ShuntProtocolConnection.this.writingThread.start();
            } catch (IOException e) {
                Logger.error(e);
                ShuntProtocolConnection.this.mainExecutor.post(new Runnable() {
                    @Override
                    public final void run() {
                        ShuntProtocolConnection.this.connectionState.setValue(ConnectionState.DISCONNECTED);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Reads framed messages until stopped or until an IOException, parsing each as a JSONObject
     * and handing it to mainExecutor for dispatch to the registered consumers.
     */
    private final class ReadingThread extends Thread {
        private final Socket socket;
        boolean running;

        class DisconnectedNotifier implements Runnable {
            DisconnectedNotifier() {
            }

            @Override
            public final void run() {
                ShuntProtocolConnection.this.connectionState.setValue(ConnectionState.DISCONNECTED);
            }
        }

        /**
         * Runs on mainExecutor; a JSONException from building the ServiceLayerMessage is logged
         * and that message is dropped.
         */
        class MessageDispatcher implements Runnable {
            final JSONObject json;

            MessageDispatcher(JSONObject json) {
                this.json = json;
            }

            @Override
            public final void run() {
                try {
                    ShuntProtocolConnection.this.listeners.dispatchMessage(new ServiceLayerMessage(this.json));
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }

        public ReadingThread(Socket socket) {
            super("ShuntProtocolConnection ReadingThread");
            this.running = false;
            this.socket = socket;
        }

        @Override
        public final void run() {
            InputStream input;
            try {
                String message;
                input = new BufferedInputStream(this.socket.getInputStream());
                // A bad JSON payload or a non-numeric size prefix is logged and reading goes on;
                // only an IOException ends the thread.
                while (!this.running) {
                    try {
                        message = readMessage(input);
                        JSONObject json = new JSONObject(message);
                        ShuntProtocolConnection.this.mainExecutor.post(new MessageDispatcher(json));
                    } catch (JSONException e) {
                        Logger.warn(e);
                    } catch (NumberFormatException e) {
                        Logger.warn(e);
                    }
                }
                input.close();
            } catch (IOException e) {
                Logger.error(e);
                try {
                    this.socket.close();
                } catch (IOException closeError) {
                    Logger.error(closeError);
                }
                // Stops the writer as well, so one read error ends the whole connection; the
                // writer then posts its own DISCONNECTED too.
                WritingThread writer = ShuntProtocolConnection.this.writingThread;
                if (writer != null) {
                    writer.running = true;
                    writer.interrupt();
                }
                ShuntProtocolConnection.this.mainExecutor.post(new DisconnectedNotifier());
            }
        }

        // Reads one message: a decimal size terminated by a newline, followed by that many bytes
        private String readMessage(InputStream input) throws IOException {
            // The size prefix may be at most 20 chars. A longer one throws IOException.
            StringBuilder builder = new StringBuilder(5);
            // i counts payload bytes read so far; size stays 0 until a newline ends the prefix.
            int i = 0;
            int size = 0;
            // Reads one byte at a time so that no payload byte is taken past the newline; the loop
            // exits only once a nonzero size is parsed.
            while (size == 0) {
                int data = input.read();
                if (data != -1) {
                    char val = (char) data;
                    if (val != '\n') {
                        if (builder.length() < 20) {
                            builder.append(val);
                        } else {
                            throw new IOException("Size prefix too long: " + builder.toString());
                        }
                    } else {
                        // For "12\n" size becomes 12; a prefix such as "ab" or one outside the int
                        // range throws NumberFormatException, which run() logs.
                        size = Integer.valueOf(builder.toString()).intValue();
                    }
                } else {
                    // End of stream before the newline ends the reading thread through run()'s
                    // IOException handler.
                    throw new IOException();
                }
            }
            // A prefix such as "-3" parses as a nonzero size, leaves the loop above, and is
            // rejected here.
            if (size < 0) {
                throw new IOException("Invalid message size: " + builder.toString());
            }
            Logger.debug("Expecting %d (%s) bytes...", Integer.valueOf(size), builder.toString());
            // Buffers are capped at 8192 bytes, so a large declared size is not allocated up
            // front: for size 20000, each read asks for at most 8192, 8192, then 3616 bytes.
            ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(size, 8192));
            byte[] chunk = new byte[Math.min(size, 8192)];
            while (i < size) {
                int read = input.read(chunk, 0, Math.min(chunk.length, size - i));
                // A return of -1 means the stream ended partway through the payload.
                if (read <= 0) {
                    throw new IOException();
                }
                received.write(chunk, 0, read);
                i += read;
            }
            // The full payload is collected before codec.decode sees any of it.
            return ShuntProtocolConnection.this.codec.decode(received.toByteArray());
        }
    }

    /**
     * The CONNECTING state is set on the calling thread before the background connect starts;
     * Android requires AsyncTask.execute to be called on the main thread. Each call opens a new
     * socket and replaces the thread fields.
     */
    public final void connect() {
        this.connectionState.setValue(ConnectionState.CONNECTING);
        new ConnectTask().execute(new Void[0]);
    }

    /**
     * Does nothing for threads that were never created; the fields and the outgoing queue are left
     * as they are.
     */
    public final void disconnect() {
        if (this.readingThread != null) {
            this.readingThread.running = true;
            this.readingThread.interrupt();
        }
        if (this.writingThread != null) {
            this.writingThread.running = true;
            this.writingThread.interrupt();
        }
    }
}
