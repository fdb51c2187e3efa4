/*
 * Lazily created, process-wide holder of library versions. It is obtained through getInstance and
 * read through getLibraries as a view that callers cannot modify.
 */
package version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VersionRegistry {
    private static volatile VersionRegistry instance;
    private final Set<VersionInfo> libraries = new HashSet();

    VersionRegistry() {
    }

    public static VersionRegistry getInstance() {
        // Double-checked locking. The volatile field lets the unlocked first read see a fully
        // built instance, and the second read under the lock stops two threads from creating
        // separate registries.
        VersionRegistry versionRegistry = instance;
        if (versionRegistry == null) {
            synchronized (VersionRegistry.class) {
                versionRegistry = instance;
                if (versionRegistry == null) {
                    versionRegistry = new VersionRegistry();
                    instance = versionRegistry;
                }
            }
        }
        return versionRegistry;
    }

    Set<VersionInfo> getLibraries() {
        Set<VersionInfo> unmodifiable;
        synchronized (this.libraries) {
            unmodifiable = Collections.unmodifiableSet(this.libraries);
        }
        return unmodifiable;
    }
}
