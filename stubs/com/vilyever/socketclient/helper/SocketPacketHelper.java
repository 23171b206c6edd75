// Stand-in for the AndroidSocketClient library (com.vilyever.socketclient), which no registry serves: written from this app's callers.
package com.vilyever.socketclient.helper;

/** Framing settings of a SocketClient. */
public class SocketPacketHelper {

    public enum ReadStrategy {
        /** Every chunk read from the socket is one packet. */
        Manually,
        /** Packets end with the receive trailer bytes (dropped from the packet). */
        AutoReadToTrailer,
        /** Packets start with a length header of receivePacketLengthDataLength bytes. */
        AutoReadByLength
    }

    public interface SendPacketLengthDataConvertor {
        byte[] obtainSendPacketLengthDataForPacketLength(SocketPacketHelper helper, int packetLength);
    }

    public interface ReceivePacketDataLengthConvertor {
        int obtainReceivePacketDataLength(SocketPacketHelper helper, byte[] packetLengthData);
    }

    private ReadStrategy readStrategy = ReadStrategy.Manually;
    private byte[] sendTrailerData;
    private byte[] receiveTrailerData;
    private int sendSegmentLength;
    private boolean sendSegmentEnabled;
    private long sendTimeout;
    private boolean sendTimeoutEnabled;
    private long receiveTimeout;
    private boolean receiveTimeoutEnabled;
    private SendPacketLengthDataConvertor sendPacketLengthDataConvertor;
    private int receivePacketLengthDataLength;
    private ReceivePacketDataLengthConvertor receivePacketDataLengthConvertor;

    public ReadStrategy getReadStrategy() {
        return readStrategy;
    }

    public void setReadStrategy(ReadStrategy readStrategy) {
        this.readStrategy = readStrategy;
    }

    public byte[] getSendTrailerData() {
        return sendTrailerData;
    }

    public void setSendTrailerData(byte[] sendTrailerData) {
        this.sendTrailerData = sendTrailerData;
    }

    public byte[] getReceiveTrailerData() {
        return receiveTrailerData;
    }

    public void setReceiveTrailerData(byte[] receiveTrailerData) {
        this.receiveTrailerData = receiveTrailerData;
    }

    public int getSendSegmentLength() {
        return sendSegmentLength;
    }

    public void setSendSegmentLength(int sendSegmentLength) {
        this.sendSegmentLength = sendSegmentLength;
    }

    public boolean isSendSegmentEnabled() {
        return sendSegmentEnabled;
    }

    public void setSendSegmentEnabled(boolean sendSegmentEnabled) {
        this.sendSegmentEnabled = sendSegmentEnabled;
    }

    public long getSendTimeout() {
        return sendTimeout;
    }

    public void setSendTimeout(long sendTimeout) {
        this.sendTimeout = sendTimeout;
    }

    public boolean isSendTimeoutEnabled() {
        return sendTimeoutEnabled;
    }

    public void setSendTimeoutEnabled(boolean sendTimeoutEnabled) {
        this.sendTimeoutEnabled = sendTimeoutEnabled;
    }

    public long getReceiveTimeout() {
        return receiveTimeout;
    }

    public void setReceiveTimeout(long receiveTimeout) {
        this.receiveTimeout = receiveTimeout;
    }

    public boolean isReceiveTimeoutEnabled() {
        return receiveTimeoutEnabled;
    }

    public void setReceiveTimeoutEnabled(boolean receiveTimeoutEnabled) {
        this.receiveTimeoutEnabled = receiveTimeoutEnabled;
    }

    public SendPacketLengthDataConvertor getSendPacketLengthDataConvertor() {
        return sendPacketLengthDataConvertor;
    }

    public void setSendPacketLengthDataConvertor(SendPacketLengthDataConvertor sendPacketLengthDataConvertor) {
        this.sendPacketLengthDataConvertor = sendPacketLengthDataConvertor;
    }

    public int getReceivePacketLengthDataLength() {
        return receivePacketLengthDataLength;
    }

    public void setReceivePacketLengthDataLength(int receivePacketLengthDataLength) {
        this.receivePacketLengthDataLength = receivePacketLengthDataLength;
    }

    public ReceivePacketDataLengthConvertor getReceivePacketDataLengthConvertor() {
        return receivePacketDataLengthConvertor;
    }

    public void setReceivePacketDataLengthConvertor(ReceivePacketDataLengthConvertor receivePacketDataLengthConvertor) {
        this.receivePacketDataLengthConvertor = receivePacketDataLengthConvertor;
    }
}
