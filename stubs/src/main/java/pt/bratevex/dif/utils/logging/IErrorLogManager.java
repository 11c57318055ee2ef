// Stand-in for the host framework: the error log service (nothing of it is used here).
package pt.bratevex.dif.utils.logging;

public interface IErrorLogManager {
}
