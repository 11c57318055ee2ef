// Stand-in for the host framework: the status of a survey that a user has still to answer; the
// survey is null when there is none.
package pt.bratevex.comquest.business.utils;

public interface IPendingSurveyStatus {

    public Object getSurvey();
}
