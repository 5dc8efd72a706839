/*
 * Drags a sticker. On touch down it hides the controls of every view in Best_Photo_HomeActivity's
 * shared fingerViews list, stores which sticker was touched in a static index, and records the
 * starting margins of the touched view and both companion views. On each move, the same raw-screen
 * offset is added to all three starting margins, so they travel as one. All three views need
 * FrameLayout.LayoutParams, and the touched view's grandparent must be a Best_Photo_FingerView.
 */
package best.edtphoto.arabman_suitchanger;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

// Moves the touched view together with two companion views.
class DragTouchListener implements View.OnTouchListener {

    private View firstView;
    private View secondView;

    TouchPoint touchDown;
    FrameLayout.LayoutParams viewParams;

    FrameLayout.LayoutParams firstViewParams;
    FrameLayout.LayoutParams secondViewParams;

    int viewStartLeft, viewStartTop, firstStartLeft, firstStartTop, secondStartLeft, secondStartTop;

    DragTouchListener(View view, View view2) {
        super();
        firstView = view;
        secondView = view2;
    }

    private TouchPoint toRawPoint(MotionEvent motionEvent) {
        return new TouchPoint((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                for (int i=0; i<Best_Photo_HomeActivity.fingerViews.size(); i++) {
                    Best_Photo_HomeActivity.fingerViews.get(i).hideControls();
                }

                // The grandparent's tag must parse as an integer; a non-numeric tag throws
                // NumberFormatException here.
                Best_Photo_HomeActivity.touchedStickerIndex = Integer.parseInt(((Best_Photo_FingerView)view.getParent().getParent()).getTag()+"");

                firstView.setVisibility(View.VISIBLE);
                secondView.setVisibility(View.VISIBLE);

                // The params are cached on the first touch down; the same objects are changed and
                // set back on every move.
                if (viewParams == null) viewParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                if (firstViewParams == null) {
                    firstViewParams = (FrameLayout.LayoutParams) firstView.getLayoutParams();
                    secondViewParams = (FrameLayout.LayoutParams) secondView.getLayoutParams();
                }

                // Raw screen coordinates are used because the touched view itself moves, and
                // coordinates relative to the view would shift with it.
                touchDown = toRawPoint(event);

                viewStartLeft = viewParams.leftMargin;
                viewStartTop = viewParams.topMargin;

                firstStartLeft = firstViewParams.leftMargin;
                firstStartTop = firstViewParams.topMargin;

                secondStartLeft = secondViewParams.leftMargin;
                secondStartTop = secondViewParams.topMargin;
                break;

            case MotionEvent.ACTION_MOVE:
                TouchPoint move = toRawPoint(event);
                // Example: down at (200, 300) and now at (230, 290) gives dx 30 and dy -10, so a
                // view that started at margins (50, 80) moves to (80, 70).
                float dx = move.x - touchDown.x;
                float dy = move.y - touchDown.y;

                viewParams.leftMargin = (int) (viewStartLeft + dx);
                viewParams.topMargin = (int) (viewStartTop + dy);

                view.setLayoutParams(viewParams);

                firstViewParams.leftMargin = (int) (firstStartLeft + dx);
                firstViewParams.topMargin = (int) (firstStartTop + dy);

                firstView.setLayoutParams(firstViewParams);

                secondViewParams.leftMargin = (int) (secondStartLeft + dx);
                secondViewParams.topMargin = (int) (secondStartTop + dy);

                secondView.setLayoutParams(secondViewParams);
                break;

            case MotionEvent.ACTION_UP:
                break;
        }

        // Returns false, so the view's own touch handling still runs after this listener.
        return false;
    }
}
