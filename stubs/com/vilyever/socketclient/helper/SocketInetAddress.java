// Stand-in for the AndroidSocketClient library (com.vilyever.socketclient), which no registry serves: written from this app's callers.
package com.vilyever.socketclient.helper;

import java.util.regex.Pattern;

/** Remote end point of a SocketClient: dotted IPv4 address, port (as text) and connect timeout. */
public class SocketInetAddress {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private String remoteIP;
    private String remotePort;
    private int connectionTimeout = 15 * 1000;

    public String getRemoteIP() {
        return remoteIP;
    }

    public void setRemoteIP(String remoteIP) {
        this.remoteIP = remoteIP;
    }

    public String getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(String remotePort) {
        this.remotePort = remotePort;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    /** The port as a number, or -1 when it is missing or not a valid port. */
    public int getRemotePortIntegerValue() {
        if (remotePort == null) {
            return -1;
        }
        try {
            int port = Integer.parseInt(remotePort.trim());
            return port >= 0 && port <= 65535 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** True when the IP is a dotted IPv4 address and the port is valid. */
    public boolean isValid() {
        return remoteIP != null && IPV4.matcher(remoteIP).matches() && getRemotePortIntegerValue() >= 0;
    }

    @Override
    public String toString() {
        return remoteIP + ":" + remotePort;
    }
}
