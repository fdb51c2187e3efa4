package tracing;

import com.google.firebase.components.ComponentRegistrar;

import h3.c_2;
import h3.j_2;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements j_2 {
    @Override // h3.j_2
    public List a(ComponentRegistrar componentRegistrar) {
        ArrayList arrayList = new ArrayList();
        for (c_2 component : (List<c_2>) componentRegistrar.getComponents()) {
            final String name = component.i();
            // Components without a name are added unchanged.
            if (name != null) {
                // The wrapper calls this captured component's factory, not the reassigned
                // variable, so it cannot call itself.
                final c_2 original = component;
                // Wrap the factory so its creation runs inside a trace section named after the component
                component = component.r(container -> {
                    try {
                        TraceSession.start(name);
                        return original.h().a(container);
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
