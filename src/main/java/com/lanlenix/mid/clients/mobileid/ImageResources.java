/*
 * Supplies image resource names for the mobile ID client from one properties bundle, which is
 * loaded once when the class initialises. Each static getter returns the value stored under its
 * own fixed key.
 */
package com.lanlenix.mid.clients.mobileid;

import java.util.ResourceBundle;

public final class ImageResources {

    private static ResourceBundle bundle = null;

    static {
        // The bundle is loaded in the static initialiser, so a missing bundle makes class
        // initialisation fail and no getter can be reached. Lookup uses the default locale.
        bundle = ResourceBundle.getBundle("com.lanlenix.mid.clients.mobileid.images");
    }

    public static String getIcon() {
        // If the key is absent, getString throws MissingResourceException rather than returning
        // null.
        return bundle.getString("Icon"); //$NON-NLS-1$
    }

    public static String getMainBack() {
        return bundle.getString("MainBack"); //$NON-NLS-1$
    }

    public static String getMainDown() {
        return bundle.getString("MainDown"); //$NON-NLS-1$
    }

    public static String getMainMask() {
        return bundle.getString("MainMask"); //$NON-NLS-1$
    }

    public static String getMainShaded() {
        return bundle.getString("MainShaded"); //$NON-NLS-1$
    }

    public static String getMainUp() {
        return bundle.getString("MainUp"); //$NON-NLS-1$
    }

    public static String getSeedBack() {
        return bundle.getString("SeedBack"); //$NON-NLS-1$
    }

    public static String getSeedDown() {
        return bundle.getString("SeedDown"); //$NON-NLS-1$
    }

    public static String getSeedMask() {
        return bundle.getString("SeedMask"); //$NON-NLS-1$
    }

    public static String getSeedShaded() {
        return bundle.getString("SeedShaded"); //$NON-NLS-1$
    }

    public static String getSeedUp() {
        return bundle.getString("SeedUp"); //$NON-NLS-1$
    }
}
