// Stand-in for the host framework: marker of a business object whose attributes are read by name.
package pt.bratevex.utils.common;

public interface IBeanAttributes {
}
