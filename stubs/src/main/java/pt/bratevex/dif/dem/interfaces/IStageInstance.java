// Stand-in for the host framework: the instance of the stage (page) being served, handed in by the
// host.
package pt.bratevex.dif.dem.interfaces;

public interface IStageInstance {
}
