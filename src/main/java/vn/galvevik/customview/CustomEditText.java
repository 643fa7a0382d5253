package vn.galvevik.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that reports taps on its compound drawables, e.g. a clear icon on the right.
 */
public class CustomEditText extends EditText {

    private DrawableClickListener clickListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * On finger up, a touch inside the strip of a compound drawable (left, top, right, bottom)
     * goes to the listener; the text field then gets a cancel instead of the tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null) {
            Drawable[] drawables = getCompoundDrawables();
            float x = event.getX();
            float y = event.getY();
            DrawableClickListener.DrawablePosition target = null;
            if (drawables[0] != null && x <= getPaddingLeft() + drawables[0].getBounds().width()) {
                target = DrawableClickListener.DrawablePosition.LEFT;
            } else if (drawables[2] != null
                    && x >= getWidth() - getPaddingRight() - drawables[2].getBounds().width()) {
                target = DrawableClickListener.DrawablePosition.RIGHT;
            } else if (drawables[1] != null && y <= getPaddingTop() + drawables[1].getBounds().height()) {
                target = DrawableClickListener.DrawablePosition.TOP;
            } else if (drawables[3] != null
                    && y >= getHeight() - getPaddingBottom() - drawables[3].getBounds().height()) {
                target = DrawableClickListener.DrawablePosition.BOTTOM;
            }
            if (target != null) {
                clickListener.onClick(target);
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    public interface DrawableClickListener {

        enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT}

        void onClick(DrawablePosition target);
    }
}
