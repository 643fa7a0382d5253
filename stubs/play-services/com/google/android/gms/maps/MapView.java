package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/**
 * Stand-in for the Play services MapView: a plain view holding a GoogleMap (from onCreate on).
 * It draws a light background and the map's polylines, and shows each marker as a clickable
 * ImageView child tagged with its Marker, standing on the marker's projected position; a click
 * on it reaches the map's OnMarkerClickListener. While resumed, the map's my-location layer
 * listens to the platform LocationManager.
 */
public class MapView extends FrameLayout {
    private GoogleMap map;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MapsInitializer.initialize(context);
        setBackgroundColor(0xffede9e0);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
    }

    public void onResume() {
        map.setResumed(true);
    }

    public void onPause() {
        map.setResumed(false);
    }

    public void onDestroy() {
        map.setResumed(false);
    }

    public GoogleMap getMap() {
        return map;
    }

    /** Brings the marker views in line with the map's markers and redraws. */
    void refresh() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            Object tag = getChildAt(i).getTag();
            if (tag instanceof Marker && !map.markers.contains(tag)) {
                removeViewAt(i);
            }
        }
        for (final Marker marker : map.markers) {
            View view = findViewWithTag(marker);
            if (view == null) {
                ImageView image = new ImageView(getContext());
                image.setTag(marker);
                image.setMinimumWidth(24);
                image.setMinimumHeight(24);
                if (marker.getIcon() != null) {
                    image.setImageBitmap(marker.getIcon().getBitmap());
                }
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        map.markerTapped(marker);
                    }
                });
                addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                view = image;
            }
            view.setRotation(marker.getRotation());
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map == null) {
            return;
        }
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view.getTag() instanceof Marker) {
                // The bottom centre of the image stands on the marker's point.
                Point p = projection.toScreenLocation(((Marker) view.getTag()).getPosition());
                int x = p.x - view.getMeasuredWidth() / 2;
                view.layout(x, p.y - view.getMeasuredHeight(), x + view.getMeasuredWidth(), p.y);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        Projection projection = map.getProjection();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Path path = new Path();
            for (int i = 0; i < line.getPoints().size(); i++) {
                Point p = projection.toScreenLocation(line.getPoints().get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }
}
