/*
 * Screen with a single text view whose content, colour and animation the user edits. Tapping the
 * text shows or hides the effect controls: a hue strip, blink and scroll toggles, and a header.
 * The edit icon switches to editing mode with the edit field and a footer, and the done icon hides
 * the footer and effect controls. Both toggles follow one rule: clear the animation, then start
 * blink_scroll if both are on, or the one that is on, or nothing. Colour is kept in
 * currentColorHsv. A touch on the hue container maps its x position to a hue, stores it, moves the
 * cursor and recolours the text. A delayed runnable sets the first colour once the views have been
 * measured.
 */
package com.melvetor.flash.flashlight.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melvetor.flash.flashlight.R;

public class TextActivity extends AppCompatActivity {

    /**
     * HSV triple (index 0 hue, 1 saturation, 2 value). It is written by the setters and read by
     * getColor and moveCursor.
     */
    final float[] currentColorHsv = new float[3];
    EditText edtColorText;
    View viewHue;
    ImageView viewCursor, ivTextChange, ivTextChnageDone;
    ViewGroup viewContainer;
    TextView txtTextView;
    LinearLayout linearChangeEffectHeader, linearChangeEffectFooter;
    Button btnTextEffectChange;
    ToggleButton tbBlink, tbScroll;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        viewHue = findViewById(R.id.ambilwarna_viewHue);
        viewCursor = (ImageView) findViewById(R.id.ambilwarna_cursor);
        viewContainer = (ViewGroup)  findViewById(R.id.ambilwarna_viewContainer);
        edtColorText = (EditText) findViewById(R.id.edtText);
        linearChangeEffectHeader = (LinearLayout) findViewById(R.id.linearChnageEffectsHeader);
        linearChangeEffectFooter = (LinearLayout) findViewById(R.id.linearChnageEffectsFotter);

        tbBlink = (ToggleButton) findViewById(R.id.tbBlinkEffect);
        tbScroll = (ToggleButton) findViewById(R.id.tbScrollEffect);
        ivTextChange = (ImageView) findViewById(R.id.ivTextChange);
        txtTextView = (TextView) findViewById(R.id.tvBlinkText);
        ivTextChnageDone = (ImageView) findViewById(R.id.ivTextEditDone);


        ivTextChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing mode shows the edit field and footer and hides the header and effect
                // controls.
                edtColorText.setVisibility(View.VISIBLE);
                linearChangeEffectHeader.setVisibility(View.GONE);
                linearChangeEffectFooter.setVisibility(View.VISIBLE);
                viewContainer.setVisibility(View.INVISIBLE);
                tbBlink.setVisibility(View.INVISIBLE);
                tbScroll.setVisibility(View.INVISIBLE);


            }
        });

        tbBlink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Clearing first means that when neither toggle ends up checked, no branch starts
                // a new animation and the text stops moving.
                txtTextView.clearAnimation();
                if (tbScroll.isChecked() && isChecked)
                {
                    txtTextView.startAnimation(AnimationUtils.loadAnimation(TextActivity.this, R.anim.blink_scroll));
                }
                else
                {
                    if (isChecked)
                    {
                        txtTextView.startAnimation(AnimationUtils.loadAnimation(TextActivity.this, R.anim.blink));
                    }
                    else
                    {
                        // Unchecking blink while scroll is still on restarts the scroll animation
                        // on its own.
                        if (tbScroll.isChecked())
                        txtTextView.startAnimation(AnimationUtils.loadAnimation(TextActivity.this, R.anim.scroll));
                    }

                }
            }
        });

        tbScroll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                txtTextView.clearAnimation();

                if (tbBlink.isChecked() && isChecked)
                {
                    txtTextView.startAnimation(AnimationUtils.loadAnimation(TextActivity.this, R.anim.blink_scroll));
                }
                else
                {
                    if (isChecked)
                    {
                        txtTextView.startAnimation(AnimationUtils.loadAnimation(TextActivity.this, R.anim.scroll));
                    }
                    else
                    {
                        // Mirrors the blink listener: unchecking scroll while blink is on leaves
                        // only the blink animation.
                        if (tbBlink.isChecked())
                        txtTextView.startAnimation(AnimationUtils.loadAnimation(TextActivity.this, R.anim.blink));
                    }
                }
            }
        });

        ivTextChnageDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit field keeps its current visibility here; only the footer and effect
                // controls are hidden.
                linearChangeEffectFooter.setVisibility(View.GONE);
                viewContainer.setVisibility(View.INVISIBLE);
                tbBlink.setVisibility(View.INVISIBLE);
                tbScroll.setVisibility(View.INVISIBLE);
            }
        });

        // The 200 ms delay lets layout finish first, so the measured width, left edge and cursor
        // size used below are available.
        viewHue.postDelayed(new Runnable() {
            @Override
            public void run() {
                float pos = getResources().getDimension(R.dimen.ambilwarna_spacer);
                // For example, with a width of 300, left 20 and a spacer of 10: 300*20+10+10 =
                // 6020, 360/6020 ≈ 0.06, so the hue is about 359.94.
                float hue = 360f - 360f / (viewHue.getMeasuredWidth() * viewHue.getLeft() + pos + pos);
                setHue(hue);
                setSat(hue);
                setVal(hue);
                moveCursor();
                txtTextView.setTextColor(getColor());
            }
        }, 200);

        viewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only down, move and up events are handled. Others return false and are not
                // consumed.
                if (event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP)
                    return false;
                float x = event.getX();
                // x is clamped into [0, width). The right edge uses width minus 0.001, so the hue
                // stays just above 0 before the floor of 5 below.
                if (x < 0.f)
                    x = 0.f;
                if (x > viewHue.getMeasuredWidth())
                    x = viewHue.getMeasuredWidth() - 0.001f;
                // The left edge maps to 360 and the right edge to 0, evaluated as (360/width)*x.
                // With width 300 and x 150: 360 - 1.2*150 = 180.
                float hue = 360f - 360f / viewHue.getMeasuredWidth() * x;
                // keep the hue from dropping below 5
                if (hue < 5f)
                    hue = 5f;
                setHue(hue);
                setSat(hue);
                setVal(hue);
                moveCursor();
                txtTextView.setTextColor(getColor());
                // Returning true consumes the down event, so the following move and up events keep
                // coming to this listener.
                return true;
            }
        });

        txtTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the footer is showing (editing mode), a tap closes it and hides the effect
                // controls. Otherwise the header's visibility decides whether the header and
                // effect controls are shown or hidden together.
                if (linearChangeEffectFooter.getVisibility() == View.GONE) {
                    if (linearChangeEffectHeader.getVisibility() == View.GONE)
                    {
                        viewContainer.setVisibility(View.VISIBLE);
                        tbBlink.setVisibility(View.VISIBLE);
                        tbScroll.setVisibility(View.VISIBLE);
                        linearChangeEffectHeader.setVisibility(View.VISIBLE);
                    }
                    else{
                        viewContainer.setVisibility(View.INVISIBLE);
                        tbBlink.setVisibility(View.INVISIBLE);
                        tbScroll.setVisibility(View.INVISIBLE);
                        linearChangeEffectHeader.setVisibility(View.GONE);
                    }

                }
                else {
                    linearChangeEffectFooter.setVisibility(View.GONE);
                    viewContainer.setVisibility(View.INVISIBLE);
                    tbBlink.setVisibility(View.INVISIBLE);
                    tbScroll.setVisibility(View.INVISIBLE);
                }
            }
        });


        edtColorText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {


                // An empty field falls back to the literal placeholder "Text" rather than an empty
                // view.
                if (s.length() == 0) {
                    txtTextView.setText("Text");
                } else {
                    txtTextView.setText(s.toString());
                }
            }
        });


    }

    private int getColor() {
            // Color.HSVToColor converts the three stored slots to an opaque ARGB colour int.
            return Color.HSVToColor(currentColorHsv);
        }

    private float getHue() {
        return currentColorHsv[0];
    }

    private float getSat() {
        return currentColorHsv[1];
    }

    private float getVal() {
        return currentColorHsv[2];
    }

    /**
     * Sets current hue.
     * @param hue
     */
    private void setHue(float hue) {
        currentColorHsv[0] = hue;
    }

    /**
     * Sets current sat.
     * @param sat
     */
    private void setSat(float sat) {
        currentColorHsv[1] = sat;
    }

    /**
     * Sets current val.
     * @param val
     */
    private void setVal(float val) {
        currentColorHsv[2] = val;
    }


    protected void moveCursor() {
            // This is the inverse of the touch mapping. With width 300, hue 180 gives 150 and hue
            // 360 gives 0. Hue 0 would give exactly the width and is moved to 0.
            float y = viewHue.getMeasuredWidth() - (getHue() * viewHue.getMeasuredWidth() / 360.f);
            if (y == viewHue.getMeasuredWidth())
                y = 0.f;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewCursor.getLayoutParams();
            // Margins centre the cursor on the strip's bottom edge and on position y. The
            // container padding is subtracted because the margins are measured inside the
            // container.
            layoutParams.topMargin = (int) (viewHue.getBottom() - Math.floor(viewCursor.getMeasuredHeight() / 2) - viewContainer.getPaddingTop());
            layoutParams.leftMargin = (int) (viewHue.getLeft() + y - Math.floor(viewCursor.getMeasuredWidth() / 2) - viewContainer.getPaddingLeft());
            viewCursor.setLayoutParams(layoutParams);
        }


}
