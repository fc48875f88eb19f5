/*
 * Plays a spiral frame animation over a color chosen on a horizontal hue strip, painting a
 * FrameLayout. All three slots of currentColorHsv are set from one touch-derived number.
 * moveCursor then places the cursor from the hue, and getColor supplies the background. An initial
 * pass runs 200 ms after onCreate; after that, every DOWN, MOVE or UP touch on the container
 * repeats the same steps.
 */
package com.melvetor.flash.flashlight.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvetor.flash.flashlight.R;

public class SpiralActivity extends Activity {
    Animation animFadeIn;
    View viewHue;
    ViewGroup viewContainer;
    ImageView viewCursor;
    /**
     * Hue, saturation and value in the order HSVToColor expects. The array is allocated once and
     * changed in place.
     */
    final float[] currentColorHsv;

    public SpiralActivity() {
        this.currentColorHsv = new float[3];
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_spiral);
        this.animFadeIn = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.rotate);
        this.viewHue = this.findViewById(R.id.ambilwarna_viewHue);
        this.viewCursor = (ImageView) this.findViewById(R.id.ambilwarna_cursor);
        this.viewContainer = (ViewGroup) this.findViewById(R.id.ambilwarna_viewContainer);

        animate();

        // Delayed by 200 ms so the hue strip has normally been measured before its width and left
        // edge are read.
        this.viewHue.postDelayed(new Runnable() {
            public void run() {
                final float newHue = 360f - 360f / (viewHue.getMeasuredWidth() * viewHue.getLeft() + getResources().getDimension(R.dimen.ambilwarna_spacer) + getResources().getDimension(R.dimen.ambilwarna_spacer));
                setHue(newHue);
                setSat(newHue);
                setVal(newHue);
                moveCursor();

                FrameLayout simpleColorFrameLayout = (FrameLayout) findViewById(R.id.spiralColorFrameLayout);
                simpleColorFrameLayout.setBackgroundColor(getColor());
            }
        }, 200L);
        this.viewContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View v, final MotionEvent event) {
                // Returning true on DOWN keeps the rest of the gesture coming here.
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    float cursor = event.getX();
                    if (cursor < 0.0f) {
                        cursor = 0.0f;
                    }
                    // Keeps x inside the strip. The right edge sits just below the width so the
                    // hue stays above 0.
                    if (cursor > viewHue.getMeasuredWidth()) {
                        cursor = viewHue.getMeasuredWidth() - 0.001f;
                    }
                    // The division comes before the multiplication. On a 400 px strip, x = 100
                    // gives 360 − 0.9 × 100 = 270.
                    float newHue = 360f - 360f / viewHue.getMeasuredWidth() * cursor;
                    // Touches at the right edge map to roughly 0 and are raised to 5.
                    if (newHue < 5.0f) {
                        newHue = 5.0f;
                    }
                    setHue(newHue);
                    setSat(newHue);
                    setVal(newHue);
                    moveCursor();

                    FrameLayout simpleColorFrameLayout = (FrameLayout) findViewById(R.id.spiralColorFrameLayout);
                    simpleColorFrameLayout.setBackgroundColor(getColor());

                    return true;
                }

                return false;
            }
        });

    }

    /**
     * Makes the spiral image visible and controls its background AnimationDrawable. That drawable
     * is read back with getBackground, because start and stop must act on the instance the view
     * actually holds.
     */
    private void animate() {
        ImageView spiralScreenImage =  (ImageView) findViewById(R.id.spiralScreenImage);
        spiralScreenImage.setVisibility(View.VISIBLE);

        spiralScreenImage.setBackgroundResource(R.drawable.spiral_animation);

        final AnimationDrawable frameAnimation = (AnimationDrawable) spiralScreenImage.getBackground();

        if (frameAnimation.isRunning()) {
            frameAnimation.stop();
        } else {
            frameAnimation.stop();

            frameAnimation.start();
        }
    }

    /**
     * Opaque ARGB int built from the three HSV slots.
     */
    private int getColor() {
        return Color.HSVToColor(this.currentColorHsv);
    }

    private float getHue() {
        return this.currentColorHsv[0];
    }

    private void setHue(final float newhue) {
        this.currentColorHsv[0] = newhue;
    }

    private void setSat(final float newsat) {
        this.currentColorHsv[1] = newsat;
    }

    private void setVal(final float newval) {
        this.currentColorHsv[2] = newval;
    }

    protected void moveCursor() {
        // The reverse of the touch mapping. On a 400 px strip, hue 270 gives 400 − 270 × 400 / 360
        // = 100, the original touch x. Hue 0 would land at the full width and is wrapped to 0.
        float y = this.viewHue.getMeasuredWidth() - this.getHue() * this.viewHue.getMeasuredWidth() / 360.0f;
        if (y == this.viewHue.getMeasuredWidth()) {
            y = 0.0f;
        }
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.viewCursor.getLayoutParams();
        // getMeasuredHeight() / 2 is integer division, so Math.floor has nothing left to round; a
        // 25 px cursor gives 12. The container's padding is subtracted because margins are
        // measured inside it.
        layoutParams.topMargin = (int)(this.viewHue.getBottom() - Math.floor(this.viewCursor.getMeasuredHeight() / 2) - this.viewContainer.getPaddingTop());
        layoutParams.leftMargin = (int)(this.viewHue.getLeft() + y - Math.floor(this.viewCursor.getMeasuredWidth() / 2) - this.viewContainer.getPaddingLeft());
        this.viewCursor.setLayoutParams(layoutParams);
    }

}
