/*
 * Tests the whole client, started through Loader.main and driven as a user would drive it. Typed
 * characters go to the visible ScreenPanel, keypad presses go through Keypad, and dialog buttons
 * and menu items get dispatched action events. Results are read back from the system clipboard,
 * from the dialog labels, and from a new SessionMessage over the stored file. setUp points
 * user.home at a temporary folder, so each test starts without a stored seed. Expected passwords
 * come from SeedCipher with the same seed, so these tests check the wiring, not the cryptography.
 */
package com.lanlenix.mid.clients.mobileid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.ui.DialogPanel;
import app.ui.Keypad;
import app.ui.MainFrame;
import app.ui.ProgressBar;
import app.ui.ScreenPanel;
import app.ui.SeedCipher;
import app.ui.SyncMode;
import com.sun.net.httpserver.HttpServer;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.security.Permission;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs of the program, started as Loader starts it and used through its screens, keys and
 * menus, with the stored file in a fresh home directory.
 */
public class MobileIdWindowTest
{
	/**
	 * The one seed the tests store; seedData and otp derive the expected values from it.
	 */
	private static final String SEED = "ABCDE12345FGHIJ67890";

	/**
	 * The hot spot colours of the digit keys 0 to 9.
	 */

	private static final int[] DIGITS = {
		0, 8388608, 32768, 8421376, 128, 8388736, 32896, 12632256, 8421504, 16711680};

	/**
	 * Hot spot colours of the back, enter and exit keys, which Keypad.press takes as action ids.
	 */
	private static final int BACK = 65280, ENTER = 16776960, EXIT = 255;

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	@Before
	public void setUp()
	{
		// SessionMessage.getFile builds its path from user.home. Pointing it here means the stored
		// file starts absent and is deleted along with the folder.
		System.setProperty("user.home", home.getRoot().getPath());
	}

	@After
	public void tearDown()
	{
		// Disposes every frame, the loading frame included, so start and screen in the next test
		// can't find windows left over from this one.
		for (Frame frame : Frame.getFrames())
			frame.dispose();
		// Static flag that the phone argument sets. It is cleared so the next test starts without
		// extended input.
		ClientSettings.extendedInput = false;
	}

	@Test
	public void startOpensTheSeedEntryWithTheMenus()
	{
		MainFrame frame = start();
		MenuBar bar = frame.getMenuBar();
		String menus = "";
		for (int index = 0; index < bar.getMenuCount(); ++index)
			menus += bar.getMenu(index).getLabel() + " ";
		// The menu labels from the bundle, each followed by one space.
		assertEquals("File Seed PIN Window Help ", menus);
		assertTrue(frame.isShowing() && isSeedEntry(frame));
	}

	@Test
	public void phoneShowsTheLoadingFrameAndTakesTheSeedWithExtendedInput() throws Exception
	{
		MainFrame frame = start("phone");
		Panel loading = null;
		// The loading frame is the other frame that is showing. Its first component is a panel
		// holding a title label and a "Loading" label with dots.
		for (Frame other : Frame.getFrames())
			if (other != frame && other.isShowing())
				loading = (Panel) other.getComponent(0);
		assertEquals("Mobile ID", ((Label) loading.getComponent(0)).getText());
		assertTrue(((Label) loading.getComponent(1)).getText().matches("Loading\\.+"));
		assertTrue(ClientSettings.extendedInput);
		type(frame, SEED + "\n");
		assertArrayEquals(seedData(), stored().getData());
	}

	@Test
	public void typedSeedIsFilteredConfirmedAtTwentyAndStored() throws Exception
	{
		MainFrame frame = start();
		// Once '-' and ' ' are dropped, the 'X' is erased by the backspace and the letters are
		// uppercased, the typed input adds up to SEED. The stored data matching seedData() shows
		// that each of these steps takes effect.
		type(frame, "abcde-12345\n");
		Keypad.press(screen(frame), 0);
		// Pressing action id 0, which confirms a pasted seed below, opens no dialog while only ten
		// characters are entered.
		assertNull(dialog(frame));
		type(frame, " FGHIJ6789X\b0\n");
		assertArrayEquals(seedData(), stored().getData());
		// After the seed is stored, the dialog that asks for the client mode comes up.
		assertEquals(Messages.get("client_mode"), text(dialog(frame)));
	}

