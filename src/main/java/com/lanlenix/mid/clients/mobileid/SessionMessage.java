package com.lanlenix.mid.clients.mobileid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The stored seed data and client settings: the encrypted block and the always on top flag, in
 * a file in the user's home directory.
 */
final class SessionMessage extends SecureMessage
{
	/**
	 * Create the message and read the stored file back, where there is one.
	 *
	 * @param keyDerivation The key provider
	 * @throws IOException The file could not be read
	 */

	SessionMessage(KeyDerivation keyDerivation) throws IOException
	{
		super(keyDerivation);
		// The keys come from the file path and must exist before the stored block is decrypted.
		deriveKeys();
		if (!getFile().exists())
			return;
		DataInputStream in = new DataInputStream(new FileInputStream(getFile()));
		try
		{
			// File layout: 32 encrypted bytes, then one boolean byte. A shorter file makes
			// readFully or readBoolean throw EOFException.
			byte[] block = new byte[32];
			in.readFully(block);
			decrypt(block);
			setOnTop(in.readBoolean());
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Write the current state to the file; nothing is written without seed data or over a file
	 * that failed its check.
	 *
	 * @return Whether the state was written
	 */

	@Override
	public boolean save()
	{
		// This keeps a file that failed its check from being overwritten, and an empty state from
		// being written at all.
		if (getData() == null || isError())
			return false;
		try
		{
			DataOutputStream out = new DataOutputStream(new FileOutputStream(getFile()));
			try
			{
				out.write(encrypt());
				out.writeBoolean(isOnTop());
			}
			finally
			{
				// Closing in finally releases the file even when a write fails; the exception
				// still reaches the catch and save returns false.
				out.close();
			}
			return true;
		}
		catch (IOException exception)
		{
			exception.printStackTrace();
			return false;
		}
	}

	@Override
	public File getFile()
	{
		// user.home is read on every call, so setting that property moves the file.
		return new File(System.getProperty("user.home"), ".mobileid");
	}

	/**
	 * Empty the state held in memory; the stored file stays.
	 */

	@Override
	public void clear()
	{
		reset();
		setOnTop(false);
		clearError(false);
	}

	@Override
	public String getLabel()
	{
		return getFile().getName();
	}
}
