package co.dalladex.locee;

/**
 * The outcome of one location check: the sign ahead, if any, and when the vehicle reaches it.
 */
public final class PollResult {
    private final Event match;
    private final double matchDistance;
    private final long delayMillis;
    private final double confidence;
    private final String warning;

    PollResult(Event match, double matchDistance, long delayMillis, double confidence, String warning) {
        this.match = match;
        this.matchDistance = matchDistance;
        this.delayMillis = delayMillis;
        this.confidence = confidence;
        this.warning = warning;
    }

    public boolean isMatched() { return match != null; }
    public Event getMatch() { return match; }
    /** Distance to the sign in km. */
    public double getMatchDistance() { return matchDistance; }
    public long getDelayMillis() { return delayMillis; }
    public double getConfidence() { return confidence; }
    public String getWarning() { return warning; }
}
