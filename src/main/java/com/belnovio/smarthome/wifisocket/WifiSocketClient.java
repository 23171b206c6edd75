/*
 * Keeps one process-wide socket client that talks to the Wi-Fi server over a newline-framed text
 * protocol. getInstance hands out the single instance, getLocalSocketClient lazily builds and
 * configures the underlying SocketClient on first use, and connect opens the connection, redoing
 * address setup first if no remote IP is set. Address setup tries a DNS lookup of the server host
 * and falls back to a fixed IP. Other setup methods configure length-prefixed or manual reads and
 * a fixed heartbeat, but getLocalSocketClient applies only the trailer framing and the variable
 * heartbeat.
 */
package com.belnovio.smarthome.wifisocket;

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

public class WifiSocketClient {

    /**
     * Volatile so that a thread reading a non-null value in getInstance's unlocked first check
     * also sees a fully constructed object.
     */
    private static volatile WifiSocketClient self;
    /**
     * Created and configured on the first getLocalSocketClient call and reused afterwards; connect
     * reaches it only through that getter, so it does not see null there.
     */
    private SocketClient localSocketClient;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static WifiSocketClient getInstance() {
        if (self == null) {
            synchronized (WifiSocketClient.class) {
                if (self == null) {
                    self = new WifiSocketClient();
                }
            }
        }
        return self;
    }

    /**
     * Fallback server address used when the host lookup in getUrlIp fails; PORT is passed as a
     * string to ServerSetting.socketPort in both branches of address setup.
     */
    private static final String IP = "203.0.113.10";
    private static final String PORT = "2229";
    /**
     * A single newline byte ends packets in both directions under the AutoReadToTrailer strategy,
     * so a payload containing a newline would be read as two packets.
     */
    private static final byte[] TRAILER_DATA = "\n".getBytes();
    private static final String TRAILER = "\n";
    /**
     * JSON text used as the heartbeat; the receive checker compares incoming packets with its
     * bytes exactly, so a heartbeat must match it byte for byte to be recognised.
     */
    private static final String HEART = "{\"type_wifi\":\"ping_wifi\"}";

    private WifiSocketClient() {
    }

    /**
     * If the client has no address or an empty remote IP, address setup runs again, including the
     * DNS lookup, before the IP is logged and the connection is opened.
     */
    public void connect() {
        if (self.getLocalSocketClient().getAddress() == null || TextUtils.isEmpty(self.getLocalSocketClient().getAddress().getRemoteIP())) {
            __i__setupAddress(self.getLocalSocketClient());
        }
        Log.e("--connect-----", self.getLocalSocketClient().getAddress().getRemoteIP());
        self.getLocalSocketClient().connect();
    }

    /**
     * On first call creates the client and applies address, UTF-8 encoding, heartbeat, sender
     * framing and receiver framing in that order, then registers the delegates; later calls return
     * the same object without reconfiguring it. Both framing setups set the same read strategy, so
     * their order does not change it.
     */
    public SocketClient getLocalSocketClient() {
        if (localSocketClient == null) {
            localSocketClient = new SocketClient();

            __i__setupAddress(localSocketClient);

            __i__setupEncoding(localSocketClient);

            __i__setupVariableHeartBeat(localSocketClient);

            __i__setupReadToTrailerForSender(localSocketClient);

            __i__setupReadToTrailerForReceiver(localSocketClient);

            // The sending delegate only logs finished packets; begin, progress and cancel
            // callbacks do nothing.
            localSocketClient.registerSocketClientSendingDelegate(new SocketClientSendingDelegate() {
                @Override
                public void onSendPacketBegin(SocketClient client, SocketPacket socketPacket) {
                }

                @Override
                public void onSendingPacketInProgress(SocketClient client, SocketPacket socketPacket, float progress, int sendedLength) {
                }

                @Override
                public void onSendPacketEnd(SocketClient client, SocketPacket socketPacket) {
                    // Heartbeat packets are skipped so the log shows only real payloads; the bytes
                    // are decoded with the platform charset for logging.
                    if (!socketPacket.isHeartBeat())
                        ALog.i("onSend => SocketClient: wifi: " + client.hashCode() + "   " + ALog.replacePercent(new String(socketPacket.getData())));
                }

                @Override
                public void onSendPacketCancel(SocketClient client, SocketPacket socketPacket) {
                }
            });
            // All receiving callbacks are empty here, so within this class only the heartbeat
            // checker reacts to incoming packets.
            localSocketClient.registerSocketClientReceiveDelegate(new SocketClientReceivingDelegate() {
                @Override
                public void onReceivePacketBegin(SocketClient client, SocketResponsePacket socketPacket) {
                }

                @Override
                public void onReceivingPacketInProgress(SocketClient client, SocketResponsePacket socketPacket, float progress, int receivedLength) {
                }

                @Override
                public void onReceivePacketEnd(SocketClient client, SocketResponsePacket socketPacket) {
                }

                @Override
                public void onReceivePacketCancel(SocketClient client, SocketResponsePacket socketPacket) {
                }
            });
        }
        return localSocketClient;
    }


