// Stand-in for the AndroidSocketClient library (com.vilyever.socketclient), which no registry serves: written from this app's callers.
package com.vilyever.socketclient.helper;

/** Heartbeat settings of a SocketClient. */
public class SocketHeartBeatHelper {

    public interface SendDataBuilder {
        byte[] obtainSendHeartBeatData(SocketHeartBeatHelper helper);
    }

    public interface ReceiveHeartBeatPacketChecker {
        boolean isReceiveHeartBeatPacket(SocketHeartBeatHelper helper, SocketResponsePacket packet);
    }

    private byte[] defaultSendData;
    private byte[] defaultReceiveData;
    private long heartBeatInterval;
    private boolean sendHeartBeatEnabled;
    private SendDataBuilder sendDataBuilder;
    private ReceiveHeartBeatPacketChecker receiveHeartBeatPacketChecker;

    public byte[] getDefaultSendData() {
        return defaultSendData;
    }

    public void setDefaultSendData(byte[] defaultSendData) {
        this.defaultSendData = defaultSendData;
    }

    public byte[] getDefaultReceiveData() {
        return defaultReceiveData;
    }

    public void setDefaultReceiveData(byte[] defaultReceiveData) {
        this.defaultReceiveData = defaultReceiveData;
    }

    public long getHeartBeatInterval() {
        return heartBeatInterval;
    }

    public void setHeartBeatInterval(long heartBeatInterval) {
        this.heartBeatInterval = heartBeatInterval;
    }

    public boolean isSendHeartBeatEnabled() {
        return sendHeartBeatEnabled;
    }

    public void setSendHeartBeatEnabled(boolean sendHeartBeatEnabled) {
        this.sendHeartBeatEnabled = sendHeartBeatEnabled;
    }

    public SendDataBuilder getSendDataBuilder() {
        return sendDataBuilder;
    }

    public void setSendDataBuilder(SendDataBuilder sendDataBuilder) {
        this.sendDataBuilder = sendDataBuilder;
    }

    public ReceiveHeartBeatPacketChecker getReceiveHeartBeatPacketChecker() {
        return receiveHeartBeatPacketChecker;
    }

    public void setReceiveHeartBeatPacketChecker(ReceiveHeartBeatPacketChecker receiveHeartBeatPacketChecker) {
        this.receiveHeartBeatPacketChecker = receiveHeartBeatPacketChecker;
    }

    /** The heartbeat bytes to send: the builder's result if a builder is set, else the default send data. */
    public byte[] getSendData() {
        return sendDataBuilder != null ? sendDataBuilder.obtainSendHeartBeatData(this) : defaultSendData;
    }
}
