package version;

import android.content.Context;

import h3.c_2;
import h3.r_2;

public abstract class LibraryVersionComponents {

    public interface VersionExtractor {
        String extract(Object obj);
    }

    /**
     * The version is fixed when the component is declared.
     */
    public static c_2 libraryComponent(String libraryName, String version) {
        return c_2.l(VersionInfo.create(libraryName, version), VersionInfo.class);
    }

    /**
     * Here the version is computed when the container builds the component, from its Context.
     */
    public static c_2 contextLibraryComponent(String libraryName, final VersionExtractor versionExtractor) {
        return c_2.m(VersionInfo.class).b(r_2.k(Context.class)).f(container -> VersionInfo.create(libraryName, versionExtractor.extract((Context) container.a(Context.class)))).d();
    }
}
