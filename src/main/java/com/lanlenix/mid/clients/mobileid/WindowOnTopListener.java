package com.lanlenix.mid.clients.mobileid;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Keeps the always on top setting, the stored flag and the window in step when the menu checkbox
 * changes.
 */
final class WindowOnTopListener implements ItemListener
{
	/**
	 * The root window where the listener is listening.
	 */

	private MobileIdWindow window;

	/**
	 * Create a new listener.
	 *
	 * @param window The root window where the listener is listening
	 */

	WindowOnTopListener(MobileIdWindow window)
	{
		// Reference the windows.
		this.window = window;
	}

	/**
	 * Set the always on top status.
	 */

	@Override
	public final void itemStateChanged(ItemEvent event)
	{
		// Change the always on top state.
		window.storedSeed.setOnTop(window.windowOnTop.getState());
		// The flag is set first so the window state is taken from the value that is then saved.
		window.getAlwaysOnTop().setAlwaysOnTop(
			window.frame, window.storedSeed.isOnTop());
		// Stores the settings after the flag change.
		window.storedSeed.save();
	}
}
