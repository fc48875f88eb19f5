// Replacement for the linear-timer library (not served): the timer states that the app reads.
package io.github.krtkush.lineartimer;

public enum LinearTimerStates {
    INITIALIZED,
    ACTIVE
}
