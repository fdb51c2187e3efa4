/*
 * Factory methods that contribute a VersionInfo to the container's VersionInfo set. The version is
 * either fixed or computed from the Context when the component is created.
 */
package version;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public abstract class LibraryVersionComponents {

    public interface VersionExtractor {
        String extract(Object obj);
    }

    public static Component libraryComponent(String libraryName, String version) {
        return Component.intoSet(VersionInfo.create(libraryName, version), VersionInfo.class);
    }

    public static Component contextLibraryComponent(String libraryName, final VersionExtractor versionExtractor) {
        // The extractor runs inside the factory, so it needs the Context dependency declared just
        // before it.
        return Component.intoSetBuilder(VersionInfo.class).add(Dependency.required(Context.class)).factory(container -> VersionInfo.create(libraryName, versionExtractor.extract((Context) container.get(Context.class)))).build();
    }
}
