/*
 * Rewrites a registrar's component list so that each named component's factory runs between
 * TraceSession.start and TraceSession.end, using the component's name. Unnamed components pass
 * through unchanged, and the list keeps the registrar's order.
 */
package tracing;

import com.google.firebase.components.ComponentRegistrar;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {
    @Override // com.google.firebase.components.ComponentRegistrarProcessor
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        ArrayList arrayList = new ArrayList();
        for (Component component : componentRegistrar.getComponents()) {
            final String name = component.getName();
            if (name != null) {
                // The original is kept in its own final variable because component is reassigned,
                // and the lambda must still reach the unwrapped factory.
                final Component original = component;
                // Wrap the factory so its creation runs inside a trace section named after the component
                component = component.withFactory(container -> {
                    try {
                        TraceSession.start(name);
                        return original.getFactory().create(container);
                    } finally {
                        TraceSession.end();
                    }
                });
            }
            arrayList.add(component);
        }
        return arrayList;
    }
}
