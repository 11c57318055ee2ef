// Stand-in for the host framework: collects the bindings that the IoC modules declare. A binding
// is keyed by its interface and id; a repeated key replaces the earlier binding.
package pt.bratevex.utils.ioc.modules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IoCBinder {

    public static class Binding {

        public final Class<?> type;

        public final Class<?> implementation;

        public String id;

        public boolean singleton;

        Binding(Class<?> type, Class<?> implementation) {
            this.type = type;
            this.implementation = implementation;
        }

        public Binding withId(String id) {
            this.id = id;
            return this;
        }

        public Binding asSingleton() {
            this.singleton = true;
            return this;
        }
    }

    private final List<Binding> bindings = new ArrayList<Binding>();

    public <T> Binding bind(Class<T> type, Class<? extends T> implementation) {
        Binding binding = new Binding(type, implementation);
        bindings.add(binding);
        return binding;
    }

    /** The bindings in declaration order, one per interface and id, the last declared winning. */
    public Collection<Binding> getBindings() {
        Map<String, Binding> unique = new LinkedHashMap<String, Binding>();
        for (Binding binding : bindings) {
            unique.put(binding.type.getName() + "#" + binding.id, binding);
        }
        return unique.values();
    }
}