	@Test
	public void pastedSeedIsStoredWithTheConfirmKey() throws Exception
	{
		MainFrame frame = start("phone");
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
			new StringSelection("abcde12345\nfghij67890"), null);
		select(item(frame, "seed", "seed_paste"));
		Keypad.press(screen(frame), 0);
		assertArrayEquals(seedData(), stored().getData());
	}

	@Test
	public void chosenClientModeIsStored() throws Exception
	{
		seeded("challenge");
		// A new SessionMessage reads the file back, apart from the running window.
		assertEquals(SyncMode.CHALLENGE, stored().getType());
	}

	@Test
	public void synchronizedPasswordUsesAndStoresTheCounter() throws Exception
	{
		MainFrame frame = seeded("synchronized");
		enter(frame, "123456");
		// In synchronized mode the challenge is the counter, written as eight digits. The counter
		// starts at 0 and is stored as 1 after one password.
		assertEquals(otp("123456", "00000000"), clipboard());
		assertEquals(1, stored().getSequence());
		// Exit leaves the password screen, so the next enter starts a new PIN.
		Keypad.press(screen(frame), EXIT);
		enter(frame, "123456");
		assertEquals(otp("123456", "00000001"), clipboard());
	}

	@Test
	public void challengePasswordUsesPinAndChallenge() throws Exception
	{
		MainFrame frame = seeded("challenge");
		enter(frame, "654321");
		enter(frame, "12345678");
		assertEquals(otp("654321", "12345678"), clipboard());
	}

	@Test
	public void exitDropsTheInputBackDeletesAndEnterWaitsForTheWholePin() throws Exception
	{
		MainFrame frame = seeded("synchronized");
		// Traced: exit drops the 999, and enter after 12345 is ignored because the PIN is short.
		// Back then removes the 5, so 56 gives 123456.
		keys(frame, "999");
		Keypad.press(screen(frame), EXIT);
		enter(frame, "12345");
		Keypad.press(screen(frame), BACK);
		enter(frame, "56");
		assertEquals(otp("123456", "00000000"), clipboard());
	}

	@Test
	public void restartGoesToPinEntryWithTheStoredSeedModeAndCounter() throws Exception
	{
		MainFrame frame = seeded("synchronized");
		enter(frame, "123456");
		frame.dispose();
		// A second start reads the stored file. It shows neither seed entry nor the mode dialog,
		// and the counter goes on at 1.
		frame = start();
		assertFalse(isSeedEntry(frame));
		assertNull(dialog(frame));
		enter(frame, "123456");
		assertEquals(otp("123456", "00000001"), clipboard());
	}

	@Test
	public void tamperedFileShowsTheSeedErrorWhoseExitEndsTheProgram() throws Exception
	{
		MainFrame frame = tampered();
		// The flipped byte makes the stored block fail its check, so start shows the seed error.
		assertEquals(Messages.get("seed_error"), text(dialog(frame)));
		// The dialog button labelled with the file_exit text must end the program.
		assertExits(() -> choose(frame, "file_exit"));
	}

	@Test(timeout = 60000)
	public void resetFromTheSeedErrorStoresTheNewSeed() throws Exception
	{
		MainFrame frame = tampered();
		select(item(frame, "seed", "seed_reset"));
		choose(frame, "yes");
		// Yes returns to seed entry. The new seed is then saved over the tampered file, and the
		// restart reads it without an error and with the counter at 1.
		assertTrue(isSeedEntry(frame));
		type(frame, SEED + "\n");
		choose(frame, "synchronized");
		enter(frame, "123456");
		assertEquals(otp("123456", "00000000"), clipboard());
		frame.dispose();
		frame = start();
		assertNull(dialog(frame));
		enter(frame, "123456");
		assertEquals(otp("123456", "00000001"), clipboard());
	}

	@Test
	public void resetAsksAndYesGoesBackToSeedEntry()
	{
		MainFrame frame = seeded("synchronized");
		select(item(frame, "seed", "seed_reset"));
		// No keeps the password screen; only yes returns to seed entry.
		choose(frame, "no");
		assertFalse(isSeedEntry(frame));
		select(item(frame, "seed", "seed_reset"));
		choose(frame, "yes");
		assertTrue(isSeedEntry(frame));
	}

	@Test
	public void alwaysOnTopIsAppliedAndStored()
	{
		MainFrame frame = seeded("synchronized");
		CheckboxMenuItem onTop = (CheckboxMenuItem) item(frame, "window", "window_ontop");
		onTop.setState(true);
		// setState alone notifies no listener, so the item event is dispatched by hand.
		onTop.dispatchEvent(new ItemEvent(
			onTop, ItemEvent.ITEM_STATE_CHANGED, onTop.getLabel(), ItemEvent.SELECTED));
		assertTrue(frame.isAlwaysOnTop());
		frame.dispose();
		frame = start();
		// On restart the flag is read from the stored file and applied to both the window and the
		// menu item.
		assertTrue(frame.isAlwaysOnTop());
		assertTrue(((CheckboxMenuItem) item(frame, "window", "window_ontop")).getState());
	}

	@Test
	public void helpShowsTheHelpTextInAWindowThatCloses()
	{
		MainFrame frame = start();
		select(item(frame, "help", "help_help"));
		// The help window is the first window the frame owns.
		Dialog help = (Dialog) frame.getOwnedWindows()[0];
		assertTrue(help.isShowing());
		assertEquals(Messages.get("help_text"), ((TextArea) help.getComponent(0)).getText());
		help.dispatchEvent(new WindowEvent(help, WindowEvent.WINDOW_CLOSING));
		// Closing disposes the help window, so it is no longer displayable.
		assertFalse(help.isDisplayable());
	}

	@Test
	public void aboutShowsTitleReleaseAndBuildOnTheScreenInUse()
	{
		MainFrame frame = start();
		// The three non-empty dialog labels, joined by newlines the way text() joins them.
		String about = "Mobile ID\nRelease 4.9.2\nBuild 6240";
		select(item(frame, "help", "help_about"));
		assertEquals(about, text(dialog(frame)));
		choose(frame, "ok");
		type(frame, SEED + "\n");
		choose(frame, "synchronized");
		// Checked again from the password screen, so the about dialog is not tied to seed entry.
		select(item(frame, "help", "help_about"));
		assertEquals(about, text(dialog(frame)));
	}

	@Test
	public void changePinOpensTheAddressInTheBrowser() throws Exception
	{
		MainFrame frame = start();
		URI address = new URI(Messages.get("pin_change_url"));
		BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		// A local HTTP server on the host and port of pin_change_url records the path the browser
		// requests. The test passes only if a browser opens and can reach it.
		HttpServer server = HttpServer.create(
			new InetSocketAddress(address.getHost(), address.getPort()), 0);
		server.createContext("/", exchange ->
		{
			requests.add(exchange.getRequestURI().getPath());
			// Status 204 with length -1 sends no body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try
		{
			select(item(frame, "pin", "pin_change"));
			// Waits up to 30 seconds; poll returns null if nothing arrives, and the assertion then
			// fails.
			assertEquals(address.getPath(), requests.poll(30, TimeUnit.SECONDS));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void fileExitAndClosingTheWindowEndTheProgram()
	{
		MainFrame frame = start();
		assertExits(() -> select(item(frame, "file", "file_exit")));
		// Both the menu item and the window-closing event must call System.exit(0).
		assertExits(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
	}

	@Test
	public void counterWrapsAfterEightDigits() throws Exception
	{
		SessionMessage message = stored();
		// 99999999 is the largest eight-digit counter; one more wraps to 0 instead of growing to
		// nine digits.
		message.setSequence(99999999);
		message.incrementSequence();
		assertEquals(0, message.getSequence());
	}

	private static MainFrame start(String... arguments)
	{
		// The lookup straight after main returns relies on the main window already showing.
		Loader.main(arguments);
		for (Frame frame : Frame.getFrames())
			if (frame instanceof MainFrame && frame.isShowing())
				return (MainFrame) frame;
		throw new AssertionError("no main window");
	}

	private static MainFrame seeded(String mode)
	{
		MainFrame frame = start();
		type(frame, SEED + "\n");
		choose(frame, mode);
		return frame;
	}

	/**
	 * Store a seed, change one byte of the stored file and start again.
	 */

	private static MainFrame tampered() throws Exception
	{
		// Flipping the low bit of the first byte changes the 32-byte encrypted block, not the
		// on-top flag written after it.
		seeded("synchronized").dispose();
		RandomAccessFile file = new RandomAccessFile(stored().getFile(), "rw");
		int value = file.read();
		file.seek(0);
		file.write(value ^ 1);
		file.close();
		return start();
	}

	private static ScreenPanel screen(MainFrame frame)
	{
		// CardLayout keeps only the current card visible, so the first visible child is the screen
		// in use.
		for (Component component : frame.getComponents())
			if (component.isVisible())
				return (ScreenPanel) component;
		throw new AssertionError("no screen");
	}

	private static boolean isSeedEntry(MainFrame frame)
	{
		// Only seed entry holds a ProgressBar, so it serves as the marker for that screen.
		for (Component component : screen(frame).getComponents())
			if (component instanceof ProgressBar)
				return true;
		return false;
	}

	private static DialogPanel dialog(MainFrame frame)
	{
		// An open dialog is taken to be the screen's first child; any other first child gives
		// null.
		Component top = screen(frame).getComponent(0);
		return top instanceof DialogPanel ? (DialogPanel) top : null;
	}

	private static String text(DialogPanel dialog)
	{
		String text = "";
		for (Component component : dialog.getComponents())
			if (component instanceof Label && ((Label) component).getText().length() > 0)
				text += (text.length() > 0 ? "\n" : "") + ((Label) component).getText();
		return text;
	}

	/**
	 * Press the button of the dialog on the screen whose text has this key.
	 */

	private static void choose(MainFrame frame, String key)
	{
		for (Component component : dialog(frame).getComponents())
			if (component instanceof Button && ((Button) component).getLabel().equals(Messages.get(key)))
				component.dispatchEvent(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, ""));
	}

	private static MenuItem item(MainFrame frame, String menu, String item)
	{
		MenuBar bar = frame.getMenuBar();
		for (int index = 0; index < bar.getMenuCount(); ++index)
			for (int entry = 0; entry < bar.getMenu(index).getItemCount(); ++entry)
				if (bar.getMenu(index).getLabel().equals(Messages.get(menu))
					&& Messages.get(item).equals(bar.getMenu(index).getItem(entry).getLabel()))
					return bar.getMenu(index).getItem(entry);
		throw new AssertionError(menu + " > " + item);
	}

	private static void select(MenuItem item)
	{
		item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getLabel()));
	}

	private static void type(MainFrame frame, String text)
	{
		ScreenPanel panel = screen(frame);
		for (char ch : text.toCharArray())
			panel.dispatchEvent(new KeyEvent(
				panel, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, ch));
	}

	private static void keys(MainFrame frame, String digits)
	{
		for (char digit : digits.toCharArray())
			Keypad.press(screen(frame), DIGITS[digit - '0']);
	}

	private static void enter(MainFrame frame, String digits)
	{
		keys(frame, digits);
		Keypad.press(screen(frame), ENTER);
	}

	private static String clipboard() throws Exception
	{
		// The tests read passwords from the system clipboard, where the client puts them.
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	private static byte[] seedData()
	{
		return SeedCipher.decodeSeed(SEED, progress -> { });
	}

	private static String otp(String pin, String challenge)
	{
		return SeedCipher.generateOtp(seedData(), pin, challenge);
	}

	private static SessionMessage stored() throws Exception
	{
		// Each call reads the file under the current user.home anew. With no file yet, the
		// constructor returns after deriving the keys, as counterWrapsAfterEightDigits relies on.
		return new SessionMessage(new KeyDerivation());
	}

	/**
	 * Check that the action ends the program with status zero, trapping the exit.
	 */

	private static void assertExits(Runnable action)
	{
		// The manager allows every permission so the program runs on, but turns System.exit into a
		// SecurityException whose message holds the status.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission permission)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			action.run();
			// Reached only if the action returns without calling exit.
			fail("the program goes on");
		}
		catch (SecurityException exception)
		{
			assertEquals("exit 0", exception.getMessage());
		}
		finally
		{
			// Removed in finally, so later tests run without the trapping manager.
			System.setSecurityManager(null);
		}
	}
}
