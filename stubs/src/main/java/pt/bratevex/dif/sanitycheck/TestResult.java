// Stand-in for the host framework: the result of a sanity check, with its error message.
package pt.bratevex.dif.sanitycheck;

public class TestResult {

    private final ExecutionResult executionResult;

    private String errorMessage;

    public TestResult(ExecutionResult executionResult) {
        this.executionResult = executionResult;
    }

    public ExecutionResult getExecutionResult() {
        return executionResult;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
