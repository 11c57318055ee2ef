// Stand-in for the host framework: a user's session, handed in by the host.
package pt.bratevex.dif.controller.interfaces;

public interface IDIFSession {

    public boolean isLogged();

    public Object getAttribute(String name);

    public void addAttribute(String name, Object value);

    public IDIFUser getUser();
}
