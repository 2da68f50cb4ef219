/*
 * Joins the trace message with the detail on a new line, when there is a detail; a null message
 * shows as the text null.
 */
package com.pridalio.android.iap.mobill;

/**
 * The server's trace of an error, kept as the cause of a {@link MobillException}.
 */
class MobillTraceException extends Exception {
    private static final long serialVersionUID = -2784335150424117027L;

    MobillTraceException(String traceMessage, String traceDetail) {
        super(traceMessage + (traceDetail != null ? "\n" + traceDetail : ""));
    }
}
