package util.trace;

/**
 * Composition of multiple {@link StackTraceTrimmer} strategies executed in order until
 * the trace is no deeper than a cutoff threshold. If the trace is still too deep afterwards,
 * {@link HeadTailTrimmer} is applied as the last step.
 */
public class CompositeStackTrimmer implements StackTraceTrimmer {

  /**
   * Traces at or below this depth pass through untouched, whatever maxDepth is.
   */
  private static final int STACK_DEPTH_CUTOFF = 1024;

  public final StackTraceTrimmer[] trimmers;
  public final HeadTailTrimmer headTailTrimmer;

  public CompositeStackTrimmer(int maxDepth, StackTraceTrimmer... trimmers) {
    this.trimmers = trimmers;
    this.headTailTrimmer = new HeadTailTrimmer(maxDepth);
  }

  @Override
  public StackTraceElement[] trim(StackTraceElement[] fullTrace) {
    if (fullTrace.length <= STACK_DEPTH_CUTOFF) {
      return fullTrace;
    }
    StackTraceElement[] trace = fullTrace;
    // Trimmers run in array order, each on the previous result; no later trimmer runs once a
    // result is within the cutoff.
    for (StackTraceTrimmer trimmer : trimmers) {
      if (trace.length <= STACK_DEPTH_CUTOFF) {
        break;
      }
      trace = trimmer.trim(trace);
    }
    // Fallback cut to maxDepth: a 3000-frame result with maxDepth 1000 keeps 500 head and 500 tail
    // frames.
    return
        trace.length > STACK_DEPTH_CUTOFF ?
            headTailTrimmer.trim(trace) :
            trace;
  }
}
