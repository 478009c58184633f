package com.callarex.masteran.cucak.ijo.full.isian.cucak.ijo.gacor.mp3;

/**
 * The attribute arrays that the app's custom views read in their constructors.
 */
public final class ViewAttributes
{
	public static final class Styleable
	{
		/**
		 * Indices: 0 adjust (bitmask: 1 width, 2 height), 1 heightRatio, 2 referenceView,
		 * 3 widthRatio.
		 */
		public static final int[] AspectRatioImageView = R.styleable.AspectRatioImageView;
	}
}
