package io.elteren.shutapp.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform NumberPicker, for the timer's hour and minute wheels. Its static
 * getTwoDigitFormatter() is the platform's, which shows 5 as "05".
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
