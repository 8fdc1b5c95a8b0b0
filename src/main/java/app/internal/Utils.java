/*
 * Declares a holder that cannot be instantiated, with a private constructor and no members.
 */
package app.internal;

public final class Utils {
    private Utils(){}
}
