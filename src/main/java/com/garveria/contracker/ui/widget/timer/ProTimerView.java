/*
 * Draws a circular timer made of a full track ring, one short arc for each second within the
 * current minute, twelve dots around the ring, the progress as mm:ss text and an idle or active
 * status line. Attributes read in the constructor set the sizes, colors and texts. onSizeChanged
 * then computes the center, radius, ring bounds and top dot position that onDraw relies on.
 * updateProgress clamps the value and rebuilds the time text before requesting a redraw. A touch
 * inside the ring bounds sets a pressed state that fills the center, and a pointer lifting there
 * with no other pointer left on the ring reports a tap to the TapListener.
 */
package com.garveria.contracker.ui.widget.timer;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.garveria.contracker.R;

/**
 * Circular timer dial with a segmented progress ring, twelve tick dots, a time text and a status
 * text. Progress counts seconds and is shown as minutes:seconds.
 */
public class ProTimerView extends View {
    /**
     * arcLength and arcGap are sweep and gap angles in degrees. The dot radii and padding are
     * pixel values that readAttributes replaces, while markerWidth and markerOffset keep these
     * defaults.
     */
    private int markerWidth = 8, markerOffset = 12, majorTickRadius = 5, minorTickRadius = 3, arcLength, arcGap, padding;
    /**
     * progress and requestedProgress are only assigned together, to the same clamped number of
     * seconds. arcStart is the running start angle reused for each progress arc in onDraw.
     */
    private float progress, requestedProgress, arcStart;

    private int paddingTop, paddingBottom, paddingLeft, paddingRight;

    private int trackStrokeWidth, progressStrokeWidth;

    private int timeTextSize, statusTextSize;

    private Paint trackPaint, progressPaint, timePaint, centerPaint, statusPaint, ghostPaint;

    /**
     * progressRect, markerRect, tickPosition and timeBounds stay null until the first
     * onSizeChanged, so onDraw and the touch handling depend on a size having been assigned first.
     */
    private RectF progressRect;

    private int trackColor, progressColor, timeColor, statusColor;

    private String activeText, idleText, timeText;

    private Typeface typeface;

    private Point center, anchor, tickPosition;

    private Rect markerRect, timeBounds;

    private GestureListener gestureListener;

    private GestureDetectorCompat gestureDetector;

    /**
     * idle chooses between idleText and activeText for the status line. touching becomes true when
     * a pointer goes down inside the ring bounds.
     */
    private boolean idle, touching;

    /**
     * Recomputed at the start of every onDraw. It is true when progress is a positive multiple of
     * 60 seconds, so that the ring is drawn full instead of empty.
     */
    private boolean wholeMinute = false;

    /**
     * Zero means updateLayout derives the radius from the view size. A timerRadius attribute fixes
     * it instead.
     */
    private float radius;

    private int activePointer;

    private TapListener eventListener;


    public ProTimerView(Context context) {
        this(context, null);
    }


    public ProTimerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ProTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Clears the skip-drawing flag so that onDraw runs for this view.
        setWillNotDraw(false);

        center = new Point();

        readAttributes(context, attrs);

        anchor = new Point();
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetectorCompat(context, gestureListener);
        idle = true;
        // The paints are built after readAttributes because they use the colors, stroke widths and
        // text sizes it reads.
        initPaints();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize;
        int height = heightSize;

