// Stand-in for the AndroidSocketClient library (com.vilyever.socketclient), which no registry serves: written from this app's callers.
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

/** Send progress events; called on the main thread. */
public interface SocketClientSendingDelegate {
    void onSendPacketBegin(SocketClient client, SocketPacket packet);

    void onSendPacketCancel(SocketClient client, SocketPacket packet);

    void onSendingPacketInProgress(SocketClient client, SocketPacket packet, float progress, int sendedLength);

    void onSendPacketEnd(SocketClient client, SocketPacket packet);
}