    /**
     * Resolves the host returned by ServerSetting.host through a blocking DNS lookup and returns
     * its textual address, or an empty string when the name cannot be resolved, which address
     * setup treats as the signal to use the fixed IP.
     */
    public String getUrlIp() {
        InetAddress inetAddress;
        try {
            inetAddress = InetAddress.getByName(ServerSetting.host("wifi.smarthome.example"));
            return inetAddress.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void __i__setupAddress(SocketClient socketClient) {
        App.getInstance().isDebuggable();

        // resolve the server host; fall back to the fixed IP if resolution fails
        String urlIp = getUrlIp();
        // The two branches differ only in the remote IP; the port and the 15 000 ms connection
        // timeout are the same.
        if (!TextUtils.isEmpty(urlIp)) {
            socketClient.getAddress().setRemoteIP(urlIp);
            socketClient.getAddress().setRemotePort(ServerSetting.socketPort(PORT));
            socketClient.getAddress().setConnectionTimeout(15 * 1000);
        } else {
            socketClient.getAddress().setRemoteIP(IP);
            socketClient.getAddress().setRemotePort(ServerSetting.socketPort(PORT));
            socketClient.getAddress().setConnectionTimeout(15 * 1000);
        }
    }

    private void __i__setupEncoding(SocketClient socketClient) {
        // you can set charset name, which will apply in String-data conversion
        socketClient.setCharsetName("UTF-8");
    }

    /**
     * Alternative heartbeat with fixed send and expected receive data and a 10 000 ms interval,
     * with sending left disabled.
     */
    private void __i__setupConstantHeartBeat(SocketClient socketClient) {
        socketClient.getHeartBeatHelper().setDefaultSendData(CharsetUtil.stringToData(HEART, "UTF-8"));
        socketClient.getHeartBeatHelper().setDefaultReceiveData(CharsetUtil.stringToData(HEART, "UTF-8"));

        // heartbeat interval in millisecond
        socketClient.getHeartBeatHelper().setHeartBeatInterval(10 * 1000);

        socketClient.getHeartBeatHelper().setSendHeartBeatEnabled(false);
    }

    private void __i__setupVariableHeartBeat(final SocketClient socketClient) {
        // SendDataBuilder can create send data variably, executed in sending action
        socketClient.getHeartBeatHelper().setSendDataBuilder(new SocketHeartBeatHelper.SendDataBuilder() {
            @Override
            public byte[] obtainSendHeartBeatData(SocketHeartBeatHelper helper) {
                return HEART.getBytes();
            }
        });
        // ReceiveHeartBeatPacketChecker checks whether you received a heart beat packet
        socketClient.getHeartBeatHelper().setReceiveHeartBeatPacketChecker(new SocketHeartBeatHelper.ReceiveHeartBeatPacketChecker() {
            @Override
            public boolean isReceiveHeartBeatPacket(SocketHeartBeatHelper helper, SocketResponsePacket response) {
                // answer a received heartbeat with the same heartbeat
                if (Arrays.equals(response.getData(), HEART.getBytes())) {
                    socketClient.sendData(HEART.getBytes());
                    // Returning true tells the heartbeat helper this packet was a heartbeat rather
                    // than data; any other packet returns false.
                    return true;
                }
                return false;
            }
        });
        // heartbeat interval in millisecond
        socketClient.getHeartBeatHelper().setHeartBeatInterval(0);

        // With interval 0 and sending disabled the client never starts heartbeats itself; it only
        // answers those the server sends, through the checker above.
        socketClient.getHeartBeatHelper().setSendHeartBeatEnabled(false);

    }

    /**
     * Sender side of newline framing: each outgoing packet gets TRAILER_DATA appended.
     */
    private void __i__setupReadToTrailerForSender(SocketClient socketClient) {
        // you can set packet auto read strategy
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadToTrailer);
        // set trailer data for sender
        socketClient.getSocketPacketHelper().setSendTrailerData(TRAILER_DATA);

        // segment send enabled send segmented data
        socketClient.getSocketPacketHelper().setSendSegmentLength(8);
        // Packets are written in 8-byte segments, for example a 20-byte packet goes out as 8, 8
        // and 4 bytes.
        socketClient.getSocketPacketHelper().setSendSegmentEnabled(true);

        socketClient.getSocketPacketHelper().setSendTimeout(30 * 1000);
        // The 30 000 ms send timeout is stored but not enforced while disabled.
        socketClient.getSocketPacketHelper().setSendTimeoutEnabled(false);
    }

    private void __i__setupReadToTrailerForReceiver(SocketClient socketClient) {
        // you can set packet auto read strategy
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadToTrailer);
        // set trailer data for receiver
        socketClient.getSocketPacketHelper().setReceiveTrailerData(TRAILER_DATA);

        socketClient.getSocketPacketHelper().setReceiveTimeout(2 * 60 * 1000);
        // The 120 000 ms receive timeout is likewise disabled, so a quiet connection is not closed
        // for lack of incoming data.
        socketClient.getSocketPacketHelper().setReceiveTimeoutEnabled(false);
    }

