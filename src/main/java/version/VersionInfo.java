/*
 * Holds a library's name and version. create returns a LibraryVersion built from the two strings.
 */
package version;

public abstract class VersionInfo {
    public abstract String getLibraryName();

    public abstract String getVersion();

    public static VersionInfo create(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
    }
}
