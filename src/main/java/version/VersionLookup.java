/*
 * Returns the Kotlin runtime's version string, or null when Kotlin classes are absent.
 */
package version;

public abstract class VersionLookup {
    public static String readVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError unused) {
            return null;
        }
    }
}
