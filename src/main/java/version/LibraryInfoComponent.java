/*
 * Builds a version description from library entries. The set injected at construction is joined
 * once, and the registry's current entries are appended on every describe call. component
 * registers this class as the VersionDescriber, and it depends on every VersionInfo in the
 * container's set.
 */
package version;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class LibraryInfoComponent implements VersionDescriber {
    private final String info;
    private final VersionRegistry registry;

    LibraryInfoComponent(Set<VersionInfo> set, VersionRegistry versionRegistry) {
        this.info = joinVersions(set);
        this.registry = versionRegistry;
    }

    public static Component component() {
        return Component.builder(VersionDescriber.class).add(Dependency.setOf(VersionInfo.class)).factory(container -> new LibraryInfoComponent(container.setOf(VersionInfo.class), VersionRegistry.getInstance())).build();
    }

    /**
     * Joins entries as name/version separated by single spaces, with no trailing space. For
     * example, entries a/1 and b/2 give "a/1 b/2", and an empty set gives an empty string. Order
     * follows the set's iteration.
     */
    private static String joinVersions(Set<VersionInfo> set) {
        StringBuilder sb = new StringBuilder();
        Iterator<VersionInfo> it = set.iterator();
        while (it.hasNext()) {
            VersionInfo next = it.next();
            sb.append(next.getLibraryName());
            sb.append('/');
            sb.append(next.getVersion());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    @Override // version.VersionDescriber
    public String describe() {
        // The empty check avoids a trailing space when the registry holds nothing.
        if (this.registry.getLibraries().isEmpty()) {
            return this.info;
        }
        return this.info + ' ' + joinVersions(this.registry.getLibraries());
    }
}
