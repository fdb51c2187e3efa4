/*
 * Checks that TracingComponentRegistrar, set as a ComponentRuntime processor, runs each named
 * Firebase component's factory inside a trace section named after the component. Unnamed
 * components are returned as the same objects, and the section is closed even when the factory
 * throws. ShadowTrace records which sections are open and which have ended.
 */
package tracing;

import static org.junit.Assert.*;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRuntime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {
    @Test
    public void namedComponentIsTraced() {
        List<String> seen = new ArrayList<>();
        Component<String> named = Component.builder(String.class).name("lib-x")
                .factory(c -> { seen.addAll(ShadowTrace.getCurrentSections()); return "made"; }).build();
        Component<Integer> unnamed = Component.of(7, Integer.class);
        ComponentRegistrar registrar = () -> Arrays.asList(named, unnamed);

        List<Component<?>> processed = new TracingComponentRegistrar().processRegistrar(registrar);
        // The unnamed component at index 1 must come back as the very same instance.
        assertSame(unnamed, processed.get(1));

        // Runnable::run runs work on the calling thread. The String factory runs when get asks for
        // it, after which "lib-x" must appear among the ended sections.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponentRegistrar(registrar).setProcessor(new TracingComponentRegistrar()).build();
        assertEquals("made", runtime.get(String.class));
        assertEquals(Arrays.asList("lib-x"), seen);
        assertTrue(ShadowTrace.getPreviousSections().contains("lib-x"));
    }

    @Test
    public void sectionEndsOnThrow() {
        Component<String> named = Component.builder(String.class).name("bad")
                .factory(c -> { throw new IllegalStateException("boom"); }).build();
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponentRegistrar(() -> Arrays.asList(named)).setProcessor(new TracingComponentRegistrar()).build();
        assertThrows(IllegalStateException.class, () -> runtime.get(String.class));
        // No section may stay open after the factory throws, so the end happens on the failure
        // path too.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }
}
