package fr.braratec.beatthegrid.widgets.explosion;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Random;

/**
 * Transparent view over the activity content in which views burst into coloured fragments. It is
 * neither clickable nor focusable, so touches reach the screen underneath.
 */
public class ExplosionField extends View {

    /**
     * The view starts shrinking 100 ms in and is gone by 250 ms, while its fragments go on for
     * 1024 ms.
     */
    private static final long  EXPLOSION_DURATION_MS = 1024;
    private static final long  SHRINK_DELAY_MS       = 100;
    private static final long  SHRINK_DURATION_MS    = 150;
    // Fragment sizes are in dp; the flight and the fall are relative to the exploded view's size.
    private static final float MIN_FRAGMENT_SIZE     = 2f;
    private static final float MAX_FRAGMENT_SIZE     = 5f;
    private static final float GRAVITY               = 1.5f;

    /**
     * One explosion per view. Exploding a view again replaces its previous explosion.
     */
    private final HashMap<View, Explosion> mExplosions = new HashMap<>();
    private final Paint  mPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();
    private final float  mDensity;

    private ExplosionField(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Adds one explosion field over the activity content and returns it.
     */
    public static ExplosionField attach2Window(Activity activity) {
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final ExplosionField field = new ExplosionField(activity);
        // Added as the last child, so it is drawn over the rest of the content.
        root.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return field;
    }

    /**
     * Bursts the view into about particleCount fragments while the view itself shrinks and fades
     * out. The listener follows the explosion animator, so its onAnimationEnd is called once when
     * the explosion ends, even for a view without size. The caller restores the view.
     */
    public void explode(final View view, Animator.AnimatorListener listener, int particleCount) {
        // Cancelling the previous animator also calls onAnimationEnd on that explosion's
        // listeners, the caller's included.
        clear(view);

        final Explosion explosion = new Explosion(view, particleCount);
        mExplosions.put(view, explosion);

        explosion.mAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(EXPLOSION_DURATION_MS);
        explosion.mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                explosion.mProgress = animation.getAnimatedFraction();
                invalidate();
            }
        });
        explosion.mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // An animator that ends after its view was exploded again must not remove the
                // newer explosion. clear has already taken its own explosion out of the map before
                // cancelling.
                if (mExplosions.get(view) == explosion) {
                    mExplosions.remove(view);
                }
                invalidate();
            }
        });
        // Listeners run in the order they were added, so the field's entry is gone before the
        // caller's onAnimationEnd runs.
        explosion.mAnimator.addListener(listener);

        // The listener is reset because the view's ViewPropertyAnimator keeps the caller's last
        // one.
        view.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(SHRINK_DURATION_MS)
                .setStartDelay(SHRINK_DELAY_MS).setListener(null).start();
        explosion.mAnimator.start();
    }

    /**
     * Removes what is left of the view's explosion, if anything.
     */
    public void clear(View view) {
        final Explosion explosion = mExplosions.remove(view);
        if (explosion != null) {
            // On cancel the caller's listener still gets onAnimationEnd, so it hears of the end
            // exactly once.
            explosion.mAnimator.cancel();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Explosion explosion : mExplosions.values()) {
            explosion.draw(canvas);
        }
    }

    /**
     * Fragments of one view: each starts on a pixel of the view, takes its colour, flies away from
     * the view's centre, falls and fades.
     */
    private class Explosion {

        private final float[] mX, mY, mSpeedX, mSpeedY, mSize;
        private final int[]   mColor;
        private final float   mFall;
        private ValueAnimator mAnimator;
        private float         mProgress;

        Explosion(View view, int particleCount) {
            final int width = view.getWidth();
            final int height = view.getHeight();
            // A view without width or height has no pixels to sample, and a bitmap of that size
            // cannot be created. Such a view gets no fragments, but its animator still runs to the
            // end.
            final int count = (width > 0 && height > 0) ? particleCount : 0;
            // The fall grows with the view. Over the whole explosion it drops 1.5 times the
            // height; for example, a 100 px view falls 150 px.
            mFall = GRAVITY * height;
            mX = new float[count];
            mY = new float[count];
            mSpeedX = new float[count];
            mSpeedY = new float[count];
            mSize = new float[count];
            mColor = new int[count];
            if (count == 0) {
                return;
            }

            final Bitmap snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The snapshot is taken before the shrink's start delay, so fragments take the view's
            // colours as it stands.
            view.draw(new Canvas(snapshot));
            final int[] viewLocation = new int[2];
            final int[] fieldLocation = new int[2];
            view.getLocationOnScreen(viewLocation);
            getLocationOnScreen(fieldLocation);

            for (int i = 0; i < count; i++) {
                final int x = mRandom.nextInt(width);
                final int y = mRandom.nextInt(height);
                mColor[i] = snapshot.getPixel(x, y);
                mX[i] = viewLocation[0] - fieldLocation[0] + x;
                mY[i] = viewLocation[1] - fieldLocation[1] + y;
                // Fragments fly outwards, up to about twice the view's size.
                final float spread = 1f + 2f * mRandom.nextFloat();
                // Speeds are displacements over the whole explosion, since draw multiplies them by
                // progress. For example, in a 100 px wide view a pixel at x = 90 with spread 2
                // moves 80 px, plus a jitter between -50 and 50.
                mSpeedX[i] = (x - width / 2f) * spread + (mRandom.nextFloat() - 0.5f) * width;
                // An upward kick of up to the view's height, which the fall overtakes as progress
                // squared grows.
                mSpeedY[i] = (y - height / 2f) * spread - mRandom.nextFloat() * height;
                mSize[i] = (MIN_FRAGMENT_SIZE + mRandom.nextFloat() * (MAX_FRAGMENT_SIZE - MIN_FRAGMENT_SIZE)) * mDensity;
            }
            // Freed once the colours are read; only the int colours are kept.
            snapshot.recycle();
        }

        void draw(Canvas canvas) {
            final float t = mProgress;
            // The square makes the fall speed up. At half progress the fragments have dropped a
            // quarter of mFall.
            final float fall = mFall * t * t;
            for (int i = 0; i < mColor.length; i++) {
                mPaint.setColor(mColor[i]);
                // The fade scales each pixel's own alpha, so transparent pixels stay invisible.
                mPaint.setAlpha((int) (Color.alpha(mColor[i]) * (1f - t)));
                canvas.drawCircle(mX[i] + mSpeedX[i] * t, mY[i] + mSpeedY[i] * t + fall,
                        mSize[i] * (1f - t / 2), mPaint);
            }
        }
    }
}
