/*
 * Measures AspectRatioImageView three times with one 100 by 50 drawable and checks the measured
 * height. Alone and 300 wide, it expects 150, the drawable's 2:1 ratio. Inside a 400-wide parent
 * with id content, named as the reference view, with widthRatio 0.5, it expects 100, which is half
 * of 400 at that ratio. With a sibling named as the reference, it expects 150 again, the same as
 * alone.
 */
package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AspectRatioTest
{
	@Test
	public void heightFollowsTheDrawableAndTheReferenceNarrowsTheWidth()
	{
		Context context = RuntimeEnvironment.getApplication();
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.setIntrinsicWidth(100);
		drawable.setIntrinsicHeight(50);

		AspectRatioImageView alone = new AspectRatioImageView(context, Robolectric.buildAttributeSet()
			.addAttribute(R.attr.adjust, "width").build());
		alone.setImageDrawable(drawable);
		// Width is fixed at 300; the AT_MOST limit of 1000 leaves room for the expected 150.
		alone.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
		assertEquals(150, alone.getMeasuredHeight());

		AspectRatioImageView inner = new AspectRatioImageView(context, Robolectric.buildAttributeSet()
			.addAttribute(R.attr.adjust, "width").addAttribute(R.attr.referenceView, "@android:id/content")
			.addAttribute(R.attr.widthRatio, "0.5").build());
		inner.setImageDrawable(drawable);
		FrameLayout reference = new FrameLayout(context);
		reference.setId(android.R.id.content);
		reference.setLayoutParams(new ViewGroup.LayoutParams(400, ViewGroup.LayoutParams.WRAP_CONTENT));
		reference.addView(inner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The parent is measured rather than the view, so the view gets its spec from a parent
		// that carries the reference id.
		reference.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
		assertEquals(100, inner.getMeasuredHeight());

		// a reference that is a sibling is not found, and the walk ends at the window's root
		AspectRatioImageView besideIt = new AspectRatioImageView(context, Robolectric.buildAttributeSet()
			.addAttribute(R.attr.adjust, "width").addAttribute(R.attr.referenceView, "@android:id/text1")
			.addAttribute(R.attr.widthRatio, "0.5").build());
		besideIt.setImageDrawable(drawable);
		FrameLayout window = new FrameLayout(context);
		window.addView(besideIt);
		View sibling = new View(context);
		sibling.setId(android.R.id.text1);
		window.addView(sibling);
		// Attaching the layout to a started activity gives the view a full ancestor chain up to
		// the window's decor.
		Robolectric.buildActivity(Activity.class).setup().get().setContentView(window);
		// Measured with the same 300 as the first view, so a matching 150 shows widthRatio had no
		// effect.
		besideIt.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
		assertEquals(150, besideIt.getMeasuredHeight());
	}
}
