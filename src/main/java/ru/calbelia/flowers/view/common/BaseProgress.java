package ru.calbelia.flowers.view.common;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Shows a load's progress on a ProgressBar from any thread, and hides the bar once it is full.
 */
public class BaseProgress {
    private final ProgressBar bar;
    private float step;
    private float value;

    public BaseProgress(ProgressBar bar) {
        this.bar = bar;
    }

    /**
     * The next steps updates move the bar from start across range.
     */
    public void setInit(float steps, int range, int start) {
        // Float division: setInit(4, 100, 0) followed by four update(1) calls gives 25, 50, 75 and
        // 100.
        step = range / steps;
        value = start;
        show();
    }

    public void update(int count) {
        value += step * count;
        show();
    }

    private void show() {
        // Rounded before posting so later updates cannot change the queued value; the bar hides
        // once it reaches its max.
        int progress = Math.round(value);
        bar.post(() -> {
            bar.setProgress(progress);
            bar.setVisibility(progress < bar.getMax() ? View.VISIBLE : View.GONE);
        });
    }
}
