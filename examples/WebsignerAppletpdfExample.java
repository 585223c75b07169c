import java.awt.EventQueue;
import java.awt.Font;
import java.nio.channels.ServerSocketChannel;

import javax.swing.JLabel;

import ralremex.WebsignerAppletpdf;

/**
 * Does the browser plug-in's part for the PDF applet: creates it, calls init() and open() with
 * the eleven values of the command line, then prints every getter.
 */
public class WebsignerAppletpdfExample {

    /**
     * Needs eleven arguments in open()'s order; fewer throw ArrayIndexOutOfBoundsException. The
     * seventh is true only for "true" in any case.
     */
    public static void main(String[] args) throws Exception {
        // A Mac host is named by host.os.name: this Linux JDK sets up fonts and sockets under its
        // own name first.
        new JLabel().getFontMetrics(new Font("Dialog", Font.PLAIN, 12));
        ServerSocketChannel.open().close();
        // Without host.os.name the current os.name is read back, so the property is left as it
        // was.
        System.setProperty("os.name", System.getProperty("host.os.name", System.getProperty("os.name")));
        WebsignerAppletpdf applet = new WebsignerAppletpdf();
        applet.init();
        applet.open(args[0], args[1], args[2], args[3], args[4], args[5], Boolean.parseBoolean(args[6]),
                args[7], args[8], args[9], args[10]);
        // The dialog's Sign handler may still run on the event thread after the dialog hides.
        EventQueue.invokeAndWait(() -> { });
        System.out.println("getfinalStatus: " + applet.getfinalStatus());
        System.out.println("getGeneratedSignature: " + applet.getGeneratedSignature());
        System.out.println("getCommonName: " + applet.getCommonName());
        System.out.println("getSerialNumber: " + applet.getSerialNumber());
        System.out.println("getIssuerCommonName: " + applet.getIssuerCommonName());
        System.out.println("getIssuedDate: " + applet.getIssuedDate());
        System.out.println("getExpiryDate: " + applet.getExpiryDate());
        System.out.println("getDownloadStatus: " + applet.getDownloadStatus());
        System.out.println("getPanNumber: " + applet.getPanNumber());
        // Exits explicitly so that Swing threads started by the applet cannot keep the JVM
        // running.
        System.exit(0);
    }
}
