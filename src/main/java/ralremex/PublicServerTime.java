package ralremex;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;

/**
 * The current time from a network time server. The server is the system property ntp.server
 * (default pool.ntp.org) and its port ntp.port (default 123).
 */
public class PublicServerTime {

	public static Date getNTPDate() throws IOException {
		NTPUDPClient client = new NTPUDPClient();
		// Five seconds per request, so a server that does not answer ends in an IOException
		// instead of waiting forever.
		client.setDefaultTimeout(5000);
		try {
			InetAddress server = InetAddress.getByName(System.getProperty("ntp.server", "pool.ntp.org"));
			return client.getTime(server, Integer.getInteger("ntp.port", 123)).getMessage().getTransmitTimeStamp().getDate();
		} finally {
			client.close();
		}
	}
}
