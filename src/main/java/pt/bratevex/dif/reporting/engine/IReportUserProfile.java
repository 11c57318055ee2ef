package pt.bratevex.dif.reporting.engine;

import java.util.Map;

import pt.bratevex.dif.controller.interfaces.IDIFContext;

/**
 * A user profile; validateProfile checks it against the current context and report variables.
 */
public interface IReportUserProfile {

    public String getDescription();

    public String getId();

    public boolean validateProfile(IDIFContext context, Map<String, Object> reportBusinessCtxVars);
}
