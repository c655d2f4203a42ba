package com.lanlenix.mid.clients.mobileid;

import app.ui.AlwaysOnTop;
import app.ui.BrightnessFilter;
import app.ui.DialogPanel;
import app.ui.HotSpotFilter;
import app.ui.IndexListener;
import app.ui.KeypadListener;
import app.ui.MainFrame;
import app.ui.PixelMap;
import app.ui.ScreenPanel;
import app.ui.SeedCipher;
import app.ui.SyncMode;

import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.FilteredImageSource;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * One time password generation.
 */

public final class MobileIdWindow implements
	IndexListener, KeypadListener, ActionListener, FocusListener, KeyListener
{
	/**
	 * The panel for displaying PIN information.
	 */

	private volatile ScreenPanel pinDisplay = null;

	/**
	 * The panel for displaying seed data information.
	 */

	private volatile ScreenPanel seedDisplay = null;

	/**
	 * The state of password generation process.
	 */

	private int state = 0;

	/**
	 * The frame for encapsulating all the screens.
	 */

	MainFrame frame = null;

	/**
	 * Status label for reporting resource loading status.
	 */

	private Label statusLabel = null;

	/**
	 * The menu with options regarding the seed data.
	 */

	private Menu seedMenu = null;

	/**
	 * The menu item allowing closing the application.
	 */

	private MenuItem exitItem = null;

	/**
	 * The menu item for resetting the seed.
	 */

	private MenuItem resetItem = null;

	/**
	 * The menu item for opening the PIN change address.
	 */

	private MenuItem pinChangeItem = null;

	/**
	 * The menu item that shows the help text.
	 */

	private MenuItem helpItem = null;

	/**
	 * The menu item that shows the about dialog.
	 */

	private MenuItem aboutItem = null;

	/**
	 * The menu item that allows pasting clipboard contents into the seed field.
	 */

	private MenuItem pasteItem = null;

	/**
	 * The dialog panel that is shown when the about item is selected from main
	 * menu on the pin display.
	 */

	private DialogPanel aboutDialog = null;

	/**
	 * The dialog for choosing the client mode.
	 */

	private DialogPanel clientModeDialog = null;

	/**
	 * The dialog panel that is shown when seed data is invalid.
	 */

	private DialogPanel seedErrorDialog = null;

	/**
	 * The dialog panel that is shown when about is selected from menu on the
	 * seed display.
	 */

	private DialogPanel seedAboutDialog = null;

	/**
	 * The dialog panel that is shown when reset is selected from seed menu.
	 */

	private DialogPanel resetDialog = null;

	/**
	 * The twenty character seed value entered by the user.
	 */

	private String seedInput = "";

	/**
	 * The eight digit challenge entered by the user.
	 */

	private final StringBuffer challengeDigits = new StringBuffer();

	/**
	 * The six digit PIN entered by the user.
	 */

	private final StringBuffer pinDigits = new StringBuffer();

	/**
	 * Hidden text control for seed data input.
	 */

	private TextField seedField;

	/**
	 * True when the pin display has no enter hot spot, so enter is
	 * triggered automatically.
	 */

	private boolean hasIndicator = false;

	/**
	 * The title of the application.
	 */

	private final String title;

	/**
	 * Launcher utility, created on demand.
	 */

	private KeyDerivation pinChangeLauncher = null;

	/**
	 * Listener for window always on top function.
	 */

	CheckboxMenuItem windowOnTop = null;

	/**
	 * Utility that manages always on top.
	 */

	private AlwaysOnTop alwaysOnTop;

	/**
	 * The stored seed data and client settings.
	 */

	final SecureMessage storedSeed;

	/**
	 * Create a new one time password handler.
	 *
	 * @param statusLabel The status label for reporting resources loading
	 * @param title The title of the window
	 * @throws IOException The client initialization error
	 */

	public MobileIdWindow(Label statusLabel, String title) throws IOException
	{
		// Reference the title.
		this.title = title;
		// May be null, in which case progress dots are skipped.
		this.statusLabel = statusLabel;

		// Read the stored seed data.
		storedSeed = new SessionMessage(getPinChangeLauncher());

		// Load and display the initial screen.
		this.initDisplays();
	}

	/**
	 * Create the frame with its menus, then load the displays and choose the
	 * first state.
	 */

	private void initDisplays() throws IOException
	{
		// Create the frame and its menu bar.
		Messages.init();
		// Only the first call builds the frame and menus; repeated calls reuse them.
		if (frame == null)
		{
			frame = new MainFrame(title);
			frame.setIconImage(loadImage(ImageResources.getIcon()));
			MenuBar bar = new MenuBar();
			Menu fileMenu = new Menu(Messages.get("file"));
			exitItem = new MenuItem(Messages.get("file_exit"));
			exitItem.addActionListener(this);
			fileMenu.add(exitItem);
			bar.add(fileMenu);
			seedMenu = new Menu(Messages.get("seed"));
			// The seed menu is always created because setState fills it, but it is only added to
			// the bar when its title is not empty.
			if (!"".equals(Messages.get("seed")))
				bar.add(seedMenu);

			// The PIN menu is only shown when all of its texts exist.
			boolean hasPinChange = Messages.get("pin") != null
				&& Messages.get("pin_change") != null
				&& Messages.get("pin_change_url") != null;
			// getPinChangeLauncher is called here for its side effect of creating the launcher
			// before the menu can use it.
			if (hasPinChange)
			{
				getPinChangeLauncher();
				Menu pinMenu = new Menu(Messages.get("pin"));
				pinChangeItem = new MenuItem(Messages.get("pin_change"));
				pinChangeItem.addActionListener(this);
				pinMenu.add(pinChangeItem);
				bar.add(pinMenu);
			}
			if (getAlwaysOnTop().isSupported())
			{
				windowOnTop = new CheckboxMenuItem(Messages.get("window_ontop"));
				// The checkbox starts from the stored flag, and the window is put on top to
				// match it immediately.
				windowOnTop.setState(storedSeed.isOnTop());
				getAlwaysOnTop().setAlwaysOnTop(frame, storedSeed.isOnTop());
				Menu windowMenu = new Menu(Messages.get("window"));
				windowMenu.add(windowOnTop);
				windowOnTop.addItemListener(new WindowOnTopListener(this));
				bar.add(windowMenu);
			}
			Menu helpMenu = new Menu(Messages.get("help"));
			if (Messages.get("help_text") != null)
			{
				helpItem = new MenuItem(Messages.get("help_help"));
				helpItem.addActionListener(this);
				helpMenu.add(helpItem);
				helpMenu.addSeparator();
			}
			aboutItem = new MenuItem(Messages.get("help_about"));
			aboutItem.addActionListener(this);
			helpMenu.add(aboutItem);
			bar.add(helpMenu);
			frame.setMenuBar(bar);
		}

		// Wait for the header image to load.
		Image image = null;
		try
		{
			// A failed load or wait leaves image null, and the dialogs are then built without a
			// header image.
			image = loadImage(ImageResources.getIcon());
			MediaTracker tracker = new MediaTracker(frame);
			tracker.addImage(image, 0);
			tracker.waitForAll();
		}
		catch (Exception exception)
		{
			// Ignore exceptions.
		}

		// Invalid seed data.
		if (storedSeed.isError())
		{
			// Invalid seed data goes straight to the error state, which only offers exit.
			initPinDisplay(image);
			setState(99);
			frame.setVisible(true);
			initSeedDisplay(image);
			return;
		}

		// No seed data yet, start with the seed entry.
		if (storedSeed.getData() == null)
		{
			// Without seed data the seed display is built and shown first and the PIN display is
			// built after the frame is visible; setState(3) waits until seedDisplay exists.
			initSeedDisplay(image);
			setState(3);
			frame.setVisible(true);
			initPinDisplay(image);
			return;
		}
		// With seed data the PIN display comes first and the seed display is built afterwards for
		// a later reset.
		initPinDisplay(image);
		setState(4);
		frame.setVisible(true);
		initSeedDisplay(image);
	}

	/**
	 * Set the application state and perform appropriate actions associated with
	 * the transition.
	 *
	 * @param newState The new state of the application.
	 */

	private void setState(int newState)
	{
		// Set the new state.
		state = newState;
		if (pinDisplay != null)
		{
			// Back and enter start locked on every transition; the digit handlers unlock them as
			// input arrives.
			pinDisplay.setHotSpotLocked(65280, true);
			pinDisplay.setHotSpotLocked(16776960, true);
		}

		// States: 0 PIN entry, 1 challenge entry, 2 password display, 3 seed entry, 4 client mode
		// selection, 99 seed error.
		switch (newState)
		{
			// PIN entry.
			case 0:

				// Initialize reset menu.
				initResetMenu();

				// Clear the PIN and challenge digits.
				pinDigits.setLength(0);
				// The challenge is cleared together with the PIN so that a leftover challenge
				// cannot join a new PIN.
				challengeDigits.setLength(0);

				// Update the pin display label texts.
				Messages.init();
				pinDisplay.setLabelText(65535, Messages.get("enter_pin"));

				// Show the main display window.
				frame.showPanel("main");
				pinDisplay.requestFocus();
				updateDisplay();
				break;

			// Challenge entry.
			case 1:
				// Only challenge mode waits for typed digits; otherwise the stored sequence is
				// used as the challenge.
				if (storedSeed.getType() == SyncMode.CHALLENGE)
				{
					Messages.init();
					pinDisplay.setLabelText(65535, Messages.get("enter_challenge"));
					updateDisplay();
					break;
				}

				// Use the stored sequence instead of a challenge.
				challengeDigits.append(storedSeed.getSequence());
				// The sequence is incremented before the password is generated, so each
				// synchronized password uses a new counter value.
				storedSeed.incrementSequence();
				storedSeed.save();

				// Append leading zeros.
				while (challengeDigits.length() < 8)
					challengeDigits.insert(0, '0');
				// Pads to eight digits, for example sequence 42 becomes "00000042", and then
				// generates immediately.
				setState(2);
				break;

			// Password display.
			case 2:

				// Setting true locks the digit keys so no digits can be typed while the password
				// is shown.
				setDigitsLocked(true);

				// Update the PIN display label.
				Messages.init();
				pinDisplay.setLabelText(65535, Messages.get("your_otp"));

				// Generate the one time password.
				String password = SeedCipher.generateOtp(
					storedSeed.getData(), pinDigits.toString(), challengeDigits.toString());

				// Display the password and copy it to the clipboard.
				pinDisplay.setLabelText(16711935, password);
				// The password is also placed on the system clipboard.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
					new StringSelection(password), null);

				// Clear the input PIN and challenge digits.
				pinDigits.setLength(0);
				// Input buffers are cleared right after generation so the PIN does not remain in
				// memory state for the display.
				challengeDigits.setLength(0);
				updateDisplay();
				break;

			// Seed entry.
			case 3:

				// Replace the seed menu items with the paste item.
				seedMenu.removeAll();
				Messages.init();
				pasteItem = new MenuItem(Messages.get("seed_paste"));
				pasteItem.addActionListener(this);
				seedMenu.add(pasteItem);

				// The stored seed is reset before the display is shown.
				storedSeed.reset();
				// Busy waits because the seed display may still be under construction in
				// initDisplays after the frame became visible.
				while (seedDisplay == null)
				{
					try
					{
						Thread.sleep(200);
					}
					catch (Exception exception)
					{
						// Pause.
					}
				}

				// Show the seed init display.
				frame.showPanel("seed");
				seedDisplay.setProgress(3, 0);
				seedDisplay.requestFocus();
				if (seedField != null)
				{
					seedField.setCaretPosition(0);
					seedField.setText("");
					seedField.validate();
				}
				seedInput = "";
				// The confirm key stays locked until all twenty seed characters are entered.
				seedDisplay.setHotSpotLocked(0, true);

				// Update the seed display label texts.
				Messages.init();
				seedDisplay.setLabelText(128, Messages.get("enter_seed_value"));
				updateDisplay();
				break;

			// Client mode selection.
			case 4:

				// Mode selection is only asked while the type is NONE, which is set right after a
				// new seed is stored; otherwise PIN entry starts.
				if (storedSeed.getType() == SyncMode.NONE)
				{
					// Initialize the reset menu.
					initResetMenu();

					// Update the display label texts.
					Messages.init();
					pinDisplay.setLabelText(65535,
						Messages.get("select_client_mode"));

					// Show the PIN display.
					frame.showPanel("main");
					pinDisplay.requestFocus();
					updateDisplay();
					pinDisplay.showDialog(clientModeDialog);
					break;
				}

				// Back to initial state.
				setState(0);
				break;

			// Seed error.
			case 99:

				// Initialize the reset menu.
				initResetMenu();

				// Update the display label texts.
				Messages.init();
				pinDisplay.setLabelText(65535,
					Messages.get("seed_error"));

				// Show the PIN display.
				frame.showPanel("main");
				pinDisplay.requestFocus();
				updateDisplay();
				pinDisplay.showDialog(seedErrorDialog);
				break;
		}
	}

	/**
	 * Update information on the current screen.
	 */

	private void updateDisplay()
	{
		// Perform state specific actions.
		switch (state)
		{
			// PIN entry.
			case 0:

				// Mask the entered PIN digits.
				StringBuffer buffer = new StringBuffer();
				// Masks one star per entered digit and fills up to six places, for example two
				// digits give "**____".
				for (int index = pinDigits.length(); index > 0; --index)
					buffer.append("*");

				// Fill the PIN with underscores.
				for (int index = pinDigits.length(); index < 6; ++index)
					buffer.append("_");
				pinDisplay.setLabelText(16711935, buffer.toString());
				break;

			// Challenge entry.
			case 1:

				// Copy the challenge digits.
				buffer = new StringBuffer(challengeDigits.toString());

				// Fill the challenge with underscores.
				for (int index = challengeDigits.length(); index < 8; ++index)
					buffer.append("_");
				// Shows the eight challenge places as two groups of four, for example "1234 5___".
				buffer.insert(4, ' ');
				pinDisplay.setLabelText(16711935, buffer.toString());
				break;

			// Seed entry.
			case 3:

				buffer = new StringBuffer();
				buffer.append(seedInput);

				// Fill the seed display with underscores.
				for (int index = seedInput.length(); index < 20; ++index)
					buffer.append("_");
				// Twenty seed places with spaces at 5 and 16 give 22 characters; the first 11
				// ("AAAAA AAAAA") go to the first label, the rest ("AAAAA AAAAA") to the second.
				buffer.insert(5, ' ');
				buffer.insert(16, ' ');
				String seedText = buffer.toString();
				seedDisplay.setProgress(8421376, 0);
				seedDisplay.setLabelText(8388608, seedText.substring(0, 11));
				seedDisplay.setLabelText(32768, seedText.substring(11));
				break;

			// Client mode selection.
			case 4:

				// Clear the display.
				pinDisplay.setLabelText(16711935, "");
				break;
		}
	}

	/**
	 * Set the lock state of all digit keys.
	 *
	 * @param locked The lock state passed to each digit key
	 */

	private void setDigitsLocked(boolean locked)
	{
		// These ten codes are the digit keys, the same set as in keyCodeToDigit.
		pinDisplay.setHotSpotLocked(0, locked);
		pinDisplay.setHotSpotLocked(8388608, locked);
		pinDisplay.setHotSpotLocked(32768, locked);
		pinDisplay.setHotSpotLocked(8421376, locked);
		pinDisplay.setHotSpotLocked(128, locked);
		pinDisplay.setHotSpotLocked(8388736, locked);
		pinDisplay.setHotSpotLocked(32896, locked);
		pinDisplay.setHotSpotLocked(12632256, locked);
		pinDisplay.setHotSpotLocked(8421504, locked);
		pinDisplay.setHotSpotLocked(16711680, locked);
	}

	/**
	 * Convert the given hot spot colour into a digit. Unknown values are
	 * mapped to spaces.
	 *
	 * @param keyCode The hot spot colour of a key
	 * @return The digit of the key
	 */

	private static char keyCodeToDigit(int keyCode)
	{
		// The key codes are hot spot colours from the mask image, and their digit order here must
		// match the mask.
		switch (keyCode)
		{
			case 0: return '0';
			case 128: return '4';
			case 32768: return '2';
			case 32896: return '6';
			case 8388608: return '1';
			case 8388736: return '5';
			case 8421376: return '3';
			case 8421504: return '8';
			case 12632256: return '7';
			case 16711680: return '9';
		}
		return ' ';
	}

	/**
	 * Create a screen panel.
	 *
	 * @param background Resource name of the background; when empty, it is made from the up image
	 * @param down Resource name of the pressed key image
	 * @param up Resource name of the normal key image
	 * @param shadow Resource name of the shadow image, or empty to derive one
	 * @param mask Resource name of the hot spot mask image
	 * @return The created panel
	 */

	private ScreenPanel createDisplay(
		String background, String down, String up, String shadow, String mask,
		int[] keys, boolean watermark
	) throws IOException
	{
		// Load the images.
		Image backgroundImage = null;
		Image upImage = loadImage(up);
		Image downImage = loadImage(down);
		Image maskImage = loadImage(mask);
		PixelMap maskMap = ScreenPanel.loadMap(maskImage);

		// Create filtered versions of the images.
		if (background.trim().length() == 0)
		{
			if (watermark)
				backgroundImage = upImage;
			else
			{
				backgroundImage = Toolkit.getDefaultToolkit().createImage(
					new FilteredImageSource(upImage.getSource(),
					new HotSpotFilter(maskMap, keys, false)));
				upImage = Toolkit.getDefaultToolkit().createImage(
					new FilteredImageSource(upImage.getSource(),
					new HotSpotFilter(maskMap, keys, true)));
				downImage = Toolkit.getDefaultToolkit().createImage(
					new FilteredImageSource(downImage.getSource(),
					new HotSpotFilter(maskMap, keys, true)));
			}
		}

		// Load the shadow image.
		Image shadowImage = null;
		if (shadow.trim().length() == 0)
		{
			// Create a shadow out of the up image.
			shadowImage = Toolkit.getDefaultToolkit().createImage(
				new FilteredImageSource(upImage.getSource(),
				new BrightnessFilter(80)));
		}
		else
			shadowImage = loadImage(shadow);

		appendDot();
		return new ScreenPanel
			(backgroundImage, upImage, downImage, shadowImage, maskImage);
	}

	/**
	 * Initialize the main PIN display.
	 *
	 * @param head The header image
	 */

	private void initPinDisplay(Image head) throws IOException
	{
		// Digit, back, enter and exit keys.
		int[] keys = new int[] {
			0, 8388608, 32768, 8421376, 128, 8388736, 32896,
				12632256, 8421504, 16711680, 65280, 16776960, 255};

		// Create the main display panel; the field is set only once the panel is complete.
		ScreenPanel pinDisplay = createDisplay(
			ImageResources.getMainBack(),
			ImageResources.getMainDown(),
			ImageResources.getMainUp(),
			ImageResources.getMainShaded(),
			ImageResources.getMainMask(),
			keys, true);
		pinDisplay.setListener(this);
		frame.addPanel(pinDisplay, "main");
		appendDot();

		// Create labels and buttons for the pin display.
		pinDisplay.createLabels(
			new int[] {16711935, 65535},
			new int[] {Label.CENTER, Label.LEFT},
			new int[] {0, 1500},
			ClientSettings.pinLayout,
			new int[] {0, 0, 0});
		pinDisplay.createHotSpots(keys, true, true);
		appendDot();

		// The screen has an indicator if there is no enter button in its place.
		hasIndicator = (pinDisplay.findHotSpot(16776960) == null);

		// Create the about screen.
		aboutDialog = createAboutDialog(head);

		// Reset dialog.
		Messages.init();
		String yes = Messages.get("yes");
		Messages.init();
		resetDialog = new DialogPanel(head, 1, yes, Messages.get("no"));
		Messages.init();
		resetDialog.setMessage(Messages.get("reset_seed"));
		resetDialog.addActionListener(this);

		// Set up the client mode.
		Messages.init();
		String synchronizedText = Messages.get("synchronized");
		Messages.init();
		clientModeDialog = new DialogPanel(null, 1, synchronizedText, Messages.get("challenge"));
		Messages.init();
		clientModeDialog.setMessage(Messages.get("client_mode"));
		clientModeDialog.addActionListener(this);

		// Set up the seed error dialog.
		Messages.init();
		// The seed error dialog has a single exit button and no second choice.
		seedErrorDialog = new DialogPanel(null, 1, Messages.get("file_exit"), null);
		Messages.init();
		seedErrorDialog.setMessage(Messages.get("seed_error"));
		seedErrorDialog.addActionListener(this);

		// Add the dialogs.
		pinDisplay.addDialog("About", aboutDialog);
		pinDisplay.addDialog("Reset", resetDialog);
		pinDisplay.addDialog("ClientMode", clientModeDialog);
		pinDisplay.addDialog("SeedError", seedErrorDialog);
		this.pinDisplay = pinDisplay;
	}

	/**
	 * Initialize the seed display.
	 *
	 * @param head The header image
	 */

	private void initSeedDisplay(Image head) throws IOException
	{
		// Create the seed display panel; the field is set only once the panel is complete.
		int[] keys = new int[] {0, 8421376};
		ScreenPanel seedDisplay = createDisplay(
			ImageResources.getSeedBack(),
			ImageResources.getSeedDown(),
			ImageResources.getSeedUp(),
			ImageResources.getSeedShaded(),
			ImageResources.getSeedMask(),
			keys, true);
		seedDisplay.setListener(this);
		frame.addPanel(seedDisplay, "seed");
		appendDot();

		// Create labels and buttons for the seed display.
		seedDisplay.createLabels(
			new int[] {8388608, 32768, 128},
			new int[] {Label.CENTER, Label.CENTER, Label.LEFT},
			new int[] {0, 0, 1500},
			ClientSettings.seedLayout, new int[] {0, 0, 0});
		seedDisplay.createHotSpots(new int[] {0}, true, true);
		seedDisplay.createProgressBars(new int[] {8421376});

		// Create extra input fields for the seeding.
		if (ClientSettings.extendedInput)
		{
			// Create a hidden text field for seed value.
			seedField = new TextField();
			// The field is hidden and zero sized; it only holds keyboard focus and the caret for
			// seed editing.
			seedField.setBounds(0, 0, 0, 0);
			seedField.setVisible(false);
			seedField.addKeyListener(this);
			seedDisplay.add(seedField);
		}

		// Listen to focus.
		appendDot();
		seedDisplay.addFocusListener(this);

		// Create the about dialog panel.
		seedAboutDialog = createAboutDialog(head);
		seedDisplay.addDialog("About", seedAboutDialog);
		this.seedDisplay = seedDisplay;
	}

	private DialogPanel createAboutDialog(Image head)
	{
		// Create the about screen.
		Messages.init();
		DialogPanel aboutDialog = new DialogPanel(head, 1, Messages.get("ok"), null);
		// The about text lists the title, release and build on separate lines.
		String text = title + '\n';
		Messages.init();
		text += Messages.get("release") + " 4.9.2\n";
		Messages.init();
		aboutDialog.setMessage(text
			+ Messages.get("build") + " 6240");
		return aboutDialog;
	}

	/**
	 * Initialize the reset menu in the seed menu group.
	 */

	private void initResetMenu()
	{
		// Initialize the seed menu group.
		seedMenu.removeAll();
		Messages.init();
		resetItem = new MenuItem(Messages.get("seed_reset"));
		resetItem.addActionListener(this);
		seedMenu.add(resetItem);
		// Waits for the PIN display, since the seed display can be shown before it exists.
		while (pinDisplay == null)
		{
			try
			{
				Thread.sleep(200);
			}
			catch (Exception exception)
			{
				// Pause.
			}
		}

		// Arrange the digit hot spots.
		pinDisplay.shuffleHotSpots(2, new int[] {
			0, 8388608, 32768, 8421376, 128, 8388736, 32896,
				12632256, 8421504, 16711680});
		// Digits are unlocked again for the next entry.
		setDigitsLocked(false);
	}

	/**
	 * Append a dot to the loading label.
	 */

	private void appendDot()
	{
		// Append a dot to the label.
		if (statusLabel != null)
			statusLabel.setText(statusLabel.getText() + ".");
	}

	/**
	 * Reads the whole resource into memory before decoding it, then closes the stream.
	 */
	private static Image loadImage(String name) throws IOException
	{
		// Load resources using the system class loader.
		InputStream stream = ClassLoader.getSystemResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count = stream.read(buffer);
		while (count >= 0)
		{
			out.write(buffer, 0, count);
			count = stream.read(buffer);
		}
		stream.close();
		return Toolkit.getDefaultToolkit().createImage(out.toByteArray());
	}

	/**
	 * Get the always on top feature.
	 *
	 * @return The always on top feature utility
	 */

	final AlwaysOnTop getAlwaysOnTop()
	{
		// Create a new function utility if one has not yet been created.
		if (alwaysOnTop == null)
		{
			// Creates the launcher as a side effect before the first utility is made.
			getPinChangeLauncher();
			alwaysOnTop = new AlwaysOnTop(true);
		}
		return alwaysOnTop;
	}

	/**
	 * Handle typed keys while the seed is entered.
	 *
	 * @param event The key typing event
	 */

	@Override
	public final void keyTyped(KeyEvent event)
	{
		// Check for state specific actions.
		switch (state)
		{
			// Seed entry.
			case 3:

				// Adjust the insertion point.
				int caret = seedInput.length();
				if (event.getSource() == seedField)
					caret = seedField.getCaretPosition();

				// Process the key typing event.
				switch (event.getKeyChar())
				{
					// Handling back key.
					case KeyEvent.VK_BACK_SPACE:

						if (seedInput.length() > 0)
						{
							if (event.getSource() == seedField)
							{
								// With the hidden field the character at the caret is removed.
								seedInput =
									seedInput.substring(0, caret) +
									seedInput.substring(caret + 1);
							}
							else
							{
								seedInput = seedInput.substring(
									0, caret - 1);
							}
							// Any deletion makes the seed incomplete, so the confirm key is locked
							// again.
							seedDisplay.setHotSpotLocked(0, true);
						}
						break;

					// Return key confirms a complete seed.
					case KeyEvent.VK_ENTER:
					case '\r':

						// Enter only confirms once all twenty characters are present.
						if (seedInput.length() == 20)
							handleKey(0);
						break;

					default:

						// Accept only letters and digits.
						String string = String.valueOf(event.getKeyChar()).toUpperCase();
						char ch = string.charAt(0);
						if ((ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9'))
							break;

						// Check for length and either insert or append.
						if (seedInput.length() < 20)
						{
							if (event.getSource() == seedField)
							{
								// The caret is read after the field has already taken the typed
								// character, so the insertion goes one place before it.
								seedInput =
									seedInput.substring(0, caret - 1) + ch +
									seedInput.substring(caret - 1);
							}
							else
							{
								seedInput += ch;
							}
						}
						else
							--caret;
						break;
				}
				if (seedInput.length() == 20)
					seedDisplay.setHotSpotLocked(0, false);

				// Reset the input.
				if (seedField != null)
				{
					// The field text is overwritten with the filtered input, so rejected
					// characters disappear from it.
					seedField.setText(seedInput);
					seedField.setCaretPosition(caret);
				}
				updateDisplay();
				break;
		}
	}

	/**
	 * Handle key press events.
	 *
	 * @param event The key event
	 */

	@Override
	public final void keyPressed(KeyEvent event)
	{
		// Keyboard events are handled by the key-typed events.
	}

	/**
	 * Handle key release events.
	 *
	 * @param event The key event
	 */

	@Override
	public final void keyReleased(KeyEvent event)
	{
		// Keyboard events are handled by the key-typed events.
	}

	/**
	 * Handle button click events.
	 *
	 * @param event The user triggered event.
	 */

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		// Handle exit.
		if (event.getSource() == exitItem || event.getSource() == seedErrorDialog)
		{
			System.exit(0);
		}

		// Handle reset menu item.
		else if (event.getSource() == resetItem)
		{
			// Ask user before resetting the seed.
			pinDisplay.showDialog(resetDialog);
		}

		// Paste the clipboard text into the seed.
		else if (event.getSource() == pasteItem)
		{
			try
			{
				Transferable contents = Toolkit.getDefaultToolkit()
					.getSystemClipboard().getContents(this);
				// Line breaks are skipped and every other pasted character goes through the same
				// filter as typed keys.
				String text = (String) contents.getTransferData(DataFlavor.stringFlavor);
				for (int index = 0; index < text.length(); ++index)
				{
					if (text.charAt(index) != '\n' && text.charAt(index) != '\r')
						keyTyped(new KeyEvent(seedDisplay, KeyEvent.KEY_TYPED, new Date().getTime(), 0, 0, text.charAt(index)));
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}

		// Handle reset button click.
		else if (event.getSource() == resetDialog)
		{
			// Reset the seed.
			if (resetDialog.getResult() == 1)
				setState(3);
		}

		// Handle about menu item.
		else if (event.getSource() == aboutItem)
		{
			// Show the about dialog on the active panel.
			if (state == 3)
				seedDisplay.showDialog(seedAboutDialog);
			else
				pinDisplay.showDialog(aboutDialog);
		}

		// Handle help menu item and display the help text.
		else if (event.getSource() == helpItem)
		{
			// Construct a text area with default text.
			Messages.init();
			TextArea area = new TextArea(Messages.get("help_text"));
			area.setEditable(false);
			area.setBackground(Color.white);

			// Show the text area in a dialog window.
			Messages.init();
			Dialog dialog = new Dialog(frame, Messages.get("help_help"), false);
			dialog.add(area);
			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			// The help dialog is at most 500 by 600 pixels and centred on the screen.
			int width = Math.min(500, size.width);
			int height = Math.min(600, size.height);
			dialog.setSize(width, height);
			dialog.setLocation((size.width - width) / 2, (size.height - height) / 2);
			dialog.setVisible(true);
			dialog.addWindowListener(new DialogCloser(this, dialog));
		}

		// Handle PIN change menu item.
		else if (event.getSource() == pinChangeItem)
		{
			// Open the PIN change address.
			KeyDerivation launcher = getPinChangeLauncher();
			Messages.init();
			launcher.launch(Messages.get("pin_change_url"));
		}

		// Handle client mode button.
		else if (event.getSource() == clientModeDialog)
		{
			// Set the client mode choice.
			if (clientModeDialog.getResult() == 1)
				storedSeed.setType(SyncMode.SYNCHRONIZED);
			else
				storedSeed.setType(SyncMode.CHALLENGE);
			storedSeed.save();
			setState(0);
		}
	}

	/**
	 * Handle to receive the focus event.
	 *
	 * @param event The focus to receive
	 */

	@Override
	public final void focusGained(FocusEvent event)
	{
		// When the user is trying to input the seed value place focus
		// on the data entry field.
		if (state == 3 && seedField != null)
		{
			// Give focus to the seed input.
			seedField.requestFocus();
		}
	}

	/**
	 * Handle to lose the focus event.
	 *
	 * @param event The focus event
	 */

	@Override
	public final void focusLost(FocusEvent event)
	{
	}

	/**
	 * Receives the hot spot colour of the pressed key.
	 */
	@Override
	public final void handleKey(int button)
	{
		// Handle the button.
		switch (button)
		{
			// Digit keys.
			case 0:
			case 128:
			case 32768:
			case 32896:
			case 8388608:
			case 8388736:
			case 8421376:
			case 8421504:
			case 12632256:
			case 16711680:

				// Unlock the back key.
				pinDisplay.setHotSpotLocked(65280, false);
				switch (state)
				{
					// PIN entry.
					case 0:
						if (pinDigits.length() < 6)
							pinDigits.append(keyCodeToDigit(button));
						if (pinDigits.length() == 6)
						{
							// A complete PIN unlocks enter, or triggers it directly when the
							// screen has no enter key.
							pinDisplay.setHotSpotLocked(16776960, false);
							if (hasIndicator)
								handleKey(16776960);
						}
						updateDisplay();
						break;

					// Challenge entry.
					case 1:
						if (challengeDigits.length() < 8)
							challengeDigits.append(keyCodeToDigit(button));
						if (challengeDigits.length() == 8)
						{
							pinDisplay.setHotSpotLocked(16776960, false);
							if (hasIndicator)
								handleKey(16776960);
						}
						updateDisplay();
						break;

					// Seed entry.
					case 3:

						switch (button)
						{
							// Store the entered seed and continue.
							case 0:

								// Confirming a seed resets the sequence to zero and clears the
								// type so the client mode is asked next.
								storedSeed.setData(SeedCipher.decodeSeed(
									seedInput, this));
								storedSeed.setSequence(0);
								storedSeed.setType(SyncMode.NONE);
								storedSeed.clearError(false);
								storedSeed.save();
								setState(4);
								break;
						}
						break;
				}
				break;

			// Exit key.
			case 255:

				// Exit always returns to PIN entry and discards the current input.
				setState(0);
				break;

			// Back key.
			case 65280:

				switch (state)
				{
					// PIN entry.
					case 0:

						// Delete the last digit.
						if (pinDigits.length() > 0)
						{
							pinDigits.setLength(pinDigits.length() - 1);
							pinDisplay.setHotSpotLocked(16776960, true);
							// Back locks itself again once the last digit is removed.
							pinDisplay.setHotSpotLocked(65280, pinDigits.length() == 0);
						}
						updateDisplay();
						break;

					// Challenge entry.
					case 1:

						// Delete the last digit.
						if (challengeDigits.length() > 0)
						{
							challengeDigits.setLength(challengeDigits.length() - 1);
							pinDisplay.setHotSpotLocked(16776960, true);
							pinDisplay.setHotSpotLocked(65280, challengeDigits.length() == 0);
						}
						updateDisplay();
						break;

					// Password display.
					case 2:
						setState(0);
						break;
				}
				break;

			// Enter key.
			case 16776960:

				switch (state)
				{
					case 0:
						setState(1);
						break;

					case 1:
						setState(2);
						break;

					case 2:
						setState(0);
						break;
				}
				break;
		}
	}

	/**
	 * Called with progress while the seed is processed; each step waits 100 milliseconds so the
	 * bar visibly moves.
	 */
	@Override
	public final void indexChanged(int progress)
	{
		// Move the progress bar.
		seedDisplay.setProgress(8421376, progress);

		// Wait for a short moment.
		try
		{
			Thread.sleep(100);
		}
		catch (Exception exception)
		{
			// Pause.
		}
	}

	/**
	 * Get the launcher.
	 *
	 * @return The launcher
	 */

	private KeyDerivation getPinChangeLauncher()
	{
		// Create a new launcher if one has not been created.
		if (pinChangeLauncher == null)
			pinChangeLauncher = new KeyDerivation();
		// The launcher is created once and then shared.
		return pinChangeLauncher;
	}
}
