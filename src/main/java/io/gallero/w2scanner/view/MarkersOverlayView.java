/*
 * Draws one marker drawable at the center of each given rectangle, with rectangle coordinates read
 * as fractions of the view's width and height. setMarkerRectangles starts a ValueAnimator whose
 * evaluator moves the markers from their current positions to the new centers, rewriting the
 * shared markers list and invalidating on each frame. onDraw paints whatever that list holds.
 */
package io.gallero.w2scanner.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import io.gallero.w2scanner.R;
import io.gallero.w2scanner.Rectangle;

import java.util.ArrayList;
import java.util.List;

public class MarkersOverlayView extends View {

    private Drawable markerDrawable = null;

    public MarkersOverlayView(final Context context) {
        super(context);
    }

    /**
     * When attrs is null, markerDrawable stays null and nothing is drawn until setMarkerDrawable
     * supplies one.
     */
    public MarkersOverlayView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (attrs == null) {
            return;
        }
        final TypedArray attributes =
                context.obtainStyledAttributes(attrs, R.styleable.MarkersOverlayView);
        try {
            markerDrawable = attributes.getDrawable(R.styleable.MarkersOverlayView_markerDrawable);
        } finally {
            // The finally block recycles the TypedArray even if reading the drawable throws.
            attributes.recycle();
        }
    }

    public void setMarkerDrawable(final Drawable markerDrawable) {
        this.markerDrawable = markerDrawable;
        invalidate();
    }

    public final void setMarkerRectangles(final List<Rectangle> rectangles) {
        // A running animator is cancelled first so that two animators never write to the markers
        // list at once.
        if (markersAnimator != null) {
            markersAnimator.cancel();
            markersAnimator = null;
        }
        // The start value is a copy of the markers as currently drawn, so a new set of rectangles
        // animates from wherever the previous animation left the markers, while the evaluator
        // rewrites the live list on each frame.
        markersAnimator = ValueAnimator.ofObject(evaluator, new ArrayList<>(markers), ImmutablePoint.fromRectanges(rectangles));
        markersAnimator.start();
    }

    /**
     * Filled only by the evaluator and read by onDraw.
     */
    private final List<ImmutablePoint> markers = new ArrayList<>();
    private final MarkersEvaluator evaluator = new MarkersEvaluator();
    /**
     * Stays null until the first setMarkerRectangles call.
     */
    private ValueAnimator markersAnimator;


    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (markerDrawable == null) {
            return;
        }
        for (ImmutablePoint marker : markers) {
            // Scales the fractional position to pixels: x 0.5 in a 1000-pixel-wide view gives 500.
            final int myX = (int) (marker.x * getWidth());
            final int myY = (int) (marker.y * getHeight());
            // The bounds reach one intrinsic width and height out on each side, so the drawable is
            // drawn at twice its intrinsic size, centered on the point. An intrinsic width of 20
            // at x 500 gives 480 to 520.
            markerDrawable.setBounds(myX - markerDrawable.getIntrinsicWidth(), myY - markerDrawable.getIntrinsicHeight(),
                    myX + markerDrawable.getIntrinsicWidth(), myY + markerDrawable.getIntrinsicHeight());
            markerDrawable.draw(canvas);
        }
    }

    private static final class ImmutablePoint {

        static List<ImmutablePoint> fromRectanges(List<Rectangle> rectangles) {
            List<ImmutablePoint> output = new ArrayList<>();
            for (Rectangle rectangle : rectangles) {
                // The center is the origin plus half the size. x 0.2 with width 0.4 gives 0.4.
                output.add(new ImmutablePoint(rectangle.getX() + rectangle.getWidth() / 2.0F, rectangle.getY() + rectangle.getHeight() / 2.0F));
            }
            return output;
        }

        public final float x;
        public final float y;

        ImmutablePoint(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    private class MarkersEvaluator implements TypeEvaluator<List<ImmutablePoint>> {

        // Writes the interpolated points straight into the view's markers and redraws;
        // the animated value itself is not used.
        @Override
        public List<ImmutablePoint> evaluate(float fraction, List<ImmutablePoint> startValue, List<ImmutablePoint> endValue) {
            ArrayList<ImmutablePoint> newState = new ArrayList<>();

            // Points pair by index, and the result always has as many points as endValue. Start
            // points beyond that count are dropped.
            for (int i = 0; i < endValue.size(); ++i) {
                final ImmutablePoint endPoint = endValue.get(i);
                if (startValue.size() > i) {
                    final ImmutablePoint startPoint = startValue.get(i);
                    // This is linear interpolation. At fraction 0.25, going from 0.2 to 0.6 gives
                    // 0.3.
                    newState.add(new ImmutablePoint(
                            startPoint.x + (endPoint.x - startPoint.x) * fraction,
                            startPoint.y + (endPoint.y - startPoint.y) * fraction
                    ));
                } else {
                    // A point with no start partner appears at once at its end position.
                    newState.add(new ImmutablePoint(endPoint.x, endPoint.y));
                }
            }
            markers.clear();
            markers.addAll(newState);
            invalidate();
            return null;
        }
    }
}
