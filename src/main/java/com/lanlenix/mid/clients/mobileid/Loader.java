package com.lanlenix.mid.clients.mobileid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.util.Properties;

/**
 * Entry point that optionally shows a full screen loading frame and then builds the main window;
 * the first argument selects the input mode and label layouts.
 */
public class Loader
{
	/**
	 * Sleeps for the given number of seconds; an interrupt only shortens the pause and is never
	 * reported.
	 */
	private static void pause(int seconds)
	{
		try
		{
			Thread.sleep(seconds * 1000);
		}
		catch (Exception exception)
		{
			// Ignore exceptions.
		}
	}

	private static Label showLoadingFrame()
	{
		// Initialize the class and display the loading panel.
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		// Messages is initialized before every lookup in this package, so each get call here is
		// preceded by its own init.
		Messages.init();
		Frame f = new Frame(Messages.get("title"));
		f.setLayout(null);
		f.setSize(dimension);
		Panel p = new Panel();
		p.setLayout(null);
		p.setSize(dimension);
		p.setBackground(new Color(0xaaaaaa));
		Messages.init();
		Label title = new Label(Messages.get("title"), Label.CENTER);
		// The title sits 40 pixels above the vertical centre and the status line 15 pixels below
		// it, so the two 15 pixel rows touch without overlapping.
		title.setBounds(0, dimension.height / 2 - 40, dimension.width, 15);
		p.add(title);
		Messages.init();
		Label status = new Label(Messages.get("loading"), Label.CENTER);
		status.setBounds(0, dimension.height / 2 - 25, dimension.width, 15);
		p.add(status);
		f.add(p);

		// Show the loading frame.
		f.setVisible(true);
		// The returned label receives one dot per loading step from the window.
		return status;
	}

	public static void main(String arguments[])
	{
		// Stays null without a recognised argument, so no loading frame is shown and appendDot
		// does nothing.
		Label status = null;

		// Check for any launch parameters.
		if (arguments.length > 0)
		{
			if (arguments[0].equalsIgnoreCase("emulator"))
			{
				ClientSettings.extendedInput = true;
				ClientSettings.pinLayout = new int[] {6, 6};
				ClientSettings.seedLayout = new int[] {6, 6, 6};
				// Only the emulator mode waits six seconds before the loading frame appears.
				pause(6);
				status = showLoadingFrame();
			}
			else if (arguments[0].equalsIgnoreCase("phone"))
			{
				ClientSettings.extendedInput = true;
				ClientSettings.pinLayout = new int[] {0, 2};
				ClientSettings.seedLayout = new int[] {0, 0, 2};
				status = showLoadingFrame();
			}
			else if (arguments[0].equalsIgnoreCase("motorola"))
			{
				ClientSettings.extendedInput = true;
				ClientSettings.pinLayout = new int[] {6, 6};
				ClientSettings.seedLayout = new int[] {6, 6, 6};
				status = showLoadingFrame();
			}
		}

		// Hide the window grow box on Mac OS.
		// Set the application name shown in the Mac OS menu.
		try
		{
			// These system properties are set before the window is created, since later changes
			// may not affect an already running menu bar.
			System.getProperties().put("apple.awt.showGrowBox", "false");
			Properties properties = System.getProperties();
			Messages.init();
			properties.put("com.apple.mrj.application.apple.menu.about.name",
				Messages.get("title"));
		}
		catch (Exception exception)
		{
			// Ignore exceptions.
		}

		// Display mobile ID frame.
		try
		{
			Messages.init();
			new MobileIdWindow(status, Messages.get("title"));
		}

		// Close the application if it cannot be loaded.
		catch (Exception exception)
		{
			exception.printStackTrace();
			// Exits with status zero even when loading fails; the stack trace is the only trace of
			// the error.
			System.exit(0);
		}
	}
}
