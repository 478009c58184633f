package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * For an image view that needs to have dimensions computed from a reference view. Has options to
 * constrain the image view so that its drawable matches the intrinsic dimensions/aspect ratio of
 * the drawable (either the bounding box or just one dimension can be matched). Also has an option
 * to compute a fraction of the reference view dimensions (width and height separately).
 * 
 */
public class AspectRatioImageView extends ImageView {

    /**
     * Only read inside onMeasure, after the constructor has set every field, so the view is
     * configured once from layout attributes.
     */
    private final int referenceViewId;
    private final double widthRatio;
    private final double heightRatio;
    private final boolean adjustWidth;
    private final boolean adjustHeight;

	public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle,0);

        // types of boundary constraints, as a bitmask
        adjustWidth = (ta.getInt(R.styleable.AspectRatioImageView_adjust,0) & 1) == 1;
        adjustHeight = (ta.getInt(R.styleable.AspectRatioImageView_adjust,0) & 2) == 2;

        // id for a reference view against which our target view's dimensions get scaled
        referenceViewId = ta.getResourceId(R.styleable.AspectRatioImageView_referenceView, ViewGroup.NO_ID);

        // scale factors to apply to reference view's dimensions (width and height)
        widthRatio = ta.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1.0f);
        // Both ratios default to 1.0, and with both at 1.0 the reference view is never looked up
        // even when an id is given.
        heightRatio = ta.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1.0f);

        // The typed array must be recycled after all reads; reading from it afterwards is not
        // allowed.
        ta.recycle();
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int inWidth = getPaddingLeft() + getPaddingRight();
        int inHeight = getPaddingTop() + getPaddingBottom();
        // Sizes here exclude padding, so the ratio and aspect calculations below work on content
        // size and padding is added back afterwards.
        double givenWidth = MeasureSpec.getSize(widthMeasureSpec) - inWidth;
        double givenHeight = MeasureSpec.getSize(heightMeasureSpec) - inHeight;

        // The search only runs when a ratio differs from 1.0, because a ratio of 1.0 on both sides
        // would leave the bounds unchanged.
        if (referenceViewId != ViewGroup.NO_ID && (widthRatio != 1.0 || heightRatio != 1.0)) {
            // search for reference view
            View ancestor = (View) getParent();
            // Walks up the ancestors only, so the reference view must enclose this view; a sibling
            // or unrelated id is never found and leaves the given sizes untouched.
            while (ancestor != null && ancestor.getId() != referenceViewId) {
                ancestor = ancestor.getParent() instanceof View ? (View) ancestor.getParent() : null;
            }
            if (ancestor != null) {
                // found the reference view - compute given width and height from it:
                ViewGroup.LayoutParams lp = ancestor.getLayoutParams();
                double refWidth = -1.0;
                double refHeight = -1.0;
                if (lp != null) {
                    // An explicit positive layout size wins over the measured size, since a parent
                    // being measured may not have a final measured size yet.
                    refWidth = lp.width > 0 ? lp.width : ancestor.getMeasuredWidth();
                    refHeight = lp.height > 0 ? lp.height : ancestor.getMeasuredHeight();
                }
                // Example: a reference width of 400 with ratio 0.5 and padding 20 gives a content
                // limit of 180.
                double ratioWidth = refWidth > 0 ? (refWidth * widthRatio - inWidth) : -1.0;
                double ratioHeight = refHeight > 0 ? (refHeight * heightRatio - inHeight) : -1.0;
                if (ratioWidth > 0) {
                    // The ratio only ever narrows the measure spec's size and never enlarges it.
                    if (givenWidth > ratioWidth) {
                        givenWidth = ratioWidth;
                    }
                }
                if (ratioHeight > 0) {
                    if (givenHeight > ratioHeight) {
                        givenHeight = ratioHeight;
                    }
                }
            }
        }

        Drawable d = getDrawable();
        if (d != null) {
            if (adjustWidth && adjustHeight) {
                double intrWidth = d.getIntrinsicWidth();
                double intrHeight = d.getIntrinsicHeight();
                if (intrWidth > 0.0 && intrHeight > 0.0) {
                    // minimum ratio needed to scale intrinsic width and height to match boundaries:
                    double scale = Math.min(Math.abs(givenWidth/intrWidth),
                            Math.abs(givenHeight/intrHeight));
                    // Adding 0.5 before the int cast rounds to the nearest pixel instead of
                    // truncating.
                    int outWidth = inWidth + (int) (0.5 + scale * intrWidth);
                    int outHeight = inHeight + (int) (0.5 + scale * intrHeight);
                    super.onMeasure(MeasureSpec.makeMeasureSpec(outWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(outHeight, MeasureSpec.EXACTLY));
                } else {
                    // no intrinsic turned out (0,0), so keep given dimensions
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
            else if (adjustWidth) {
                // adjust width using intrinsic aspect ratio:
                double intrWidth = d.getIntrinsicWidth();
                if (intrWidth > 0.0) {
                    double intrHeight = d.getIntrinsicHeight();
                    // Height follows the given width at the drawable's ratio; given width 300 with
                    // intrinsic 100x50 gives a content height of 150.
                    int outHeight = inHeight + (int) (0.5 + givenWidth * intrHeight / intrWidth);
                    super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(outHeight, MeasureSpec.EXACTLY));
                } else {
                    // no intrinsic, so keep given dimensions
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else if (adjustHeight) {
                // adjust height using intrinsic aspect ratio:
                double intrHeight = d.getIntrinsicHeight();
                if (intrHeight > 0.0) {
                    double intrWidth = d.getIntrinsicWidth();
                    // Width follows the given height at the drawable's ratio, and the height spec
                    // is passed through unchanged.
                    int outWidth = inWidth + (int) (0.5 + givenHeight * intrWidth / intrHeight);
                    super.onMeasure(MeasureSpec.makeMeasureSpec(outWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
                } else {
                    // no intrinsic, so keep given dimensions
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            } else {
                // keep adjusted dimensions from given boundaries
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            // no drawable, so keep adjusted dimensions from given boundaries
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
