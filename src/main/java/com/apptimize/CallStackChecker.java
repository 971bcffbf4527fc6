/*
 * Walks the current thread's stack for frames that belong to any method of a ValueBinding, and
 * logs an error with a trace in three cases: such a frame is not the expected method, the binding
 * holds two methods sharing class and name, or the same method appears twice at one line number.
 * checkCallStack drives the scan, calling matches to compare frames by declaring-class name and
 * method name, hasDuplicateMethods to inspect the binding's list, and hasRepeatedFrame to re-read
 * the stack. Nothing is thrown, and each offending frame-method pair produces its own log entry.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for checking the current call stack against the methods of a {@code ValueBinding}
 */
public class CallStackChecker {

    private static final String TAG = CallStackChecker.class.getSimpleName();

    /**
     * Stack frames carry no parameter types, so every overload of one name in one class matches
     * the same frame.
     */
    private static boolean matches(final StackTraceElement stackTraceElement, final Method method) {
        return stackTraceElement.getClassName().equals(method.getDeclaringClass().getName()) &&
                stackTraceElement.getMethodName().equals(method.getName());
    }

    /**
     * Compares every pair and skips a pair only when equals holds, so foo(int) and foo(String)
     * declared in one class count as duplicates, while the same Method listed twice does not;
     * empty or single-element lists return false.
     */
    private static boolean hasDuplicateMethods(List<Method> methods) {
        for (Method first : methods) {
            for (Method second : methods) {
                if (first.equals(second)) {
                    continue;
                } else if (first.getDeclaringClass().equals(second.getDeclaringClass())
                        && first.getName().equals(second.getName())) {
                    return true;
                }
            }

        }
        return false;
    }

    private static boolean hasRepeatedFrame(StackTraceElement[] elements, Method method) {
        Set<Integer> lines = new HashSet<Integer>();
        for(StackTraceElement element : elements) {
            if(matches(element, method)) {
                if (lines.contains(element.getLineNumber())) {
                    return true;
                }
                else {
                    lines.add(element.getLineNumber());
                }
            }
        }
        return false;
    }

    /** Checks the current thread's call stack for the methods of the given ValueBinding.
     * When one of them is on the stack without matching the given method, or its match is ambiguous,
     * an exception containing the stack trace of the current thread is logged */
    public static void checkCallStack(final ValueBinding binding, final Method method) {
        List<Method> methods = binding.getMethods();
        // The scan includes the frames of getStackTrace and checkCallStack themselves, which match
        // only if a binding method shares their class and name.
        for (final StackTraceElement stackTraceElement : Thread.currentThread().getStackTrace()) {
            for (final Method recursiveMethod : methods) {
                final boolean valid;
                if (matches(stackTraceElement, recursiveMethod)) {
                    // Any frame of a binding method other than the requested one is flagged before
                    // the costlier list and stack checks run.
                    if (!matches(stackTraceElement, method)) {
                        valid = false;
                    } else if (hasDuplicateMethods(methods)) {
                        valid = false;
                    } else if (hasRepeatedFrame(Thread.currentThread().getStackTrace(), recursiveMethod)) {
                        valid = false;
                    }
                    else {
                        valid = true;
                    }
                    if (!valid) {
                        // The Exception is never thrown; it only carries the current stack into
                        // the log.
                        Logger.errorWithTrace(TAG, strings[0] + binding.getName() + strings[1],
                                new Exception());
                    }
                }
            }
        }
    }

    // Strings are stored XOR-masked and unmasked when the class is loaded.
    private static String decode(String encoded) {
        // Each char is XORed with one of five masks chosen by its position modulo 5, so the same
        // routine both masks and unmasks, and interning returns the pooled instance.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 122;
                    break;
                case 1:
                    mask = 127;
                    break;
                case 2:
                    mask = 87;
                    break;
                case 3:
                    mask = 38;
                    break;
                default:
                    mask = 85;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Built during class initialisation; checkCallStack places entries 0 and 1 around the binding
     * name.
     */
    private static final String[] strings = {
            decode(""),
            decode("")
    };
}
