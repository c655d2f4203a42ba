package app.ui;

import java.awt.Frame;
import java.lang.reflect.Method;

/**
 * Calls Frame.setAlwaysOnTop(boolean) through reflection, so that nothing
 * fails where the method is missing.
 */
public final class AlwaysOnTop {
    private boolean enabled = true;

    private AlwaysOnTop() {}
    
    public AlwaysOnTop(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Executes Frame.setAlwaysOnTop(boolean).
     */
    public final void setAlwaysOnTop(final Frame frame, final boolean b) {
        try {
            Method method = getSetterMethod();
            // All failures are swallowed, including a missing method, so on runtimes without it
            // this does nothing.
            method.invoke(frame, new Boolean(b));
        } catch (Throwable t) {}
    }
    
    /**
     * Gets whether this is enabled and there is a setAlwaysOnTop(boolean)
     * method in the java.awt.Frame class.
     */
    public final boolean isSupported() {
        try {
            // A disabled instance reports false without looking up the method.
            if (!enabled) {
                return enabled;
            }
            
            getSetterMethod();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    private static Method getSetterMethod() throws NoSuchMethodException {
        Class clazz = Frame.class;
        Class[] parameterTypes = new Class[] {Boolean.TYPE};
        return clazz.getMethod("setAlwaysOnTop", parameterTypes);
    }
}
