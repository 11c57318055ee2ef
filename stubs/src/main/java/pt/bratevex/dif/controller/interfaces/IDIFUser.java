// Stand-in for the host framework: the user of a session.
package pt.bratevex.dif.controller.interfaces;

public interface IDIFUser {

    public String getID();
}
