/*
 * Cycles an image view through the drawable resources in the animationSet array attribute,
 * spreading animationDuration evenly across the frames. The constructors read and check the
 * attributes and create a Handler. startAnimation posts one runnable that shows the current frame,
 * advances the index and reposts itself after each frame delay. After the last frame the index
 * returns to zero, and the loop continues only when infiniteAnimation is true. stopAnimation
 * clears the Handler queue, and resetAnimation also rewinds to the first frame.
 */
package fr.braratec.beatthegrid.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import fr.braratec.beatthegrid.R;

import java.util.ArrayList;
import java.util.List;

public class AnimatedImageView extends AppCompatImageView {

    private int mCurrentDrawable;
    private boolean mAnimationRunning;
    private boolean mInfiniteAnimation;
    private int mAnimationDuration;
    private List<Integer> mDrawableSet;
    private Handler mHandler;
    private int mFrameDuration;
    /**
     * Each run shows frame mCurrentDrawable and then moves on. With three frames and no infinite
     * flag, it shows 0, 1 and 2, wraps the index to 0, clears mAnimationRunning and stops
     * reposting, so the last frame stays visible.
     */
    private Runnable mAnimationRunnable = new Runnable() {
        public void run() {
            setImageResource(mDrawableSet.get(mCurrentDrawable));
            mCurrentDrawable++;

            if(mCurrentDrawable == mDrawableSet.size()) {
                mCurrentDrawable = 0;
                mAnimationRunning = mInfiniteAnimation;
            }

            if(mAnimationRunning)
                mHandler.postDelayed(this, mFrameDuration);
        }
    };

    public AnimatedImageView(Context context) throws RuntimeException {

        super(context);

        // Creating this view from code always fails, because the required attributes only come
        // from the attribute set.
        throw new RuntimeException("You must supply the animationSet and the animationDuration attributes");
    }

    public AnimatedImageView(Context context, AttributeSet attrs) throws RuntimeException {

        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedImageView);

        retrieveAttributes(a);

        a.recycle();

        mHandler = new Handler();
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyleAttr) throws RuntimeException {

        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimatedImageView, defStyleAttr, 0);

        retrieveAttributes(a);

        a.recycle();

        mHandler = new Handler();
    }

    private void retrieveAttributes(TypedArray a) throws RuntimeException {

        // animation set
        int drawableSetId = a.getResourceId(R.styleable.AnimatedImageView_animationSet, 0);
        // A resource id of 0 means the attribute was absent.
        if(drawableSetId == 0)
            throw new RuntimeException("You must supply the animationSet attribute");

        TypedArray drawableArray = getResources().obtainTypedArray(drawableSetId);

        if(drawableArray.length() <= 0) {
            drawableArray.recycle();
            throw new RuntimeException("You must supply at least one drawable in the animation set");
        }

        mDrawableSet = new ArrayList<>(drawableArray.length());

        for (int i = 0; i < drawableArray.length(); i++)
            mDrawableSet.add(drawableArray.getResourceId(i, 0));

        drawableArray.recycle();

        // animation duration
        mAnimationDuration = a.getInteger(R.styleable.AnimatedImageView_animationDuration, 0);
        if(mAnimationDuration <= 0)
            throw new RuntimeException("You must supply a non-null and positive animation duration attribute");

        // infinite animation
        mInfiniteAnimation = a.getBoolean(R.styleable.AnimatedImageView_infiniteAnimation, false);
    }

    public void startAnimation() throws RuntimeException {

        if (!mAnimationRunning && mDrawableSet != null && mDrawableSet.size() > 0) {
            // Integer division: 1000 ms over 3 frames gives 333 ms per frame.
            mFrameDuration = (mAnimationDuration / mDrawableSet.size());
            mHandler.post(mAnimationRunnable);
            // The flag is set before the posted runnable runs, so its first check sees true. The
            // flag also keeps a second start from posting another runnable.
            mAnimationRunning = true;
        }
    }

    public void stopAnimation() {
        // A null token removes every pending callback and message on this Handler, not only the
        // frame runnable.
        mHandler.removeCallbacksAndMessages(null);
        mAnimationRunning = false;
    }

    public void resetAnimation() {
        stopAnimation();
        // Only the index is rewound; the shown image stays until the next start draws frame 0.
        mCurrentDrawable = 0;
    }
}
