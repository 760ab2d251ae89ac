// Stand-in for the GL engine's error: a reason, messages for the user and for a log, and where it was made.
package rs.lib.mp;

public class RsError {
    private final String reason;
    private final String userMessage;
    private final String detailMessage;
    private final Throwable constructionStack = new Throwable("RsError constructed");

    public RsError(String reason, String userMessage, String detailMessage) {
        this.reason = reason;
        this.userMessage = userMessage;
        this.detailMessage = detailMessage;
    }

    public String getReason() {
        return reason;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    public Throwable getConstructionStack() {
        return constructionStack;
    }

    @Override
    public String toString() {
        return "RsError(" + reason + ", " + detailMessage + ")";
    }
}
