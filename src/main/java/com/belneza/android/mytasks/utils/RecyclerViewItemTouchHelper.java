/*
 * Swipe callback for task list rows: only the foreground layout of each TaskAdapter.TaskViewHolder
 * moves, while left and right background views underneath scale with the swipe distance. A
 * finished swipe is passed, with the adapter position, to the listener given in the constructor.
 * Every callback casts the view holder to TaskAdapter.TaskViewHolder, so only that holder type can
 * be used with it.
 */
package com.belneza.android.mytasks.utils;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.RelativeLayout;

import com.belneza.android.mytasks.data.TaskAdapter;

/**
 * My Tasks.
 * Class that implements the RecyclerView ItemTouchHelper to support full animations
 * for item swipes and handles the appearances and removals of both the views
 */

public class RecyclerViewItemTouchHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Receives finished swipes; it is set once, in the constructor.
     */
    private RecyclerItemTouchHelperListener mListener;


    public RecyclerViewItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
        this.mListener = listener;
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The helper reads this result only when drag directions are enabled.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The adapter position is read at swipe time, so the listener gets the row's current
        // index.
        mListener.onSwiped(viewHolder,direction,viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder,  int actionState) {
        if(viewHolder != null) {
            // Only the foreground is handed to the default UI util, so the backgrounds stay in
            // place.
            RelativeLayout foregroundView = ((TaskAdapter.TaskViewHolder)viewHolder).viewForeground;
            getDefaultUIUtil().onSelected(foregroundView);
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            TaskAdapter.TaskViewHolder holder = (TaskAdapter.TaskViewHolder) viewHolder;
            View foregroundView = holder.viewForeground;
            View backgroundViewLeft = holder.viewBackgroundLeft;
            View backgroundViewRight= holder.viewBackgroundRight;
            float posLeftBg;
            float posRightBg;
            // scale of the background views follows the swipe distance
            posLeftBg = dX/foregroundView.getWidth() * 3F;
            posRightBg = dX/foregroundView.getWidth() * 3F;
            // Clamped to 0..1, so the left background grows only on right swipes (positive dX).
            if (posLeftBg > 1F)
                posLeftBg = 1F;
            if (posLeftBg < 0F)
                posLeftBg = 0F;

            // in case of swiping left, the negative value 'pos'
            // will be changed to positive
            if (posRightBg < -1F)
                posRightBg = -1F;

            // Kept in -1..0, so the right background stays at zero scale on right swipes.
            if (posRightBg > 0F)
                posRightBg = 0F;

            // Duration 0 applies the scale at once on each draw pass.
            backgroundViewLeft.animate().scaleX(posLeftBg)
                    .scaleY(posLeftBg).setDuration(0).start();
            // Negated into a positive scale: dX -150 on width 900 gives -0.5, so scale 0.5.
            backgroundViewRight.animate().scaleX(posRightBg * -1F)
                    .scaleY(posRightBg * -1F).setDuration(0).start();


        // The foreground is drawn with the swipe offset over the scaled backgrounds.
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }


    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

            RelativeLayout foregroundView = ((TaskAdapter.TaskViewHolder)viewHolder).viewForeground;
            // Resets the foreground's translation when the swipe or selection ends; the
            // backgrounds are not reset here.
            getDefaultUIUtil().clearView(foregroundView);

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            final RelativeLayout foregroundView = ((TaskAdapter.TaskViewHolder)viewHolder).viewForeground;
            // Translates only the foreground by dX, which reveals the backgrounds.
            getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);

    }

    public interface RecyclerItemTouchHelperListener {
        /**
         * position is the adapter position captured when the swipe finished.
         */
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
    }
}
