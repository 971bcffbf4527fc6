package com.apptimize;

/**
 * Public description of a value that applies without a test: an instant update or a winner.
 */
public interface ApptimizeInstantUpdateOrWinnerInfo {
}
