/*
 * Checks that the licence date checks in the applet, the privileged action and the dialog all
 * report the same expiry message when the time comes from a network server. It also checks that
 * they report anything but "success" once no server answers. timeServer runs a small NTP responder
 * on loopback and points the ntp.server and ntp.port properties at it, which PublicServerTime
 * reads; closing its socket stops the responder.
 */
package ralremex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;
import org.apache.commons.net.ntp.TimeStamp;
import org.junit.jupiter.api.Test;

import emas.WebsignerApplet;
import ralremex.sign.Websigner;

/** The licence checks stay in force, against a time server on this machine. */
class LicenceTest {

    /** Answers NTP requests with this machine's time until the socket closes. */
    private static DatagramSocket timeServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back later for ntp.port.
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            try {
                while (true) {
                    // 48 bytes is the size of a basic NTP packet without extensions.
                    DatagramPacket packet = new DatagramPacket(new byte[48], 48);
                    socket.receive(packet);
                    NtpV3Impl request = new NtpV3Impl();
                    request.setDatagramPacket(packet);
                    NtpV3Impl reply = new NtpV3Impl();
                    reply.setMode(NtpV3Packet.MODE_SERVER);
                    reply.setVersion(3);
                    reply.setStratum(1);
                    // Copies the request's transmit time into the reply's originate field, so the
                    // client can match the reply to its request.
                    reply.setOriginateTimeStamp(request.getTransmitTimeStamp());
                    reply.setReceiveTimeStamp(TimeStamp.getCurrentTime());
                    // The client takes this transmit time as the current date.
                    reply.setTransmitTime(TimeStamp.getCurrentTime());
                    DatagramPacket answer = reply.getDatagramPacket();
                    answer.setSocketAddress(packet.getSocketAddress());
                    socket.send(answer);
                }
            } catch (IOException closed) {
            }
        });
        // A daemon thread cannot keep the JVM alive while blocked in receive; closing the socket
        // ends the loop through the IOException.
        thread.setDaemon(true);
        thread.start();
        // Set before any check, so each ServerDateCheck below asks this server.
        System.setProperty("ntp.server", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("ntp.port", String.valueOf(socket.getLocalPort()));
        return socket;
    }

    @Test
    void periodHasEndedByTheNetworkTimeAndNoTimeNeverPasses() throws Exception {
        WebsignerAppletpdf applet = new WebsignerAppletpdf();
        WebsignerPrivilegedAction action = new WebsignerPrivilegedAction(null, null);
        Websigner dialog = new Websigner(new WebsignerRequest("", "1", "", "sign"), new WebsignerResponse(null));
        String expired = "Your license expired on 10-10-2016";

        DatagramSocket server = timeServer();
        assertEquals(expired, applet.ServerDateCheck());
        assertEquals(expired, action.ServerDateCheck());
        assertEquals(expired, dialog.ServerDateCheck());
        // Computes the expected count the same way: whole days between the end and now, truncated
        // toward zero, so an end in the past gives a negative number.
        long end = new SimpleDateFormat("dd-MM-yyyy").parse("10-10-2016").getTime();
        String remaining = dialog.getRemainingdays();
        assertEquals((int) ((end - System.currentTimeMillis()) / (1000 * 60 * 60 * 24)) + " days left", remaining);
        // The leading '-' confirms that the count is negative, that is, the end date has passed.
        assertEquals('-', remaining.charAt(0));
        // After this, nothing answers, so each check must fail rather than treat a missing time as
        // success.
        server.close();

        assertNotEquals("success", applet.ServerDateCheck());
        assertNotEquals("success", action.ServerDateCheck());
        assertNotEquals("success", dialog.ServerDateCheck());
        // The checks that use the local clock also report false.
        assertFalse(applet.SimpleDateCheck());
        assertFalse(new WebsignerApplet().SimpleDateCheck());
    }
}
