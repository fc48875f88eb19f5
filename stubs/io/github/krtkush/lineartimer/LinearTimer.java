// Replacement for the linear-timer library (not served): a countdown on the main looper that tells
// its listener the time left while it runs and fills its LinearTimerView's ring as time passes.
package io.github.krtkush.lineartimer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class LinearTimer {

    public interface TimerListener {
        void animationComplete();

        void timerTick(long tickUpdateInMillis);

        void onTimerReset();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Builder settings;
    private LinearTimerStates state = LinearTimerStates.INITIALIZED;
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, endTime - SystemClock.uptimeMillis());
            if (left > 0) {
                settings.view.setSweepAngle(settings.preFillAngle
                        + (360f - settings.preFillAngle) * (settings.duration - left) / settings.duration);
                settings.listener.timerTick(left);
                handler.postDelayed(this, Math.min(settings.tickInterval, left));
            } else {
                settings.view.setSweepAngle(0);
                settings.listener.animationComplete();
            }
        }
    };

    private LinearTimer(Builder settings) {
        this.settings = settings;
    }

    public void startTimer() {
        state = LinearTimerStates.ACTIVE;
        endTime = SystemClock.uptimeMillis() + settings.duration;
        tick.run();
    }

    public void pauseTimer() {
        handler.removeCallbacks(tick);
    }

    public void resetTimer() {
        handler.removeCallbacks(tick);
        state = LinearTimerStates.INITIALIZED;
        settings.view.setSweepAngle(0);
        settings.listener.onTimerReset();
    }

    public LinearTimerStates getState() {
        return state;
    }

    public static class Builder {
        private LinearTimerView view;
        private long duration;
        private float preFillAngle;
        private TimerListener listener;
        private long tickInterval = 1000;

        public Builder linearTimerView(LinearTimerView view) {
            this.view = view;
            return this;
        }

        public Builder duration(long durationInMillis) {
            this.duration = durationInMillis;
            return this;
        }

        /** The part of the ring, in degrees, already run before this countdown starts. */
        public Builder preFillAngle(float angle) {
            this.preFillAngle = angle;
            return this;
        }

        public Builder timerListener(TimerListener listener) {
            this.listener = listener;
            return this;
        }

        /** Ticks count times in each period. */
        public Builder getCountUpdate(int count, long periodInMillis) {
            this.tickInterval = periodInMillis / count;
            return this;
        }

        public LinearTimer build() {
            return new LinearTimer(this);
        }
    }
}
