/*
 * Keeps one process-wide socket connection to a gateway, set up for UTF-8 text packets that end in
 * a newline. getInstance lazily creates the single instance with double-checked locking on the
 * class. getLocalSocketClient lazily builds the SocketClient: it applies the address, the encoding
 * and newline framing, and it registers delegates. Of those delegates, only the send-end callback
 * does anything; it logs the text that was sent. connect goes through that getter, so the first
 * connect also performs the setup. The other private setup methods describe alternative heartbeat,
 * length-prefixed and manual-read configurations for the same client.
 */
package com.belnovio.smarthome.base.socket;

import cn.talrarix.sourdough.etc.ALog;

import com.belnovio.smarthome.base.ServerSetting;
import com.vilyever.socketclient.SocketClient;
import com.vilyever.socketclient.helper.SocketClientReceivingDelegate;
import com.vilyever.socketclient.helper.SocketClientSendingDelegate;
import com.vilyever.socketclient.helper.SocketHeartBeatHelper;
import com.vilyever.socketclient.helper.SocketPacket;
import com.vilyever.socketclient.helper.SocketPacketHelper;
import com.vilyever.socketclient.helper.SocketResponsePacket;
import com.vilyever.socketclient.util.CharsetUtil;

import java.util.Arrays;

public class GatewaySocketClient {
    /**
     * Default remote host; __i__setupAddress passes it through ServerSetting.host rather than
     * using it directly.
     */
    private static final String IP = "192.168.77.1";

    /**
     * Port kept as a string; ServerSetting.gatewayPort receives it when the address is set up.
     */
    private static final String PORT = "8888";
    /**
     * Heartbeat payload, a small JSON ping object. The heartbeat setups encode it as UTF-8 or as
     * platform-default bytes.
     */
    private static final String HEART = "{\"type\":\"ping\"}";

    /**
     * 结束符
     */
    private static final String TRAILER = "\n";
    /**
     * Byte form of the newline trailer, built once; the receiver setup hands it to the packet
     * helper so incoming data is cut into packets at each newline.
     */
    private static final byte[] TRAILER_DATA = TRAILER.getBytes();
    /**
     * Created lazily by getLocalSocketClient; stays null until the first call to it or to connect.
     */
    private SocketClient localSocketClient;

    /**
     * volatile so that a thread reading self outside the synchronized block sees a fully
     * constructed instance, which the double-checked locking in getInstance relies on.
     */
    private volatile static GatewaySocketClient self = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private GatewaySocketClient() {
    }

    public static GatewaySocketClient getInstance() {
        // The first check skips the class lock once the instance exists. The second check, inside
        // the lock, stops two threads that both saw null from creating two instances.
        if (self == null) {
            synchronized (GatewaySocketClient.class) {
                if (self == null) {
                    self = new GatewaySocketClient();
                }
            }
        }
        return self;
    }


    public void connect() {
        // Uses the static self, which is the same object as this because only getInstance
        // constructs the class. getLocalSocketClient builds and configures the client on the first
        // call, before connecting.
        self.getLocalSocketClient().connect();
    }