        // This is the preferred side length: the ring diameter plus twice the thicker stroke,
        // twice the major dot radius and the padding. For example, radius 100, strokes 20, dot 4
        // and padding 10 give 200 + 40 + 8 + 10 = 258 px. With radius 0 only the other terms
        // count. Both EXACTLY and AT_MOST take the full offered size, so this value matters only
        // for UNSPECIFIED.
        int contentSize = Math.round(radius * 2 + Math.max(trackStrokeWidth, progressStrokeWidth) * 2 + majorTickRadius * 2 + padding);

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            //Must be this size
            width = widthSize;
        } else {
            //Be whatever you want
            width = Math.round(getPaddingLeft() + contentSize + getPaddingRight());
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            //Must be this size
            height = heightSize;
        } else {
            //Be whatever you want
            height = Math.round(contentSize + getPaddingBottom() + getPaddingTop());
        }

        //MUST CALL THIS
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
    }


    /**
     * The order of drawing matters. The pressed-center fill comes first so the ring and texts
     * paint over it. The dot loop switches the shared stroke paints to fill and then back again,
     * because the next frame reuses them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Calculate minute mode
        if ((int) progress % 60 == 0 && progress > 0) wholeMinute = true;
        else wholeMinute = false;

        // Set colors
        if (touching) {
            // The disc radius is 2 px less than radius, which is where the inner edge of the
            // thicker stroke lies.
            canvas.drawCircle(center.x, center.y, radius - 2, centerPaint);
            timePaint.setColor(Color.WHITE);
            statusPaint.setColor(Color.WHITE);
            ghostPaint.setColor(Color.WHITE);
        } else {
            timePaint.setColor(timeColor);
            statusPaint.setColor(statusColor);
            ghostPaint.setColor(timeColor);
            // setColor also resets the alpha, so the alpha of 61 out of 255 has to be applied
            // again after every color change.
            ghostPaint.setAlpha(61);
        }

        // Draw track
        canvas.drawArc(progressRect, 360, 360, false, trackPaint);

        // Draw progress
        arcStart = -90 + arcGap / 2f;
        // One arc is drawn for each second of the current minute. For example, progress 75 draws
        // 15 arcs, while 120 sets wholeMinute and draws all 60. Each arc spans arcLength degrees
        // followed by arcGap, starting at the top (-90) shifted by half a gap. With the defaults 5
        // + 1, sixty arcs cover 360 degrees.
        for (int i = 0; i < (wholeMinute ? 60 : progress % 60); i++) {
            canvas.drawArc(progressRect, arcStart, arcLength, false, progressPaint);
            arcStart += arcLength + arcGap;
        }



        if (typeface != null) timePaint.setTypeface(typeface);
        // Only the first character is measured. Half of its height lowers the baseline so the
        // digits sit centered on center.y.
        timePaint.getTextBounds(timeText, 0, 1, timeBounds);
        canvas.drawText(timeText, center.x, center.y + timeBounds.height() / 2, timePaint);

        if (typeface != null) statusPaint.setTypeface(typeface);
        statusPaint.getTextBounds(idle ? idleText : activeText, 0, 1, timeBounds);
        // The status baseline is two fifths of the radius below center, plus half the time text
        // size, minus the height of the first status character. For example, radius 200, time size
        // 140 and glyph height 20 give center.y + 80 + 70 - 20 = center.y + 130.
        canvas.drawText(idle ? idleText : activeText, center.x, center.y + (radius / 5) * 2 + timePaint.getTextSize() / 2 - timeBounds.height(), statusPaint);

        if (typeface != null) ghostPaint.setTypeface(typeface);

        // Saved so that restore undoes the twelve 30-degree rotations applied in the loop.
        canvas.save();
        trackPaint.setStyle(Style.FILL);
        progressPaint.setStyle(Style.FILL);
        for (int i = 0; i < 12; i++) {
            // Dot i sits i × 30 degrees clockwise from the top, and i % 3 == 0 selects the larger
            // dots at 0, 90, 180 and 270 degrees. One dot lights for every 5 seconds into the
            // minute. The top dot lights only for a whole minute. For example, 23 s gives 23 / 5 =
            // 4.6, which lights dots 1 to 4.
            canvas.drawCircle(tickPosition.x, tickPosition.y, i%3 == 0 ? majorTickRadius : minorTickRadius, wholeMinute || (progress % 60 / 5) >= i && i > 0 ? progressPaint : trackPaint);
            canvas.rotate(30, center.x, center.y);
        }

        // Restores the stroke style so the next frame draws the track and arcs as rings.
        trackPaint.setStyle(Style.STROKE);
        progressPaint.setStyle(Style.STROKE);
        canvas.restore();
    }


    private void initPaints() {

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Style.STROKE);
        progressPaint.setStrokeWidth(progressStrokeWidth);


        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Style.STROKE);
        trackPaint.setStrokeWidth(trackStrokeWidth);

        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        timePaint.setColor(timeColor);
        timePaint.setStyle(Style.FILL);
        timePaint.setTextSize(timeTextSize);
        timePaint.setTextAlign(Align.CENTER);

        centerPaint = new Paint();
        centerPaint.setColor(progressColor);
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Style.FILL);

        statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        statusPaint.setColor(statusColor);
        statusPaint.setAntiAlias(true);
        statusPaint.setStyle(Style.FILL);
        statusPaint.setTextAlign(Align.CENTER);
        statusPaint.setTextSize(statusTextSize);

        ghostPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        ghostPaint.setColor(progressColor);
        ghostPaint.setAlpha(61);
        ghostPaint.setAntiAlias(true);
        ghostPaint.setStyle(Style.FILL);
        ghostPaint.setTextAlign(Align.CENTER);
        ghostPaint.setTextSize(statusTextSize - spToPx(2, getContext()));

    }


    private void updateLayout(int width, int height) {

        timeBounds = new Rect();

        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();

        // This is the midpoint of the area inside the padding. For example, width 500 with 20 left
        // and 40 right gives (500 - 60) / 2 + 20 = 240.
        center.x = (width - paddingLeft - paddingRight) / 2 + paddingLeft;
        center.y = (height - paddingTop - paddingBottom) / 2 + paddingTop;

        // The ring rect below is widened by half the thicker stroke, which puts the inner edge of
        // that stroke at radius.
        int halfStrokeWidth = Math.max(trackStrokeWidth, progressStrokeWidth) / 2;

        // Set radius
        if (radius == 0) {
            // The ring is fitted into the smaller side minus room for the dots, the padding and
            // the strokes. The padding across that smaller side is then subtracted, and the result
            // is halved. For example, 600x800 with dot 4, padding 10, half stroke 10 and no view
            // padding gives (600 - 16 - 20 - 40) / 2 = 262. After this the radius is nonzero, so
            // later size changes reuse the first value.
            radius = Math.min(width, height) - majorTickRadius * 4 - padding * 2 - halfStrokeWidth * 4;
            if (width > height) radius -= paddingBottom + paddingTop;
            else radius -= paddingLeft + paddingRight;
            radius /= 2;
        }

        // Set bounds for the progress circle
        progressRect = new RectF(center.x - radius - halfStrokeWidth,
                center.y - radius - halfStrokeWidth,
                center.x + radius + halfStrokeWidth,
                center.y + radius + halfStrokeWidth);

        // Set size for progress marker (clock hand/second marker)
        markerRect = new Rect(center.x - markerWidth / 2,
                center.y - (markerOffset * 2) - halfStrokeWidth - (int) radius,
                center.x + markerWidth / 2,
                center.y - markerOffset - halfStrokeWidth - (int) radius + 3);

        // Set position for the topmost tick
        tickPosition = new Point(center.x,
                center.y - padding - majorTickRadius - (halfStrokeWidth * 2) - (int) radius);
    }


    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TimerView);

        try {
            trackStrokeWidth = a.getDimensionPixelSize(R.styleable.TimerView_timerTrackStrokeWidth, dpToPx(20, context));
            // 0 means there is no fixed radius, and updateLayout derives one from the view size.
            radius = a.getDimensionPixelSize(R.styleable.TimerView_timerRadius, 0);
            // Defaults to the track width, so both rings match unless this attribute is set.
            progressStrokeWidth = a.getDimensionPixelSize(R.styleable.TimerView_timerProgressStrokeWidth, trackStrokeWidth);
            timeTextSize = a.getDimensionPixelSize(R.styleable.TimerView_timerTimeTextSize, spToPx(70, context));
            statusTextSize = a.getDimensionPixelSize(R.styleable.TimerView_timerStatusTextSize, spToPx(30, context));
            updateProgress(a.getFloat(R.styleable.TimerView_timerProgress, 0), false);

            trackColor = a.getColor(R.styleable.TimerView_timerTrackColor, 0xAADDDDDD);
            progressColor = a.getColor(R.styleable.TimerView_timerProgressColor, Color.WHITE);
            timeColor = a.getColor(R.styleable.TimerView_timerTimeColor, Color.WHITE);
            statusColor = a.getColor(R.styleable.TimerView_timerStatusColor, Color.WHITE);
            activeText = a.getString(R.styleable.TimerView_timerActiveText);
            idleText = a.getString(R.styleable.TimerView_timerIdleText);
            majorTickRadius = a.getDimensionPixelSize(R.styleable.TimerView_timerMajorTickRadius, dpToPx(4, context));
            minorTickRadius = a.getDimensionPixelSize(R.styleable.TimerView_timerMinorTickRadius, dpToPx(3, context));

            // Progress bar is composed of arcs of length 5 with a gap of 1 between them by default
            arcLength = a.getInt(R.styleable.TimerView_timerArcLength, 5);
            // Sixty arcs cover the whole ring only when arcLength + arcGap equals 6.
            arcGap = a.getInt(R.styleable.TimerView_timerArcGap, 1);

            // Space between the track circle and the ticks, 10 dp by default
            padding = a.getDimensionPixelSize(R.styleable.TimerView_timerPadding, dpToPx(10, context));
        } catch (Exception e) {
            // Fields after the failing lookup keep their initializer values or Java defaults (0 or
            // null). recycle still runs in finally.
            e.printStackTrace();
            Crashlytics.logException(e);
            return;
        } finally {
            a.recycle();
        }
    }


    /*
    * Set the progress to a specific value
    */
    public void setProgress(float progress) {
        updateProgress(progress, true);
    }


    public void updateProgress(float progress, boolean written) {
        // Negative input is clamped to 0. The text drops the fraction, so 125.7 shows 02:05 while
        // progress keeps 125.7. Minutes are not capped, so 6000 s shows 100:00.
        this.progress = this.requestedProgress = (progress < 0 ? 0 : progress);

        int minutes = (int) requestedProgress / 60;
        int seconds = (int) requestedProgress % 60;

        this.timeText = String.format("%02d:%02d", minutes, seconds);

        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        this.postInvalidate();
    }


    /*
     * @return The current progress value for this ProTimerView
     */
    public float getProgress() {
        return this.progress;
    }


    /*
     * Convert a value in dp to a value in px
     */
    private int dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the density scale. For example, 480 dpi turns 20 dp into 60 px,
        // truncated toward zero.
        return (int) (metrics.densityDpi / 160f * dp);
    }


    /*
     * Convert a value in sp to a value in px
     */
    private int spToPx(float sp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // scaledDensity includes the user's font scale, so sizes given in sp follow that setting.
        return (int) (metrics.scaledDensity * sp);
    }


    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // All ring geometry depends on the size, so it is rebuilt on every change. Only the radius
        // is kept from the first computation.
        updateLayout(newWidth, newHeight);
    }


    /**
     * Reports taps inside the ring bounds through onTap. The other callbacks do nothing and report
     * the event as unhandled.
     */
    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }


        @Override
        public void onShowPress(MotionEvent e) {

        }


        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int index = MotionEventCompat.getActionIndex(e);
            if (progressRect.contains(e.getX(index), e.getY(index))) {
                if (eventListener != null) {
                    eventListener.onTap();
                }
                return true;
            }
            return false;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            return false;
        }


        @Override
        public void onLongPress(MotionEvent e) {

        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

    }


    /**
     * Receives onTap when a pointer lifts inside the ring bounds and no other pointer remains on
     * the ring.
     */
    public interface TapListener {

        public void onTap();

    }


    public void setEventListener(TapListener listener) {
        this.eventListener = listener;
    }


    /**
     * Switches the status line between idleText and activeText on the next draw.
     */
    public void setIsIdle(boolean isIdle) {
        idle = isIdle;
        postInvalidate();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {

                int pointerIndex, pointerId;
                // iterate over all pointers
                for (int i = 0; i < event.getPointerCount(); i++) {

                    pointerId = event.getPointerId(i);
                    pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);

                    // check if the timer area was hit
                    if (progressRect.contains((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))) {
                        // Any pointer inside the ring bounds starts the pressed state. Pointers
                        // that land elsewhere leave touching unchanged.
                        touching = true;
                        break;
                    }

                }

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // nothing to do while moving
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                // Cleared first, then set again only if a pointer other than the lifting one is
                // still on the ring.
                touching = false;

                // get the pointerIndex of the pointer that is going up
                int pointerIndex = MotionEventCompat.getActionIndex(event);
                // With a single pointer there is nothing else to check, so the lifted pointer
                // alone decides whether a tap is reported.
                if (event.getPointerCount() > 1) {
                    int pointerId;

                    // check whether another pointer still lies on the timer
                    for (int i = 0; i < event.getPointerCount(); i++) {

                        // get the pointerId
                        pointerId = event.getPointerId(i);
                        int index = MotionEventCompat.findPointerIndex(event, pointerId);

                        // skip the pointer that is going up
                        if (pointerIndex == index)
                            continue;

                        if (progressRect.contains((int) event.getX(index), (int) event.getY(index))) {
                            touching = true;
                            break;
                        }

                    }
                }
                // if no other pointer remains on the timer and the lifted one was on it, report a tap
                if (!touching && progressRect.contains((int) event.getX(pointerIndex), (int) event.getY(pointerIndex))) {
                    if (eventListener != null) {
                        eventListener.onTap();
                    }
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancel never reports a tap. It only ends the pressed state.
                activePointer = -1;
                touching = false;
                break;
            }
        }

        // Every event triggers a redraw, so the pressed fill and white text follow touching.
        // Returning true keeps the view receiving the rest of the gesture.
        invalidate();
        return true;
    }
}
