package com.lanlenix.mid.clients.mobileid;

/**
 * Launch time settings.
 */

public final class ClientSettings
{
	/**
	 * Enable the hidden text field and caret based editing for seed input.
	 */

	public static boolean extendedInput = false;

	/**
	 * Label layout values for the PIN display.
	 */

	public static int[] pinLayout = new int[] {0, 0};

	/**
	 * Label layout values for the seed display.
	 */

	public static int[] seedLayout = new int[] {0, 0, 0};
}
