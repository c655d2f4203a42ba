package com.lanlenix.mid.clients.mobileid;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener that disposes its dialog when the user closes the dialog window.
 */
final class DialogCloser extends WindowAdapter
{
	/**
	 * Reference to a dialog that will be disposed when it is closed.
	 */

	private Dialog dialog;

	/**
	 * Create a new listener.
	 *
	 * @param window The window that the dialog is related to
	 * @param dialog The reference to the dialog that will be disposed
	 */

	DialogCloser(MobileIdWindow window, Dialog dialog)
	{
		// Reference the dialog.
		this.dialog = dialog;
	}

	/**
	 * Close the dialog window.
	 *
	 * @param event The closing event
	 */

	@Override
	public final void windowClosing(WindowEvent event)
	{
		// Disposing releases the native resources of the dialog; the window passed to the
		// constructor is not kept.
		dialog.dispose();
	}
}
