package ralremex.sign;

import java.awt.Window;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * A PKCS#12 file.
 */
public class P12Store extends WindowsStore {

	/**
	 * Asks for a password in PasswordDialog; CancelException when it isn't confirmed with OK.
	 */
	public static char[] askPassword(Window parent, String title) throws CancelException {
		PasswordDialog dialog = new PasswordDialog(parent, title);
		dialog.setVisible(true);
		// Closing the dialog from the title bar leaves the option null, which is treated the same
		// as Cancel.
		if (!PasswordDialog.OPTION_OK.equals(dialog.getSelectedOption())) {
			throw new CancelException("Password prompt canceled");
		}
		return dialog.getPassword();
	}

	/**
	 * Opens the file at path with the password; null when that fails.
	 */
	public String init(String path, char[] password) {
		try (InputStream in = new FileInputStream(path)) {
			keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(in, password);
			// The password is kept only after load succeeds, so a failed attempt leaves the
			// previous one in place.
			this.password = password;
			return "success";
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}
}
