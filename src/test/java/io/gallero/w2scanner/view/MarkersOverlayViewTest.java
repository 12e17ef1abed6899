/*
 * Draws a MarkersOverlayView laid out at 400x300 into a canvas that records each nine-patch
 * destination, and checks where the markers land. Every test starts with FIRST already shown and
 * settled by setUp. The animation test then sets new rectangles and moves the paused
 * choreographer's clock a few 16 ms steps to look at the markers mid-move.
 */
package io.gallero.w2scanner.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.gallero.w2scanner.R;
import io.gallero.w2scanner.Rectangle;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class MarkersOverlayViewTest {

    /**
     * The centres are (0.25, 0.2) and (0.7, 0.6), which are pixels (100, 60) and (280, 180) in the
     * 400x300 view.
     */
    private static final List<Rectangle> FIRST = List.of(
            new Rectangle(0.2F, 0.1F, 0.1F, 0.2F), new Rectangle(0.6F, 0.5F, 0.2F, 0.2F));

    private MarkersOverlayView view;
    private int halfWidth;
    private int halfHeight;

    /** Keeps where the marker drawable, a nine-patch, is asked to draw. */
    private static final class RecordingCanvas extends Canvas {
        final List<Rect> drawn = new ArrayList<>();

        @Override
        public void drawPatch(NinePatch patch, Rect dst, Paint paint) {
            // Copies dst so that later changes to the passed Rect leave the recorded entry as it
            // was.
            drawn.add(new Rect(dst));
        }
    }

    @Before
    public void setUp() {
        // Frames come only as the test moves the clock, so an animation can be seen midway.
        ShadowChoreographer.setPaused(true);
        // The marker drawable comes from the markerDrawable attribute, here the platform
        // picture_frame nine-patch.
        view = new MarkersOverlayView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.markerDrawable, "@android:drawable/picture_frame")
                .build());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        Drawable marker = RuntimeEnvironment.getApplication().getDrawable(android.R.drawable.picture_frame);
        // Markers are drawn at twice the drawable's size, so its intrinsic width and height serve
        // as the half extents used by around.
        halfWidth = marker.getIntrinsicWidth();
        halfHeight = marker.getIntrinsicHeight();
        view.setMarkerRectangles(FIRST);
        // Forty 16 ms frames, 640 ms in all, let the first rectangles settle before any test
        // draws.
        runFrames(40);
    }

    private static void runFrames(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private Rect around(int x, int y) {
        return new Rect(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
    }

    private List<Rect> draw() {
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas.drawn;
    }

    @Test
    public void drawsMarkersAtRectangleCentres() {
        // Centres (0.25, 0.2) and (0.7, 0.6) of 400x300, the drawable at twice its size.
        List<Rect> drawn = draw();

        assertEquals(2, drawn.size());
        assertEquals(around(100, 60), drawn.get(0));
        assertEquals(around(280, 180), drawn.get(1));
    }

    @Test
    public void newRectanglesAnimateFromMarkersByIndex() {
        // The new centres are (200, 120), (80, 240) and (340, 255); the third has no old marker at
        // index 2.
        view.setMarkerRectangles(List.of(new Rectangle(0.4F, 0.3F, 0.2F, 0.2F), new Rectangle(0.1F, 0.7F, 0.2F, 0.2F),
                new Rectangle(0.8F, 0.8F, 0.1F, 0.1F)));
        // Eight frames, 128 ms, are taken as midway through the move.
        runFrames(8);

        // Midway, each old marker lies between its old centre and the new one of the same index;
        // the extra third marker stands at its centre (0.85, 0.85) at once.
        List<Rect> drawn = draw();
        assertEquals(3, drawn.size());
        // The bounds are strict: marker 0 must have left (100, 60) without reaching (200, 120),
        // and marker 1 is moving from (280, 180) to (80, 240).
        assertTrue(drawn.get(0).centerX() > 100 && drawn.get(0).centerX() < 200);
        assertTrue(drawn.get(0).centerY() > 60 && drawn.get(0).centerY() < 120);
        assertTrue(drawn.get(1).centerX() > 80 && drawn.get(1).centerX() < 280);
        assertTrue(drawn.get(1).centerY() > 180 && drawn.get(1).centerY() < 240);
        assertEquals(around(340, 255), drawn.get(2));
    }
}
