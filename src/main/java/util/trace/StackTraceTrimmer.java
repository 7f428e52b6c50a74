/*
 * Strategy that takes a stack trace and returns a shortened one.
 */
package util.trace;

public interface StackTraceTrimmer {
  StackTraceElement[] trim(StackTraceElement[] fullTrace);
}
