// Stand-in for the audiowave widget library, which no registry serves: draws the given samples as
// bars, the played percent in one plain colour and the rest in another, and reports a drag by the
// user as a percent to its OnProgressListener.
package rm.com.audiowave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colours here are fixed and the XML attributes go only to View, unlike the library's
 * AudioWaveView, which reads styling such as waveColor and chunk sizes from them.
 */
public class AudioWaveView extends View {

    private final Paint playedPaint = new Paint();
    private final Paint unplayedPaint = new Paint();
    private byte[] samples = new byte[0];
    private float progress;
    private OnProgressListener onProgressListener;

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playedPaint.setColor(Color.rgb(0x00, 0x69, 0x5C));
        unplayedPaint.setColor(Color.rgb(0xBD, 0xBD, 0xBD));
    }

    public void setScaledData(byte[] samples) {
        this.samples = samples.clone();
        invalidate();
    }

    /** The played part, in percent of the whole. */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        setProgress(100f * event.getX() / getWidth());
        if (onProgressListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    onProgressListener.onStartTracking(progress);
                    onProgressListener.onProgressChanged(progress, true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    onProgressListener.onProgressChanged(progress, true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    onProgressListener.onStopTracking(progress);
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (samples.length == 0) {
            return;
        }
        float barWidth = (float) getWidth() / samples.length;
        float playedWidth = getWidth() * progress / 100f;
        for (int i = 0; i < samples.length; i++) {
            float left = i * barWidth;
            float barHeight = getHeight() * Math.abs(samples[i]) / 128f;
            float top = (getHeight() - barHeight) / 2f;
            canvas.drawRect(left, top, left + barWidth * 0.7f, top + barHeight,
                    left < playedWidth ? playedPaint : unplayedPaint);
        }
    }
}
