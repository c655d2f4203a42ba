package com.lanlenix.mid.clients.mobileid;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Derives the key material of the stored seed file and opens addresses in the browser.
 */
public final class KeyDerivation
{
	/**
	 * Derive the 32-byte key and the 16-byte IV of a file from its path.
	 *
	 * @param file The file whose keys are derived
	 * @return 48 bytes, the same for the same file
	 */

	byte[] derive(File file)
	{
		try
		{
			// SHA-384 gives exactly 48 bytes: the first 32 for the key, the next 16 for the IV.
			// The same file reached by another absolute path yields different keys.
			return MessageDigest.getInstance("SHA-384").digest(
				file.getAbsolutePath().getBytes(StandardCharsets.UTF_8));
		}
		catch (NoSuchAlgorithmException exception)
		{
			throw new IllegalStateException(exception);
		}
	}

	/**
	 * Open the address in the user's web browser; where the platform can't browse, the reason is
	 * printed and the program goes on.
	 *
	 * @param url The address
	 */

	void launch(String url)
	{
		try
		{
			// getDesktop throws UnsupportedOperationException where the platform has no desktop;
			// the catch of Exception covers that and a malformed address.
			Desktop.getDesktop().browse(new URI(url));
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
}
