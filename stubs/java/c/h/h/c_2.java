package c.h.h;

import java.net.DatagramSocket;

/**
 * Stand-in for the obfuscator's helper that EnterpriseProfileManager hands its listening socket
 * to (not available outside the vendor's build). It does nothing with the socket.
 */
public class c_2 {
    public static void a(DatagramSocket socket) {
    }
}