    public SocketClient getLocalSocketClient() {
        // The first call configures the client; later calls return the same object in whatever
        // state it is in.
        if (localSocketClient == null) {
            localSocketClient = new SocketClient();
            __i__setupAddress(localSocketClient);
            __i__setupEncoding(localSocketClient);
            // Both read-to-trailer setups set the read strategy to AutoReadToTrailer, so the order
            // leaves it unchanged. Only the receiver setup supplies the newline trailer.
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
                    // Logs the sent bytes, decoded with the platform charset and passed through
                    // ALog.replacePercent.
                    ALog.i("onSend => SocketClient: onSendPacketEnd: " + ALog.replacePercent(new String(packet.getData())));
                }

                @Override
                public void onSendPacketCancel(SocketClient client, SocketPacket packet) {

                }
            });

            // All receive callbacks are empty, so any handling of incoming packets has to come
            // from delegates registered elsewhere on the returned client.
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

    private void __i__setupAddress(SocketClient socketClient) {
        socketClient.getAddress().setRemoteIP(ServerSetting.host(IP));
        socketClient.getAddress().setRemotePort(ServerSetting.gatewayPort(PORT));
        // Connection timeout of 15 * 1000 ms, that is 15 seconds.
        socketClient.getAddress().setConnectionTimeout(15 * 1000);
    }

    private void __i__setupEncoding(SocketClient socketClient) {
        socketClient.setCharsetName("UTF-8");
    }

    /**
     * Fixed heartbeat: the same UTF-8 ping bytes serve as both the data sent and the data
     * recognised as an incoming heartbeat. The interval is set to 10 seconds, but sending is
     * switched off at the end.
     */
    private void __i__setupConstantHeartBeat(SocketClient socketClient) {
        socketClient.getHeartBeatHelper().setDefaultSendData(CharsetUtil.stringToData(HEART, "UTF-8"));
        socketClient.getHeartBeatHelper().setDefaultReceiveData(CharsetUtil.stringToData(HEART, "UTF-8"));
        socketClient.getHeartBeatHelper().setHeartBeatInterval(10 * 1000);

        socketClient.getHeartBeatHelper().setSendHeartBeatEnabled(false);
    }

    private void __i__setupVariableHeartBeat(SocketClient socketClient) {
        // The heartbeat payload is built on demand by this builder, using the platform default
        // charset.
        socketClient.getHeartBeatHelper().setSendDataBuilder(new SocketHeartBeatHelper.SendDataBuilder() {

            @Override
            public byte[] obtainSendHeartBeatData(SocketHeartBeatHelper helper) {
                return HEART.getBytes();
            }

        });

        socketClient.getHeartBeatHelper().setReceiveHeartBeatPacketChecker(new SocketHeartBeatHelper.ReceiveHeartBeatPacketChecker() {

            @Override
            public boolean isReceiveHeartBeatPacket(SocketHeartBeatHelper helper, SocketResponsePacket responsePacket) {
                // Rejects every packet, so with this setup no incoming packet is treated as a
                // heartbeat.
                return false;
            }
        });

        // An interval of 0 together with sending disabled means no pings go out on a timer.
        socketClient.getHeartBeatHelper().setHeartBeatInterval(0); // disable interval send

        socketClient.getHeartBeatHelper().setSendHeartBeatEnabled(false);
    }

    private void __i__setupReadToTrailerForSender(SocketClient socketClient) {
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadToTrailer);

        // A segment length of 8 bytes is stored but segmented sending is off. Likewise, the
        // 30-second send timeout is set but disabled.
        socketClient.getSocketPacketHelper().setSendSegmentLength(8);
        socketClient.getSocketPacketHelper().setSendSegmentEnabled(false);

        socketClient.getSocketPacketHelper().setSendTimeout(30 * 1000);
        socketClient.getSocketPacketHelper().setSendTimeoutEnabled(false);
    }

    private void __i__setupReadToTrailerForReceiver(SocketClient socketClient) {
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadToTrailer);
        // Incoming bytes are split into packets at each newline. The 120-second receive timeout is
        // configured but not enabled.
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
                // Splits the length into four bytes, most significant first: for packetLength 300
                // (0x0000012C) the result is {0, 0, 1, 44}.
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

        // Unlike the trailer setup, this one enables its 30-second send timeout.
        socketClient.getSocketPacketHelper().setSendTimeout(30 * 1000);
        socketClient.getSocketPacketHelper().setSendTimeoutEnabled(true);
    }

    private void __i__setupReadByLengthForReceiver(SocketClient socketClient) {
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadByLength);

        // receive data

        socketClient.getSocketPacketHelper().setReceivePacketLengthDataLength(4);

        // The receiver first reads the 4-byte header whose size is set just above, and this
        // convertor turns that header into the body length.
        socketClient.getSocketPacketHelper().setReceivePacketDataLengthConvertor(new SocketPacketHelper.ReceivePacketDataLengthConvertor() {

            @Override
            public int obtainReceivePacketDataLength(SocketPacketHelper helper, byte[] receivePacketLengthData) {
                // Reverses the sender's encoding, masking each byte with 0xFF so that negative
                // Java bytes count as 0 to 255. For example, {0, 0, 1, 44} gives 44 + (1 << 8) =
                // 300. If the first byte is 0x80 or more, the shift reaches the sign bit and the
                // sum is negative.
                return (receivePacketLengthData[3] & 0xFF) + ((receivePacketLengthData[2] & 0xFF) << 8) + ((receivePacketLengthData[1] & 0xFF) << 16) + ((receivePacketLengthData[0] & 0xFF) << 24);
            }

        });

        // Here the 120-second receive timeout is enabled.
        socketClient.getSocketPacketHelper().setReceiveTimeout(120 * 1000);
        socketClient.getSocketPacketHelper().setReceiveTimeoutEnabled(true);
    }

    /**
     * Manual mode sends data in 8-byte segments with a 30-second send timeout enabled. No read
     * strategy is set here; the receiver counterpart sets it.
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
