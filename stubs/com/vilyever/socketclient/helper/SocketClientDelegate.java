// Stand-in for the AndroidSocketClient library (com.vilyever.socketclient), which no registry serves: written from this app's callers.
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

/** Connection events; called on the main thread. */
public interface SocketClientDelegate {
    void onConnected(SocketClient client);

    void onDisconnected(SocketClient client);

    void onResponse(SocketClient client, SocketResponsePacket responsePacket);
}
