package util.trace;

/**
 * Completely reckless and brutal implementation of a {@link StackTraceTrimmer} strategy.
 * It removes chunks of {@link StackTraceElement}s from the middle of a stack trace and joins
 * preserved parts with no consideration of their continuity.
 */
public class HeadTailTrimmer implements StackTraceTrimmer {
  public final int maxDepth;

  public HeadTailTrimmer(int maxDepth){
    this.maxDepth = maxDepth;
  }

  @Override
  public StackTraceElement[] trim(StackTraceElement[] fullTrace) {
    // Traces already within maxDepth come back as the same array, not a copy.
    if (fullTrace.length <= maxDepth) {
      return fullTrace;
    }
    // An odd element goes to the head: maxDepth 5 keeps the first 3 and last 2 frames.
    final int elemsFromEnd = maxDepth / 2;
    final int elemsFromStart = maxDepth - elemsFromEnd;
    final StackTraceElement[] newTrace = new StackTraceElement[maxDepth];
    System.arraycopy(fullTrace, 0, newTrace, 0, elemsFromStart);
    System.arraycopy(fullTrace,
        fullTrace.length - elemsFromEnd,
        newTrace,
        elemsFromStart,
        elemsFromEnd);
    return newTrace;
  }
}
