// Stand-in for the AndroidSocketClient library (com.vilyever.socketclient), which no registry serves: written from this app's callers.
package com.vilyever.socketclient;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vilyever.socketclient.helper.SocketClientDelegate;
import com.vilyever.socketclient.helper.SocketClientReceivingDelegate;
import com.vilyever.socketclient.helper.SocketClientSendingDelegate;
import com.vilyever.socketclient.helper.SocketHeartBeatHelper;
import com.vilyever.socketclient.helper.SocketInetAddress;
import com.vilyever.socketclient.helper.SocketPacket;
import com.vilyever.socketclient.helper.SocketPacketHelper;
import com.vilyever.socketclient.helper.SocketResponsePacket;
import com.vilyever.socketclient.util.CharsetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TCP client. connect() opens a java.net.Socket on a background thread; a send thread writes queued
 * packets (payload + send trailer, optionally in segments) and a receive thread cuts the input into
 * packets. Delegates are called on the main thread.
 *
 * Heartbeats: a received packet is a heartbeat when the ReceiveHeartBeatPacketChecker accepts it, or
 * (when no checker accepts it) when its bytes equal the default receive data. It is still handed to
 * onResponse, with isHeartBeat() true. When the checker accepted it, replying is left to the checker
 * (this app's checkers send the echo themselves, so the server gets exactly one reply); when it was
 * recognised by the default receive data, the client replies with the heartbeat send data
 * (SendDataBuilder or default send data) plus the send trailer.
 */
public class SocketClient {
    private static final String TAG = "SocketClient";

    private enum State { Disconnected, Connecting, Connected }

    private final SocketInetAddress address = new SocketInetAddress();
    private final SocketHeartBeatHelper heartBeatHelper = new SocketHeartBeatHelper();
    private final SocketPacketHelper socketPacketHelper = new SocketPacketHelper();
    private volatile String charsetName = "UTF-8";

    private final List<SocketClientDelegate> delegates = new CopyOnWriteArrayList<>();
    private final List<SocketClientSendingDelegate> sendingDelegates = new CopyOnWriteArrayList<>();
    private final List<SocketClientReceivingDelegate> receivingDelegates = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile State state = State.Disconnected;
    private Session session;

    public SocketInetAddress getAddress() {
        return address;
    }

    public void setCharsetName(String charsetName) {
        this.charsetName = charsetName;
    }

    public String getCharsetName() {
        return charsetName;
    }

    public SocketHeartBeatHelper getHeartBeatHelper() {
        return heartBeatHelper;
    }

    public SocketPacketHelper getSocketPacketHelper() {
        return socketPacketHelper;
    }

    public boolean isConnected() {
        return state == State.Connected;
    }

    public boolean isConnecting() {
        return state == State.Connecting;
    }

    public boolean isDisconnected() {
        return state == State.Disconnected;
    }

    // ---------------------------------------------------------------- delegates

    public SocketClient registerSocketClientDelegate(SocketClientDelegate delegate) {
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
        return this;
    }

    public SocketClient removeSocketClientDelegate(SocketClientDelegate delegate) {
        delegates.remove(delegate);
        return this;
    }

    public SocketClient registerSocketClientSendingDelegate(SocketClientSendingDelegate delegate) {
        if (delegate != null && !sendingDelegates.contains(delegate)) {
            sendingDelegates.add(delegate);
        }
        return this;
    }

    public SocketClient removeSocketClientSendingDelegate(SocketClientSendingDelegate delegate) {
        sendingDelegates.remove(delegate);
        return this;
    }

    public SocketClient registerSocketClientReceiveDelegate(SocketClientReceivingDelegate delegate) {
        if (delegate != null && !receivingDelegates.contains(delegate)) {
            receivingDelegates.add(delegate);
        }
        return this;
    }

    public SocketClient removeSocketClientReceiveDelegate(SocketClientReceivingDelegate delegate) {
        receivingDelegates.remove(delegate);
        return this;
    }

    // ---------------------------------------------------------------- connect / disconnect

    /** Starts connecting to the address; does nothing when already connected or connecting. */
    public synchronized void connect() {
        if (state != State.Disconnected) {
            return;
        }
        if (!address.isValid()) {
            Log.e(TAG, "connect: invalid address " + address + " (remote IP must be dotted IPv4)");
            return;
        }
        state = State.Connecting;
        final Session s = new Session(address.getRemoteIP(), address.getRemotePortIntegerValue(),
                address.getConnectionTimeout());
        session = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                s.open();
            }
        }, "SocketClient-connect").start();
    }

    /** Closes the connection (or the pending connection attempt); onDisconnected fires once. */
    public void disconnect() {
        Session s;
        synchronized (this) {
            s = session;
        }
        if (s != null) {
            s.close();
        }
    }

    // ---------------------------------------------------------------- sending

    /** Queues the bytes (the send trailer is appended when written); null when not connected. */
    public SocketPacket sendData(byte[] data) {
        if (data == null) {
            return null;
        }
        return enqueue(new SocketPacket(data, false));
    }

    /** Queues the string encoded with the client's charset; null when not connected. */
    public SocketPacket sendString(String message) {
        return sendData(CharsetUtil.stringToData(message, charsetName));
    }

    private SocketPacket enqueue(SocketPacket packet) {
        Session s;
        synchronized (this) {
            s = session;
        }
        if (s == null || state != State.Connected || s.closed.get()) {
            return null;
        }
        s.queue.offer(packet);
        return packet;
    }

    // ---------------------------------------------------------------- main-thread callbacks

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private void fireConnected() {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientDelegate d : delegates) {
                    d.onConnected(SocketClient.this);
                }
            }
        });
    }

    private void fireDisconnected() {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientDelegate d : delegates) {
                    d.onDisconnected(SocketClient.this);
                }
            }
        });
    }

    private void fireResponse(final SocketResponsePacket packet) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientReceivingDelegate d : receivingDelegates) {
                    d.onReceivePacketBegin(SocketClient.this, packet);
                }
                for (SocketClientReceivingDelegate d : receivingDelegates) {
                    d.onReceivePacketEnd(SocketClient.this, packet);
                }
                for (SocketClientDelegate d : delegates) {
                    d.onResponse(SocketClient.this, packet);
                }
            }
        });
    }

    private void fireSendBegin(final SocketPacket packet) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientSendingDelegate d : sendingDelegates) {
                    d.onSendPacketBegin(SocketClient.this, packet);
                }
            }
        });
    }

    private void fireSendProgress(final SocketPacket packet, final float progress, final int sent) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientSendingDelegate d : sendingDelegates) {
                    d.onSendingPacketInProgress(SocketClient.this, packet, progress, sent);
                }
            }
        });
    }

    private void fireSendEnd(final SocketPacket packet) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientSendingDelegate d : sendingDelegates) {
                    d.onSendPacketEnd(SocketClient.this, packet);
                }
            }
        });
    }

    private void fireSendCancel(final SocketPacket packet) {
        post(new Runnable() {
            @Override
            public void run() {
                for (SocketClientSendingDelegate d : sendingDelegates) {
                    d.onSendPacketCancel(SocketClient.this, packet);
                }
            }
        });
    }

    // ---------------------------------------------------------------- received packets

    private void onPacketReceived(byte[] data) {
        SocketResponsePacket packet = new SocketResponsePacket(data, CharsetUtil.dataToString(data, charsetName));
        SocketHeartBeatHelper.ReceiveHeartBeatPacketChecker checker = heartBeatHelper.getReceiveHeartBeatPacketChecker();
        if (checker != null && checker.isReceiveHeartBeatPacket(heartBeatHelper, packet)) {
            packet.setHeartBeat(true);
        } else if (heartBeatHelper.getDefaultReceiveData() != null
                && Arrays.equals(data, heartBeatHelper.getDefaultReceiveData())) {
            packet.setHeartBeat(true);
            byte[] reply = heartBeatHelper.getSendData();
            if (reply != null) {
                enqueue(new SocketPacket(reply, true));
            }
        }
        fireResponse(packet);
    }

    /** One connection: its socket, send queue and threads. Closing it is idempotent. */
    private final class Session {
        final String ip;
        final int port;
        final int timeout;
        final LinkedBlockingQueue<SocketPacket> queue = new LinkedBlockingQueue<>();
        final AtomicBoolean closed = new AtomicBoolean(false);
        volatile Socket socket;
        volatile Thread sendThread;
        volatile Thread receiveThread;

        Session(String ip, int port, int timeout) {
            this.ip = ip;
            this.port = port;
            this.timeout = timeout;
        }

        void open() {
            Socket sock = new Socket();
            socket = sock;
            try {
                if (socketPacketHelper.isReceiveTimeoutEnabled() && socketPacketHelper.getReceiveTimeout() > 0) {
                    sock.setSoTimeout((int) Math.min(Integer.MAX_VALUE, socketPacketHelper.getReceiveTimeout()));
                }
                sock.connect(new InetSocketAddress(ip, port), Math.max(0, timeout));
            } catch (IOException e) {
                Log.w(TAG, "connect to " + ip + ":" + port + " failed: " + e);
                close();
                return;
            }
            synchronized (SocketClient.this) {
                if (closed.get()) {
                    return;
                }
                state = State.Connected;
            }
            fireConnected();
            sendThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendLoop();
                }
            }, "SocketClient-send");
            receiveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    receiveLoop();
                }
            }, "SocketClient-receive");
            sendThread.start();
            receiveThread.start();
        }

        void close() {
            if (!closed.compareAndSet(false, true)) {
                return;
            }
            synchronized (SocketClient.this) {
                if (session == this) {
                    state = State.Disconnected;
                }
            }
            Socket sock = socket;
            if (sock != null) {
                try {
                    sock.close();
                } catch (IOException ignored) {
                }
            }
            Thread t = sendThread;
            if (t != null) {
                t.interrupt();
            }
            SocketPacket left;
            while ((left = queue.poll()) != null) {
                fireSendCancel(left);
            }
            fireDisconnected();
        }

        private void sendLoop() {
            long lastSend = System.currentTimeMillis();
            try {
                OutputStream out = socket.getOutputStream();
                while (!closed.get()) {
                    long interval = heartBeatHelper.getHeartBeatInterval();
                    boolean heartBeats = heartBeatHelper.isSendHeartBeatEnabled() && interval > 0;
                    SocketPacket packet = heartBeats
                            ? queue.poll(Math.max(1, interval - (System.currentTimeMillis() - lastSend)), TimeUnit.MILLISECONDS)
                            : queue.take();
                    if (packet == null) {
                        byte[] hb = heartBeatHelper.getSendData();
                        if (hb == null) {
                            lastSend = System.currentTimeMillis();
                            continue;
                        }
                        packet = new SocketPacket(hb, true);
                    }
                    write(out, packet);
                    lastSend = System.currentTimeMillis();
                }
            } catch (InterruptedException ignored) {
                // closed
            } catch (IOException e) {
                Log.w(TAG, "send failed: " + e);
                close();
            }
        }

        private void write(OutputStream out, SocketPacket packet) throws IOException {
            fireSendBegin(packet);
            byte[] data = packet.getData();
            byte[] head = new byte[0];
            byte[] tail = new byte[0];
            if (socketPacketHelper.getReadStrategy() == SocketPacketHelper.ReadStrategy.AutoReadByLength
                    && socketPacketHelper.getSendPacketLengthDataConvertor() != null) {
                byte[] h = socketPacketHelper.getSendPacketLengthDataConvertor()
                        .obtainSendPacketLengthDataForPacketLength(socketPacketHelper, data.length);
                if (h != null) {
                    head = h;
                }
            } else if (socketPacketHelper.getSendTrailerData() != null) {
                tail = socketPacketHelper.getSendTrailerData();
            }
            byte[] all = new byte[head.length + data.length + tail.length];
            System.arraycopy(head, 0, all, 0, head.length);
            System.arraycopy(data, 0, all, head.length, data.length);
            System.arraycopy(tail, 0, all, head.length + data.length, tail.length);

            int segment = socketPacketHelper.isSendSegmentEnabled() && socketPacketHelper.getSendSegmentLength() > 0
                    ? socketPacketHelper.getSendSegmentLength() : Math.max(1, all.length);
            int sent = 0;
            while (sent < all.length) {
                int n = Math.min(segment, all.length - sent);
                out.write(all, sent, n);
                out.flush();
                sent += n;
                fireSendProgress(packet, sent / (float) all.length, sent);
            }
            if (all.length == 0) {
                out.flush();
            }
            fireSendEnd(packet);
        }

        private void receiveLoop() {
            try {
                InputStream in = socket.getInputStream();
                SocketPacketHelper.ReadStrategy strategy = socketPacketHelper.getReadStrategy();
                if (strategy == SocketPacketHelper.ReadStrategy.AutoReadByLength
                        && socketPacketHelper.getReceivePacketDataLengthConvertor() != null
                        && socketPacketHelper.getReceivePacketLengthDataLength() > 0) {
                    readByLength(in);
                } else if (strategy == SocketPacketHelper.ReadStrategy.AutoReadToTrailer
                        && socketPacketHelper.getReceiveTrailerData() != null
                        && socketPacketHelper.getReceiveTrailerData().length > 0) {
                    readToTrailer(in, socketPacketHelper.getReceiveTrailerData());
                } else {
                    readChunks(in);
                }
            } catch (SocketTimeoutException e) {
                Log.w(TAG, "receive timeout");
            } catch (IOException e) {
                if (!closed.get()) {
                    Log.w(TAG, "receive failed: " + e);
                }
            }
            close();
        }

        private void readToTrailer(InputStream in, byte[] trailer) throws IOException {
            byte[] acc = new byte[1024];
            int len = 0;
            byte[] buf = new byte[4096];
            int n;
            while (!closed.get() && (n = in.read(buf)) != -1) {
                for (int i = 0; i < n; i++) {
                    if (len == acc.length) {
                        acc = Arrays.copyOf(acc, acc.length * 2);
                    }
                    acc[len++] = buf[i];
                    if (len >= trailer.length && endsWith(acc, len, trailer)) {
                        onPacketReceived(Arrays.copyOf(acc, len - trailer.length));
                        len = 0;
                    }
                }
            }
        }

        private boolean endsWith(byte[] acc, int len, byte[] trailer) {
            for (int i = 0; i < trailer.length; i++) {
                if (acc[len - trailer.length + i] != trailer[i]) {
                    return false;
                }
            }
            return true;
        }

        private void readByLength(InputStream in) throws IOException {
            byte[] head = new byte[socketPacketHelper.getReceivePacketLengthDataLength()];
            while (!closed.get()) {
                if (!readFully(in, head)) {
                    return;
                }
                int length = socketPacketHelper.getReceivePacketDataLengthConvertor()
                        .obtainReceivePacketDataLength(socketPacketHelper, head.clone());
                byte[] body = new byte[Math.max(0, length)];
                if (!readFully(in, body)) {
                    return;
                }
                onPacketReceived(body);
            }
        }

        private boolean readFully(InputStream in, byte[] target) throws IOException {
            int off = 0;
            while (off < target.length) {
                int n = in.read(target, off, target.length - off);
                if (n == -1) {
                    return false;
                }
                off += n;
            }
            return true;
        }

        private void readChunks(InputStream in) throws IOException {
            byte[] buf = new byte[4096];
            int n;
            while (!closed.get() && (n = in.read(buf)) != -1) {
                if (n > 0) {
                    onPacketReceived(Arrays.copyOf(buf, n));
                }
            }
        }
    }
}
