// Stands in for unnamed.ClickThrottle, a holder class that came with the Douyu sign-in code.
// Kind: working replacement (one shared field).
package unnamed;

public class ClickThrottle {

    /** Time in milliseconds of the last accepted click. */
    public static long lastClickTime;
}
