/*
 * Draws the view's image clipped to a circle, making a fresh square bitmap and paint on each draw
 * that passes the size check and keeping no state between draws. onDraw first renders the drawable
 * into an off-screen square whose side is the smaller of the padded width and height. It then
 * paints a circle, shaded with that bitmap, centred in the padded area.
 */
package vn.galvevik.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image centre-cropped into the largest circle that fits the view, e.g.
 * for avatars.
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // When there is no image or the padding leaves no room, the method returns without drawing
        // anything, and super.onDraw is never called on any path.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        int diameter = Math.min(width, height);

        // The drawable is drawn into a square bitmap, scaled to cover it (centre crop); drawables
        // without a size (e.g. a colour) fill it.
        Bitmap square = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Rect oldBounds = drawable.copyBounds();
        int iw = drawable.getIntrinsicWidth();
        int ih = drawable.getIntrinsicHeight();
        if (iw > 0 && ih > 0) {
            // The larger of the two ratios makes the image cover the whole square. For example, a
            // 200x100 image in a 50 square gives max(0.25, 0.5) = 0.5, so it is drawn at 100x50
            // with bounds -25 to 75 across, and the sides are cropped.
            float scale = Math.max((float) diameter / iw, (float) diameter / ih);
            int w = Math.round(iw * scale);
            int h = Math.round(ih * scale);
            drawable.setBounds((diameter - w) / 2, (diameter - h) / 2, (diameter + w) / 2, (diameter + h) / 2);
        } else {
            drawable.setBounds(0, 0, diameter, diameter);
        }
        drawable.draw(new Canvas(square));
        // The bounds saved above are put back, so the change made for this draw does not stay on
        // the drawable.
        drawable.setBounds(oldBounds);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = diameter / 2f;
        canvas.save();
        // This moves the origin so the square sits centred in the padded area. For example, width
        // 100, height 60 and diameter 60 give an x offset of paddingLeft + 20; save and restore
        // undo the move.
        canvas.translate(getPaddingLeft() + (width - diameter) / 2f, getPaddingTop() + (height - diameter) / 2f);
        canvas.drawCircle(radius, radius, radius, paint);
        canvas.restore();
    }
}
