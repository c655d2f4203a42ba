/*
 * Pairs each synchronization mode with a display label, which toString returns, and a numeric
 * code; fromCode scans the constants in declaration order and returns the first with a matching
 * code.
 */
package app.ui;

/**
 * A token synchronization mode, with its display label and numeric code.
 */
public enum SyncMode {
    SYNCHRONIZED("Tokenworks Synchronized", 0),
    CHALLENGE("Tokenworks Challenge", 1),
    NONE("None set.", 255);

    private final String label;
    private final int code;

    private SyncMode(String label, int code) {
        this.label = label;
        this.code = code;
    }

    @Override
    public final String toString() {
        return this.label;
    }

    public final int getCode() {
        return this.code;
    }

    public static SyncMode fromCode(int code) {
        for (SyncMode mode : SyncMode.values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        // Any unmatched code, such as 7, ends here and yields NONE, the same constant that its own
        // code 255 maps to.
        return NONE;
    }
}
