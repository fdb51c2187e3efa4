/*
 * Immutable pair of library name and version. It rejects null for either field and is equal to any
 * VersionInfo with the same name and version.
 */
package version;

final class LibraryVersion extends VersionInfo {
    private final String libraryName;
    private final String version;

    LibraryVersion(String libraryName, String version) {
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override // version.VersionInfo
    public String getLibraryName() {
        return this.libraryName;
    }

    @Override // version.VersionInfo
    public String getVersion() {
        return this.version;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Equality is checked against the VersionInfo contract, not this class, so other
        // VersionInfo implementations with a matching name and version also compare equal.
        if (obj instanceof VersionInfo) {
            VersionInfo versionInfo = (VersionInfo) obj;
            if (this.libraryName.equals(versionInfo.getLibraryName()) && this.version.equals(versionInfo.getVersion())) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Mixes both field hashes with the multiplier 1000003, so a pair with equal name and
        // version always produces the same hash.
        return ((1000003 ^ this.libraryName.hashCode()) * 1000003) ^ this.version.hashCode();
    }

    public String toString() {
        return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
    }
}
