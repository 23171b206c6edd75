// Stand-in for the AndroidSocketClient library (com.vilyever.socketclient), which no registry serves: written from this app's callers.
package com.vilyever.socketclient.helper;

/** A packet queued for sending: the payload (without trailer) and whether it is a heartbeat. */
public class SocketPacket {
    private final byte[] data;
    private final boolean heartBeat;

    public SocketPacket(byte[] data, boolean heartBeat) {
        this.data = data;
        this.heartBeat = heartBeat;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isHeartBeat() {
        return heartBeat;
    }
}
