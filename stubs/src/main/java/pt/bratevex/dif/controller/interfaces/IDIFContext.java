// Stand-in for the host framework: the context of a request, handed in by the host.
package pt.bratevex.dif.controller.interfaces;

public interface IDIFContext {
}