    /**
     * Length-prefixed alternative: each packet is preceded by a 4-byte big-endian length built by
     * the convertor below, with a 30 000 ms send timeout enforced.
     */
    private void __i__setupReadByLengthForSender(SocketClient socketClient) {
        // you can set packet auto read strategy
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadByLength);
        socketClient.getSocketPacketHelper().setSendPacketLengthDataConvertor(new SocketPacketHelper.SendPacketLengthDataConvertor() {
            @Override
            public byte[] obtainSendPacketLengthDataForPacketLength(SocketPacketHelper helper, int packetLength) {
                // build send data packet-length
                byte[] data = new byte[4];

                // big-endian order
                data[3] = (byte) (packetLength & 0xFF);
                // Example: packetLength 300 (0x0000012C) gives data {0, 0, 1, 44}.
                data[2] = (byte) ((packetLength >> 8) & 0xFF);
                data[1] = (byte) ((packetLength >> 16) & 0xFF);
                data[0] = (byte) ((packetLength >> 24) & 0xFF);
                ALog.i("data-==" + Arrays.toString(data));
                return data;
            }
        });
        socketClient.getSocketPacketHelper().setSendTimeout(30 * 1000);
        socketClient.getSocketPacketHelper().setSendTimeoutEnabled(true);
    }

    /**
     * Receiving counterpart: reads a 4-byte length header, rebuilds the int big-endian and
     * enforces a 120 000 ms receive timeout.
     */
    private void __i__setupReadByLengthForReceiver(SocketClient socketClient) {
        // you can set packet auto read strategy
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadByLength);
        // packet-length data length defined for receiver
        socketClient.getSocketPacketHelper().setReceivePacketLengthDataLength(4);
        // Example: {0, 0, 1, 44} gives 44 + (1 << 8) = 300; masking each byte with 0xFF keeps
        // bytes above 127 from being sign-extended into negative values.
        socketClient.getSocketPacketHelper().setReceivePacketDataLengthConvertor(new SocketPacketHelper.ReceivePacketDataLengthConvertor() {
            @Override
            public int obtainReceivePacketDataLength(SocketPacketHelper helper, byte[] lengthData) {
                // big-endian order
                return (lengthData[3] & 0xFF)
                        + ((lengthData[2] & 0xFF) << 8)
                        + ((lengthData[1] & 0xFF) << 16)
                        + ((lengthData[0] & 0xFF) << 24);
            }
        });

        socketClient.getSocketPacketHelper().setReceiveTimeout(2 * 60 * 1000);
        socketClient.getSocketPacketHelper().setReceiveTimeoutEnabled(true);
    }

    /**
     * Manual-read sender keeps 8-byte segmenting and an enforced 30 000 ms send timeout, and sets
     * no trailer or length header itself.
     */
    private void __i__setupReadManuallyForSender(SocketClient socketClient) {
        // segment send enabled send segmented data
        socketClient.getSocketPacketHelper().setSendSegmentLength(8);
        socketClient.getSocketPacketHelper().setSendSegmentEnabled(true);

        socketClient.getSocketPacketHelper().setSendTimeout(30 * 1000);
        socketClient.getSocketPacketHelper().setSendTimeoutEnabled(true);
    }

    /**
     * Switches reading to the Manually strategy in place of automatic trailer or length reads.
     */
    private void __i__setupReadManuallyForReceiver(SocketClient socketClient) {
        // you can set packet auto read strategy
        socketClient.getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.Manually);
    }
}
