// Stand-in for the AndroidSocketClient library (com.vilyever.socketclient), which no registry serves: written from this app's callers.
package com.vilyever.socketclient.helper;

/** A received packet: the payload (trailer removed), its text in the client's charset, and the heartbeat mark. */
public class SocketResponsePacket {
    private final byte[] data;
    private final String message;
    private boolean heartBeat;

    public SocketResponsePacket(byte[] data, String message) {
        this.data = data;
        this.message = message;
    }

    public byte[] getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isHeartBeat() {
        return heartBeat;
    }

    public void setHeartBeat(boolean heartBeat) {
        this.heartBeat = heartBeat;
    }
}
