/*
 * A text view that shows a task's status: done text is struck through in black, pending text is
 * green and missed text is red, with the strike-through cleared for both of the latter.
 */
package com.belneza.android.mytasks.views;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.belneza.android.mytasks.R;

public class EnhancedTaskTextView extends AppCompatTextView {

    /**
     * State codes accepted by setTextState.
     */
    public static final int TASK_DONE = 0;
    public static final int TASK_PENDING = 1;
    public static final int TASK_MISSED = 2;

    public EnhancedTaskTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextState(int state){
        // A value other than these three leaves the paint flags and color unchanged.
        switch (state){
            case TASK_DONE:
                // Only strike-through is set or cleared; the other paint flags stay.
                this.setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                this.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                break;
            case TASK_PENDING:
                this.setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                this.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
                break;
            case TASK_MISSED:
                this.setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                this.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                break;
        }
    }
}
