/*
 * Shows a full-screen color chosen by dragging a cursor along a horizontal hue strip, under a
 * banner ad. The shared currentColorHsv array holds the color: the setters write its slots,
 * getColor converts it to an int, and moveCursor reads the hue back to place the cursor image. The
 * first pass after layout and every handled touch run the same steps: set the three slots, move
 * the cursor, then paint the RelativeLayout background. The ad view is loaded in onCreate and then
 * paused, resumed and destroyed along with the activity.
 */
package com.melvetor.flash.flashlight.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvetor.flash.flashlight.R;
import com.google.android.gms.ads.AdRequest;

public class RainbowActivity extends AppCompatActivity
{
    /**
     * Hue, saturation and value, in the order Color.HSVToColor expects. The array is allocated
     * once in the constructor and only changed in place.
     */
    final float[] currentColorHsv;
    View viewHue;
    ViewGroup viewContainer;
    private com.google.android.gms.ads.AdView mAdView;

    ImageView viewCursor;

    public RainbowActivity()
    {
        currentColorHsv = new float[3];
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rainbow);

        mAdView = (com.google.android.gms.ads.AdView) this.findViewById(R.id.adViewrain);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        viewHue = findViewById(R.id.ambilwarna_viewHue);
        viewCursor = (ImageView) findViewById(R.id.ambilwarna_cursor);
        viewContainer = (ViewGroup) findViewById(R.id.ambilwarna_viewContainer);

        // Posted so it runs after layout. Only then do the strip's measured width and left edge
        // hold real values; read directly in onCreate they would still be 0.
        viewHue.post(new Runnable() {
            public void run() {
                final float newHue = (360f - (360f / (viewHue.getMeasuredWidth() * viewHue.getLeft() + getResources().getDimension(R.dimen.ambilwarna_spacer) + getResources().getDimension(R.dimen.ambilwarna_spacer))));
                setHue(newHue);

                setSat(newHue);
                setVal(newHue);
                moveCursor();

                RelativeLayout simpleColorLinearLayout = (RelativeLayout) findViewById(R.id.simpleColorLinearLayout);
                simpleColorLinearLayout.setBackgroundColor(getColor());
            }
        });

        viewContainer.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    // Touch x is relative to the container, and the hue mapping below treats it as
                    // a position along the strip.
                    float cursor = event.getX();
                    if (cursor < 0)
                        cursor = 0;
                    // Clamps x into the strip. The right edge is pulled just inside the width so
                    // that the mapping below stays above 0.
                    if (cursor > viewHue.getMeasuredWidth())
                        cursor = viewHue.getMeasuredWidth() - 0.001f;

                    // Maps x linearly from 360 at the left edge down to 0 at the right. For
                    // example, on a 720 px strip, x = 180 gives 360 − 0.5 × 180 = 270.
                    float newHue = (360f - (360f / (viewHue.getMeasuredWidth()) * cursor));
                    // A touch at the right edge maps to almost exactly 0, and this floor turns it
                    // into 5.
                    if (newHue < 5f) {
                        newHue = 5f;
                    }
                    setHue(newHue);

                    setSat(newHue);
                    setVal(newHue);
                    moveCursor();

                    RelativeLayout simpleColorLinearLayout = (RelativeLayout) findViewById(R.id.simpleColorLinearLayout);
                    simpleColorLinearLayout.setBackgroundColor(getColor());

                    return true;
                }

                return false;
            }
        });

    }

    /**
     * Converts the three HSV slots into an opaque ARGB int.
     */
    private int getColor() {
        return Color.HSVToColor(currentColorHsv);
    }

    private float getHue() {
        return currentColorHsv[0];
    }

    @SuppressWarnings("unused")
    private float getSat()
    {
        return this.currentColorHsv[1];
    }

    @SuppressWarnings("unused")
    private float getVal()
    {
        return this.currentColorHsv[2];
    }

    private void setHue(float newhue) {
        currentColorHsv[0] = newhue;
    }

    private void setSat(float newsat) {
        currentColorHsv[1] = newsat;
    }

    private void setVal(float newval) {
        currentColorHsv[2] = newval;
    }

    protected void moveCursor() {
        // Reverses the touch mapping to find the cursor's x. On a 720 px strip, hue 270 gives 720
        // − 270 × 720 / 360 = 180. Hue 0 would give the full width, so it is wrapped to the left
        // edge.
        float y = viewHue.getMeasuredWidth() - (getHue() * viewHue.getMeasuredWidth() / 360f);
        if (y == viewHue.getMeasuredWidth())
            y = 0;

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewCursor.getLayoutParams();
        // Margins are measured inside the container's padding, so that padding is subtracted. The
        // cursor is centered on the strip's bottom edge vertically and on the hue position
        // horizontally.
        layoutParams.topMargin = (int) (viewHue.getBottom() - (Math.floor(viewCursor.getMeasuredHeight() / 2)) - viewContainer.getPaddingTop());
        layoutParams.leftMargin = (int) (viewHue.getLeft() + y - Math.floor(viewCursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
        viewCursor.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }
}
