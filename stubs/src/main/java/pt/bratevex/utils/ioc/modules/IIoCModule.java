// Stand-in for the host framework: a module of IoC bindings, found by java.util.ServiceLoader.
package pt.bratevex.utils.ioc.modules;

public interface IIoCModule {

    public void configure(IoCBinder binder);
}
