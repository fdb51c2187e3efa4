/*
 * Checks that library version components describe themselves as "name/version" entries joined by
 * spaces. An entry can be a fixed string or computed from the Context, and registry entries follow
 * the declared ones. VersionInfo rejects null parts, and VersionLookup reports the Kotlin
 * runtime's version.
 */
package version;

import static org.junit.Assert.*;

import android.content.Context;
import androidx.test.core.app.ApplicationProvider;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import java.util.Collections;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    @Test
    public void runtimeDescribesDeclaredLibraries() {
        Context context = ApplicationProvider.getApplicationContext();
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(context, Context.class))
                .addComponent(LibraryVersionComponents.libraryComponent("a", "1"))
                .addComponent(LibraryVersionComponents.contextLibraryComponent("b", c -> ((Context) c).getPackageName()))
                .addComponent(LibraryInfoComponent.component()).build();
        String text = runtime.get(VersionDescriber.class).describe();
        String b = "b/" + context.getPackageName();
        // Either order is accepted, since the assertion does not assume an order for the declared
        // libraries.
        assertTrue(text, text.equals("a/1 " + b) || text.equals(b + " a/1"));
    }

    @Test
    public void registryEntriesFollowAfterASpace() {
        // Overrides the package-private getLibraries, which is why this test lives in package
        // version.
        VersionRegistry registry = new VersionRegistry() {
            @Override
            Set<VersionInfo> getLibraries() {
                return Collections.singleton(VersionInfo.create("r", "3"));
            }
        };
        // The declared entry comes first and the registry's entry follows after a single space.
        assertEquals("a/1 r/3", new LibraryInfoComponent(Collections.singleton(VersionInfo.create("a", "1")), registry).describe());
    }

    @Test
    public void nullNameOrVersionIsRejected() {
        assertThrows(NullPointerException.class, () -> VersionInfo.create(null, "1"));
        assertThrows(NullPointerException.class, () -> VersionInfo.create("a", null));
    }

    @Test
    public void readsKotlinVersion() {
        assertEquals(kotlin.KotlinVersion.CURRENT.toString(), VersionLookup.readVersion());
    }
}
