// Stand-in for the host framework: the IoC registry. It gathers the bindings of the host's own
// module and of every IIoCModule that java.util.ServiceLoader finds, and hands them on to Guice,
// which creates the instances and fills their @Inject fields. A binding without id is found by its
// interface alone, one with an id by interface and id.
package pt.bratevex.dif.ioc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Singleton;
import com.google.inject.binder.ScopedBindingBuilder;
import com.google.inject.name.Names;

import pt.bratevex.utils.ioc.modules.IIoCModule;
import pt.bratevex.utils.ioc.modules.IoCBinder;

public class DIFIoCRegistry {

    private static DIFIoCRegistry registry;

    private final IoCBinder binder = new IoCBinder();

    private final Injector injector;

    private DIFIoCRegistry() {
        new HostServicesModule().configure(binder);
        for (IIoCModule module : ServiceLoader.load(IIoCModule.class)) {
            module.configure(binder);
        }
        injector = Guice.createInjector(new AbstractModule() {

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            protected void configure() {
                for (IoCBinder.Binding binding : binder.getBindings()) {
                    ScopedBindingBuilder builder = binding.id == null ? bind((Class) binding.type).to(binding.implementation)
                            : bind((Class) binding.type).annotatedWith(Names.named(binding.id)).to(binding.implementation);
                    if (binding.singleton) {
                        builder.in(Singleton.class);
                    }
                }
            }
        });
    }

    public static synchronized DIFIoCRegistry getRegistry() {
        if (registry == null) {
            registry = new DIFIoCRegistry();
        }
        return registry;
    }

    public static <T> T get(Class<T> type) {
        return getRegistry().getImplementation(type);
    }

    public <T> T getImplementation(Class<T> type) {
        return getImplementation(type, null);
    }

    /** Null when nothing is bound to the interface under that id. */
    public <T> T getImplementation(Class<T> type, String id) {
        for (IoCBinder.Binding binding : binder.getBindings()) {
            if (binding.type == type && (id == null ? binding.id == null : id.equals(binding.id))) {
                return instance(type, binding);
            }
        }
        return null;
    }

    /** Every implementation bound to the interface, with or without id; null when there is none. */
    public <T> List<T> getImplementations(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (IoCBinder.Binding binding : binder.getBindings()) {
            if (binding.type == type) {
                result.add(instance(type, binding));
            }
        }
        return result.isEmpty() ? null : result;
    }

    /** Binding id to implementation class, for the bindings of the interface that have an id. */
    public Map<String, Class<?>> getImplementationsClassMap(Class<?> type) {
        Map<String, Class<?>> result = new LinkedHashMap<String, Class<?>>();
        for (IoCBinder.Binding binding : binder.getBindings()) {
            if (binding.type == type && binding.id != null) {
                result.put(binding.id, binding.implementation);
            }
        }
        return result;
    }

    private <T> T instance(Class<T> type, IoCBinder.Binding binding) {
        return injector.getInstance(binding.id == null ? Key.get(type) : Key.get(type, Names.named(binding.id)));
    }
}
