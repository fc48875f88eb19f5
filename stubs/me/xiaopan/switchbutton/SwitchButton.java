// Replacement for the switch-button library's SwitchButton (not served): a platform Switch, which
// toggles on a tap and tells its OnCheckedChangeListener.
package me.xiaopan.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
