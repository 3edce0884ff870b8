/*
 * Holds two full-size images stacked in a frame and flips between them with a 3D rotation split at
 * 90 degrees. setRotateImage must follow the size setters, because it builds the images from the
 * stored parent width and height, which also set the rotation centre. DoRotation starts the first
 * half of the flip, and the DisplayNextView listener posts SwapViews when that half ends.
 * SwapViews then swaps which image is visible while the frame is edge-on and runs the second half.
 */
package mycity.zy.china;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Rotate3dView extends FrameLayout {

    private ImageView frontImage;
    private ImageView backImage;
    /**
     * These defaults apply until the setters are called; both the image size and the rotation
     * centre come from them.
     */
    private float parentWidth = 200f;
    private float parentHeight = 200f;
    /**
     * 0 while the front image is shown and 1 for the back; DoRotation toggles it as the flip
     * starts.
     */
    private int FRONT_BACK = 0;
    private Context context;
    public Rotate3dView(Context context) {
		super(context);
		this.context = context;
	}
    public Rotate3dView(Context context, AttributeSet ats) {
		super(context, ats);
		this.context = context;
	}
	public float getParentWidth() {
		return parentWidth;
	}

	public void setParentWidth(float parentWidth) {
		this.parentWidth = parentWidth;
	}

	public float getParentHeight() {
		return parentHeight;
	}

	public void setParentHeight(float parentHeight) {
		this.parentHeight = parentHeight;
	}

	


	/**
	 * The back image starts hidden (GONE), so the front shows first; a click on the view also
	 * flips it.
	 */
	public void setRotateImage(int frontImageId, int backImageId) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) parentWidth,
				(int) parentHeight);

		frontImage = new ImageView(this.context);
		frontImage.setImageResource(frontImageId);
		addView(frontImage, params);
		frontImage.setScaleType(ImageView.ScaleType.FIT_XY);

		backImage = new ImageView(this.context);
		backImage.setImageResource(backImageId);
		addView(backImage, params);
		backImage.setScaleType(ImageView.ScaleType.FIT_XY);

		backImage.setVisibility(View.GONE);

		this.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				DoRotation();
			}
		});
	}

	/**
	 * Front to back turns from 0 to 90 and passes position 1; back to front turns from 180 to 90
	 * and passes -1, so SwapViews knows which image to reveal.
	 */
	public void DoRotation() {
		if (FRONT_BACK == 0) {
			FRONT_BACK = 1;
			applyRotation(1, 0, 90);
		} else if (FRONT_BACK == 1) {
			FRONT_BACK = 0;
			applyRotation(-1, 180, 90);
		}
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 * 
	 * @param position
	 *            the current view position
	 * @param start
	 *            the start angle of the 3D rotation
	 * @param end
	 *            the end angle of the 3D rotation
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = parentWidth / 2.0f;
		// Example: a 1080 by 1920 screen gives a centre of 540, 960.
		final float centerY = parentHeight / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY,
				300.0f, true);
		// The first half accelerates over 500 ms and keeps its end state, so the edge-on frame
		// stays put until the swap.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));
		startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posted so the swap runs from the view's message queue after this callback returns.
			post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Swaps the views when the container is rotated 90 degrees and thus
	 * invisible, then runs the second half of the rotation.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = parentWidth / 2.0f;
			final float centerY = parentHeight / 2.0f;
			Rotate3dAnimation rotation;

			// Position 1 reveals the back image and continues from 90 to 180; -1 reveals the front
			// and turns from 90 back to 0. Both second halves decelerate over 500 ms.
			if (mPosition > -1) {
				rotation = new Rotate3dAnimation(90, 180, centerX, centerY,
						300.0f, false);
				frontImage.setVisibility(View.GONE);
				backImage.setVisibility(View.VISIBLE);
				backImage.requestFocus();
			} else {
				frontImage.setVisibility(View.VISIBLE);
				backImage.setVisibility(View.GONE);
				frontImage.requestFocus();
				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 300.0f,
						false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			startAnimation(rotation);
		}
	}

}
