/*
 * Keeps one process-wide socket connection to the app's server, whose address comes from a DNS
 * lookup, with a constant IP as fallback. getInstance creates the single instance with
 * double-checked locking. getLocalSocketClient lazily builds the SocketClient: it resolves the
 * address, sets UTF-8, installs a heartbeat that answers the server's pings, and frames sent and
 * received packets with a trailing newline. connect re-runs the address setup if the client has no
 * remote IP, logs the IP, then connects. Send-end callbacks log packets that are not heartbeats,
 * and the receive callbacks are empty.
 */
package com.belnovio.smarthome.base.socket;

import android.text.TextUtils;
import android.util.Log;

import cn.talrarix.sourdough.etc.ALog;

import com.vilyever.socketclient.SocketClient;
import com.vilyever.socketclient.helper.SocketClientReceivingDelegate;
import com.vilyever.socketclient.helper.SocketClientSendingDelegate;
import com.vilyever.socketclient.helper.SocketHeartBeatHelper;
import com.vilyever.socketclient.helper.SocketPacket;
import com.vilyever.socketclient.helper.SocketPacketHelper;
import com.vilyever.socketclient.helper.SocketResponsePacket;
import com.vilyever.socketclient.util.CharsetUtil;
import com.belnovio.smarthome.app.App;
import com.belnovio.smarthome.base.ServerSetting;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class MySocketClient {

    private SocketClient localSocketClient;

    // 域名解析失败时使用的备用ip地址
    private static final String IP = "203.0.113.10";

    /**
     * Port kept as a string and passed through ServerSetting.socketPort when the address is set
     * up.
     */
    private static final String PORT = "2229";
    /**
     * Heartbeat payload. Incoming packets are compared with its bytes exactly, and the client
     * sends the same bytes back.
     */
    private static final String HEART = "{\"type\":\"ping\"}";

    /**
     * 结束符
     */
    private static final String TRAILER = "\n";
    /**
     * Newline trailer in byte form, handed to both the send and the receive side of the packet
     * helper.
     */
    private static final byte[] TRAILER_DATA = TRAILER.getBytes();

    /**
     * volatile so that the unsynchronized read in getInstance sees a fully constructed instance.
     */
    private volatile static MySocketClient self = null;

    private MySocketClient() {
    }

    public static MySocketClient getInstance() {
        // Outer check avoids the lock once the instance exists; the inner check stops two racing
        // threads from each creating one.
        if (self == null) {
            synchronized (MySocketClient.class) {
                if (self == null) {
                    self = new MySocketClient();
                }
            }
        }
        return self;
    }


    public void connect() {
        // getLocalSocketClient normally fills the address already, with either the resolved IP or
        // the fallback IP. This check re-runs the lookup only when the address object is missing
        // or its remote IP is null or empty.
        if (self.getLocalSocketClient().getAddress() == null || TextUtils.isEmpty(self.getLocalSocketClient().getAddress().getRemoteIP())) {
            __i__setupAddress(self.getLocalSocketClient());
        }
        Log.e("--connect-----", self.getLocalSocketClient().getAddress().getRemoteIP());

        // getLocalSocketClient creates and configures the client on first use, so the very first
        // connect also triggers the DNS lookup.
        self.getLocalSocketClient().connect();
    }

    public SocketClient getLocalSocketClient() {
        // The first call configures the client; later calls return the same object.
        if (localSocketClient == null) {
            localSocketClient = new SocketClient();
            __i__setupAddress(localSocketClient);
            __i__setupEncoding(localSocketClient);
            // The heartbeat is installed before the framing. Both read-to-trailer calls set
            // AutoReadToTrailer. The sender call adds the newline as the send trailer and the
            // receiver call adds it as the receive trailer, so packets in both directions are
            // framed by a newline.
            __i__setupVariableHeartBeat(localSocketClient);
            __i__setupReadToTrailerForSender(localSocketClient);
            __i__setupReadToTrailerForReceiver(localSocketClient);

            localSocketClient.registerSocketClientSendingDelegate(new SocketClientSendingDelegate() {
                @Override
                public void onSendPacketBegin(SocketClient client, SocketPacket packet) {

                }

                @Override
                public void onSendingPacketInProgress(SocketClient client, SocketPacket packet, float progress, int sendedLength) {

                }

                @Override
                public void onSendPacketEnd(SocketClient client, SocketPacket packet) {
                    // Heartbeat packets are skipped so the log shows application data. The
                    // client's hashCode is included to tell client objects apart in the log.
                    if (!packet.isHeartBeat()) {
                        ALog.i("onSend => SocketClient: onSendPacketEnd: " + client.hashCode() + "   " + ALog.replacePercent(new String(packet.getData())));
                    }
                }

                @Override
                public void onSendPacketCancel(SocketClient client, SocketPacket packet) {

                }
            });

            // All receive callbacks are empty; incoming data has to be handled by delegates
            // registered on the returned client.
            localSocketClient.registerSocketClientReceiveDelegate(new SocketClientReceivingDelegate() {
                @Override
                public void onReceivePacketBegin(SocketClient client, SocketResponsePacket packet) {

                }

                @Override
                public void onReceivingPacketInProgress(SocketClient client, SocketResponsePacket packet, float progress, int receivedLength) {

                }

                @Override
                public void onReceivePacketEnd(SocketClient client, SocketResponsePacket packet) {

                }

                @Override
                public void onReceivePacketCancel(SocketClient client, SocketResponsePacket packet) {

                }
            });
        }
        return localSocketClient;
    }

    /**
     * 通过域名获取ip地址
     */
    public String getUrlIp() {
        // Resolves the name from ServerSetting.host with InetAddress.getByName, which can block
        // while DNS answers. An UnknownHostException is printed and yields an empty string, which
        // __i__setupAddress takes as the signal to use the constant IP.
        String socketAddressUrl = ServerSetting.host("socket-server.example");
        String socketAddress = "";
        try {
            InetAddress inetAddress = InetAddress.getByName(socketAddressUrl);
            socketAddress = inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "";
        }
        Log.i("socketAddress--ip->", socketAddress);
        return socketAddress;

    }

    private void __i__setupAddress(SocketClient socketClient) {
        App.getInstance().isDebuggable();

        // The lookup runs each time the address is set up. An empty result selects the fallback
        // IP; otherwise the resolved address is used.
        String ip = getUrlIp();
        if (!TextUtils.isEmpty(ip)) {
            socketClient.getAddress().setRemoteIP(ip);
        } else {
            socketClient.getAddress().setRemoteIP(IP);
        }

        socketClient.getAddress().setRemotePort(ServerSetting.socketPort(PORT));
        // Connection timeout of 15 * 1000 ms, that is 15 seconds.
        socketClient.getAddress().setConnectionTimeout(15 * 1000);
    }

    private void __i__setupEncoding(SocketClient socketClient) {
        socketClient.setCharsetName("UTF-8");
    }

    /**
     * Fixed-heartbeat alternative: the UTF-8 ping serves as both the sent and the recognised
     * heartbeat, with a 10-second interval, but sending is switched off.
     */
    private void __i__setupConstantHeartBeat(SocketClient socketClient) {
        socketClient.getHeartBeatHelper().setDefaultSendData(CharsetUtil.stringToData(HEART, "UTF-8"));
        socketClient.getHeartBeatHelper().setDefaultReceiveData(CharsetUtil.stringToData(HEART, "UTF-8"));
        socketClient.getHeartBeatHelper().setHeartBeatInterval(10 * 1000);

        socketClient.getHeartBeatHelper().setSendHeartBeatEnabled(false);
    }

    /**
     * socketClient is final so the anonymous checker below can capture it and reply on the same
     * client.
     */
    private void __i__setupVariableHeartBeat(final SocketClient socketClient) {
        socketClient.getHeartBeatHelper().setSendDataBuilder(new SocketHeartBeatHelper.SendDataBuilder() {

            @Override
            public byte[] obtainSendHeartBeatData(SocketHeartBeatHelper helper) {
                return HEART.getBytes();
            }

        });

        // 收到服务器的心跳包时回应一个心跳包
        socketClient.getHeartBeatHelper().setReceiveHeartBeatPacketChecker(new SocketHeartBeatHelper.ReceiveHeartBeatPacketChecker() {

            @Override
            public boolean isReceiveHeartBeatPacket(SocketHeartBeatHelper helper, SocketResponsePacket responsePacket) {
                // A packet counts as a heartbeat only if its bytes equal the ping payload exactly.
                // In that case the client sends the same ping back and returns true, so the helper
                // treats the packet as a heartbeat. Any other packet returns false and is not
                // marked as one. Both sides of the comparison use HEART.getBytes() with the
                // platform default charset.
                if (Arrays.equals(responsePacket.getData(), HEART.getBytes())) {
                    socketClient.sendData(HEART.getBytes());
                    return true;
                }
                return false;
            }
        });

        // With interval 0 and sending disabled, the client sends no timed pings and only answers
        // the server's.
        socketClient.getHeartBeatHelper().setHeartBeatInterval(0); // disable interval send

        socketClient.getHeartBeatHelper().setSendHeartBeatEnabled(false);
    }

    private void __i__setupReadToTrailerForSender(SocketClient socketClient) {
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadToTrailer);
        // Appends the newline trailer to each sent packet, so outgoing data uses the same framing
        // as incoming data.
        socketClient.getSocketPacketHelper().setSendTrailerData(TRAILER_DATA);

        // Sending is split into 8-byte segments. The 30-second send timeout is set but not
        // enabled.
        socketClient.getSocketPacketHelper().setSendSegmentLength(8);
        socketClient.getSocketPacketHelper().setSendSegmentEnabled(true);

        socketClient.getSocketPacketHelper().setSendTimeout(30 * 1000);
        socketClient.getSocketPacketHelper().setSendTimeoutEnabled(false);
    }

    private void __i__setupReadToTrailerForReceiver(SocketClient socketClient) {
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadToTrailer);
        // Incoming data is cut into packets at each newline. The 120-second receive timeout is
        // configured but left disabled.
        socketClient.getSocketPacketHelper().setReceiveTrailerData(TRAILER_DATA);

        socketClient.getSocketPacketHelper().setReceiveTimeout(120 * 1000);
        socketClient.getSocketPacketHelper().setReceiveTimeoutEnabled(false);

    }

    /**
     * Alternative framing in which each packet is preceded by a 4-byte big-endian length.
     */
    private void __i__setupReadByLengthForSender(SocketClient socketClient) {
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadByLength);

        // send data
        socketClient.getSocketPacketHelper().setSendPacketLengthDataConvertor(new SocketPacketHelper.SendPacketLengthDataConvertor() {

            @Override
            public byte[] obtainSendPacketLengthDataForPacketLength(SocketPacketHelper helper, int packetLength) {
                // Most significant byte first: packetLength 70000 (0x00011170) becomes {0, 1, 17,
                // 112}.
                byte[] data = new byte[4];
                data[3] = (byte) (packetLength & 0xFF);
                data[2] = (byte) ((packetLength >> 8) & 0xFF);
                data[1] = (byte) ((packetLength >> 16) & 0xFF);
                data[0] = (byte) ((packetLength >> 24) & 0xFF);
                // Logs the four length bytes of every packet sent in this mode.
                ALog.i("data-==" + Arrays.toString(data));
                return data;
            }

        });

        socketClient.getSocketPacketHelper().setSendTimeout(30 * 1000);
        socketClient.getSocketPacketHelper().setSendTimeoutEnabled(true);
    }

    private void __i__setupReadByLengthForReceiver(SocketClient socketClient) {
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadByLength);

        // receive data

        socketClient.getSocketPacketHelper().setReceivePacketLengthDataLength(4);

        // After reading the 4-byte header whose size is set just above, the helper asks this
        // convertor for the body length.
        socketClient.getSocketPacketHelper().setReceivePacketDataLengthConvertor(new SocketPacketHelper.ReceivePacketDataLengthConvertor() {

            @Override
            public int obtainReceivePacketDataLength(SocketPacketHelper helper, byte[] receivePacketLengthData) {
                // Masks each byte to 0 to 255 and rebuilds the value: {0, 1, 17, 112} gives 112 +
                // (17 << 8) + (1 << 16) = 112 + 4352 + 65536 = 70000.
                return (receivePacketLengthData[3] & 0xFF) + ((receivePacketLengthData[2] & 0xFF) << 8) + ((receivePacketLengthData[1] & 0xFF) << 16) + ((receivePacketLengthData[0] & 0xFF) << 24);
            }

        });

        // In this mode the 120-second receive timeout is enabled.
        socketClient.getSocketPacketHelper().setReceiveTimeout(120 * 1000);
        socketClient.getSocketPacketHelper().setReceiveTimeoutEnabled(true);
    }

    /**
     * Manual mode sends data in 8-byte segments with a 30-second send timeout enabled; the read
     * strategy is left to the receiver counterpart.
     */
    private void __i__setupReadManuallyForSender(SocketClient socketClient) {
        socketClient.getSocketPacketHelper().setSendSegmentLength(8);
        socketClient.getSocketPacketHelper().setSendSegmentEnabled(true);

        socketClient.getSocketPacketHelper().setSendTimeout(30 * 1000);
        socketClient.getSocketPacketHelper().setSendTimeoutEnabled(true);
    }

    private void __i__setupReadManuallyForReceiver(SocketClient socketClient) {
        // Selects manual reading instead of trailer or length framing.
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.Manually);
    }
}
