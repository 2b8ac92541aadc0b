package com.brimevan.android.libraries;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Helper class that can make any TextView autofit.
 * <p>
 * Text size changes can be observed with {@link #addOnSizeChangeListener(OnSizeChangeListener)}.
 */
public class AutofitHelper {
	/**
	 * Static, so shared by every helper. create() and readMaxLines() overwrite it, and
	 * readMaxLines() returns it unchanged below Jelly Bean for views that are not single-line.
	 */
	private static int defaultMaxLines = 2;
	
	/**
	 * Creates a new instance of {@link AutofitHelper} that wraps a {@link TextView}, reading its settings from the
	 * given attributes when present.
	 * 
	 * @param view The TextView used with the newly created instance
	 * @param attrs The attribute set used to define the minimum text size, enabled state, precision and minimum lines
	 * @param defStyle The style resource id.
	 * @return A new instance of AutofitHelper
	 */
	public static AutofitHelper create(final TextView view, final AttributeSet attrs, final int defStyle) {
		final AutofitHelper helper = new AutofitHelper(view);
		
		boolean enabled = true;
		if (attrs != null) {
			final Context context = view.getContext();
			int minTextSize = (int) helper.getMinTextSize();
			float precision = helper.getPrecision();
			final TypedArray ta = context.obtainStyledAttributes(attrs,
					com.shellanoo.mm.R.styleable.AutofitTextView, defStyle, 0);
			// Indexes follow R.styleable.AutofitTextView as read here: 0 minimum text size, 1
			// precision, 2 enabled, 3 min lines.
			enabled = ta.getBoolean(2, true);
			final int minLines = ta.getInt(3, 0);
			minTextSize = ta.getDimensionPixelSize(0, minTextSize);
			precision = ta.getFloat(1, precision);
			
			// setTextSizeInUnits sets the minimum text size. The unit is pixels because
			// getDimensionPixelSize has already converted it.
			helper.setTextSizeInUnits(TypedValue.COMPLEX_UNIT_PX, minTextSize).setPrecision(precision);
			// A positive value replaces only the static default. This helper's maxLines was
			// already read in the constructor.
			if (minLines > 0) {
				defaultMaxLines = minLines;
			}
		}
		
		helper.setEnabled(enabled);
		return helper;
	}

	/**
	 * Binary search over [low, high] px for the largest size whose text fills maxLines lines
	 * within widthLimit. Only the too-many-lines and exact-line-count branches stop on precision,
	 * returning the low end. Example: low 0, high 40, precision 0.5 needs about seven halvings,
	 * since 40 / 2^7 ≈ 0.31.
	 */
	private static float findTextSize(final CharSequence text, final TextPaint paint, final float widthLimit,
			final int maxLines, final float low, final float high, final float precision, final DisplayMetrics metrics) {
		float pointHigh = high;
		float pointLow = low;
		final float size = (pointLow + pointHigh) / 2;
		
		float maxLineWidth = 0;
		
		// COMPLEX_UNIT_PX returns the size unchanged, so size stays in pixels.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, metrics));
		int lines = 1;
		StaticLayout layout = null;
		// For one line no layout is built: the count is taken as 1 and the width is measured
		// directly below.
		if (maxLines != 1) {
			layout = new StaticLayout(text, paint, (int) widthLimit, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
			lines = layout.getLineCount();
		}
		
		// Too many lines moves the search to the lower half; too few moves it to the upper half.
		if (lines > maxLines) {
			if (pointHigh - pointLow < precision) {
				return pointLow;
			}
			return findTextSize(text, paint, widthLimit, maxLines, pointLow, size, precision, metrics);
		} else if (lines < maxLines) {
			return findTextSize(text, paint, widthLimit, maxLines, size, pointHigh, precision, metrics);
		} else {
			// Once the line count matches, the widest line decides the direction.
			if (maxLines == 1) {
				maxLineWidth = paint.measureText(text, 0, text.length());
			} else {
				maxLineWidth = 0;
				for (int i = 0; i < lines; i++) {
					if (layout.getLineWidth(i) > maxLineWidth) {
						maxLineWidth = layout.getLineWidth(i);
					}
				}
			}
			
			if (pointHigh - pointLow < precision) {
				return pointLow;
			}
			if (maxLineWidth > widthLimit) {
				return findTextSize(text, paint, widthLimit, maxLines, pointLow, size, precision, metrics);
			} else if (maxLineWidth < widthLimit) {
				return findTextSize(text, paint, widthLimit, maxLines, size, pointHigh, precision, metrics);
			} else {
				return size;
			}
		}
	}
	
	/**
	 * Single-line views give 1. From Jelly Bean the view's own max lines are used; earlier
	 * versions fall back to the static default.
	 */
	private static int readMaxLines(final TextView view) {
		final TransformationMethod method = view.getTransformationMethod();
		if ((method != null) && (method instanceof SingleLineTransformationMethod)) {
			return 1;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			defaultMaxLines = view.getMaxLines();
		}
		return defaultMaxLines;
	}
	
	private static int getLineCountAtSize(final CharSequence text, final TextPaint paint,
			final float size, final float widthLimit, final DisplayMetrics metrics) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, size, metrics));
		final StaticLayout layout = new StaticLayout(text, paint, (int) widthLimit, Layout.Alignment.ALIGN_NORMAL, 1.0f,
				0, true);
		return layout.getLineCount();
	}
	
	private static void autofit(final TextView text, final TextPaint paint, final float minTextSize,
			final float maxTextSize, final int maxLines, final float precision) {
		// A value of 0 or less, or Integer.MAX_VALUE, is treated as no line limit, so the size is
		// left unchanged.
		if ((maxLines <= 0) || (maxLines == Integer.MAX_VALUE)) {
			// Don't auto-size since there's no limit on lines.
			return;
		}
		final int targetWidth = text.getWidth() - text.getPaddingLeft() - text.getPaddingRight();
		// A content width of zero or less, as before the view is laid out, leaves the size
		// unchanged.
		if (targetWidth <= 0) {
			return;
		}
		CharSequence textStr = text.getText();
		final TransformationMethod method = text.getTransformationMethod();
		if (method != null) {
			// Measures the text as it is displayed, with the view's transformation applied.
			textStr = method.getTransformation(textStr, text);
		}
		final Context context = text.getContext();
		Resources r = Resources.getSystem();
		DisplayMetrics displaymetrics;
		if (context != null) {
			r = context.getResources();
		}
		displaymetrics = r.getDisplayMetrics();
		
		// Measuring works on a copy, so the view's own paint is not resized.
		paint.set(text.getPaint());
		
		float size = maxTextSize;
		paint.setTextSize(size);
		// Searches only when the text overflows at maxTextSize: wider than the view on one line,
		// or more lines than allowed. Otherwise maxTextSize is used as is.
		if (((maxLines == 1) && (paint.measureText(textStr, 0, textStr.length()) > targetWidth))
				|| (getLineCountAtSize(textStr, paint, size, targetWidth, displaymetrics) > maxLines)) {
			size = findTextSize(textStr, paint, targetWidth, maxLines, 0,
					size, precision, displaymetrics);
		}
		// The result is clamped to minTextSize, so text may still overflow at the minimum.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
			size < minTextSize ? minTextSize : size);
	}
	
	private ArrayList<OnSizeChangeListener> sizeChangeListeners;
	private float originalTextSize;
	private TextWatcher textWatcher;
	private View.OnLayoutChangeListener layoutChangeListener;
	private TextView textView;
	private TextPaint textPaint;
	private float minTextSize;
	private float maxTextSize;
	private float precision;
	private boolean enabled;
	private boolean isUpdating;
	private int maxLines;
	
	private AutofitHelper(final TextView view) {
		textWatcher = new AutofitTextWatcher(this);
		layoutChangeListener = new AutofitLayoutChangeListener(this);
		
		final DisplayMetrics metrics = view.getContext().getResources().getDisplayMetrics();
		
		textView = view;
		textPaint = new TextPaint();
		
		// In pixels, as returned by getTextSize.
		storeOriginalTextSize(view.getTextSize());
		maxLines = readMaxLines(view);
		// The default minimum is 8sp in pixels, e.g. 8 × scaledDensity 2.0 = 16 px.
		minTextSize = 8 * metrics.scaledDensity;
		// Starting at the view's own size means autofit only shrinks, unless setMaxTextSize is
		// called.
		maxTextSize = originalTextSize;
		precision = 0.5f;
	}
	
	private void applyMaxTextSize(final float size) {
		if (size != maxTextSize) {
			maxTextSize = size;
			refitText();
		}
	}
	
	private void applyMinTextSize(final float minTextSize2) {
		if (minTextSize2 != minTextSize) {
			minTextSize = minTextSize2;
			refitText();
		}
	}
	
	/**
	 * isUpdating stays true while autofit runs, so setOriginalTextSizeInUnits ignores size changes
	 * made by the fit itself. Listeners are told only when the size actually changed.
	 */
	final void refitText() {
		float originalSize = textView.getTextSize();
		isUpdating = true;
		autofit(textView, textPaint, minTextSize, maxTextSize, maxLines, precision);
		isUpdating = false;
		
		float newSize = textView.getTextSize();
		if (newSize != originalSize) {
			notifyTextSizeChanged(newSize, originalSize);
		}
	}
	
	private void notifyTextSizeChanged(final float newSize, final float oldSize) {
		if (sizeChangeListeners == null) {
			return;
		}
		for (final OnSizeChangeListener listener : sizeChangeListeners) {
			listener.onTextSizeChanged(newSize, oldSize);
		}
	}
	
	private void storeOriginalTextSize(final float textSize) {
		if (originalTextSize != textSize) {
			originalTextSize = textSize;
		}
	}
	
	/**
	 * Adds a OnSizeChangeListener that will be notified every time a text size gets changed.
	 * 
	 * @param listener An {@link OnSizeChangeListener}
	 * @return An instance of {@link AutofitHelper}
	 */
	public AutofitHelper addOnSizeChangeListener(final OnSizeChangeListener listener) {
		if (sizeChangeListeners == null) {
			this.sizeChangeListeners = new ArrayList<OnSizeChangeListener>();
		}
		sizeChangeListeners.add(listener);
		return this;
	}
	
	/**
	 * Enables or disables automatic text size scaling. Disabling restores the original text size.
	 * 
	 * @param enabled True if automatic text size scaling is enabled
	 * @return An instance of {@link AutofitHelper}
	 */
	public AutofitHelper setEnabled(final boolean enabled) {
		// Listeners are added or removed only on a real state change, so they are never registered
		// twice.
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				textView.addTextChangedListener(textWatcher);
				textView.addOnLayoutChangeListener(layoutChangeListener);
				refitText();
			} else {
				textView.removeTextChangedListener(textWatcher);
				textView.removeOnLayoutChangeListener(layoutChangeListener);
				// Disabling restores the size stored before fitting.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			}
		}
		return this;
	}
	
	/**
	 * Returns the current MinTextSize of the target text view in pixels.
	 * 
	 * @return The current MinTextSize in pixels
	 */
	public float getMinTextSize() {
		return minTextSize;
	}
	
	/**
	 * Returns the current MaxTextSize of the target text view in pixels.
	 * 
	 * @return The current MaxTextSize in pixels
	 */
	public float getMaxTextSize() {
		return maxTextSize;
	}
	
	/**
	 * Returns the current precision. This value is used when calculating the optimal text size to fit all the text
	 * within the views bound.
	 * 
	 * @return The current precision
	 * @see #setPrecision(float)
	 */
	public float getPrecision() {
		return precision;
	}
	
	/**
	 * Sets the original text size for this TextView, which is restored when autofit gets disabled. Ignored while the
	 * text is being refitted.
	 * 
	 * @param unit - The desired dimension unit.
	 * @param size - The desired size in the given units.
	 */
	public void setOriginalTextSizeInUnits(final int unit, final float size) {
		if (!isUpdating) {
			final Context context = textView.getContext();
			Resources r = Resources.getSystem();
			DisplayMetrics displaymetrics;
			if (context != null) {
				r = context.getResources();
			}
			
			displaymetrics = r.getDisplayMetrics();
			storeOriginalTextSize(TypedValue.applyDimension(unit, size, displaymetrics));
		}
	}
	
	/**
	 * Sets the maximum text size for this TextView in scaled pixels.
	 * 
	 * @param maxSize The maximum size
	 * @return An instance of {@link AutofitHelper}
	 */
	public AutofitHelper setMaxTextSize(final float maxSize) {
		// Sp follows the user's font scale setting.
		return setMaxTextSizeInUnits(TypedValue.COMPLEX_UNIT_SP, maxSize);
	}
	
	/**
	 * Sets the maximum text size for this TextView in a specified dimension.
	 * 
	 * @param unit The unit of the size
	 * @param size The maximum size
	 * @return An instance of {@link AutofitHelper}
	 */
	public AutofitHelper setMaxTextSizeInUnits(final int unit, final float size) {
		Context context = this.textView.getContext();
		Resources r = Resources.getSystem();
		DisplayMetrics displaymetrics;
		if (context != null) {
			r = context.getResources();
		}

		displaymetrics = r.getDisplayMetrics();
		applyMaxTextSize(TypedValue.applyDimension(unit, size, displaymetrics));
		return this;
	}
	
	/**
	 * Sets the desired precision for this TextView. This value determines the accuracy of the calculated optimal size.
	 * 
	 * @param precision - the desired precision.
	 * @return An instance of {@link AutofitHelper}
	 */
	public AutofitHelper setPrecision(final float precision) {
		if (this.precision != precision) {
			this.precision = precision;
			refitText();
		}
		return this;
	}
	
	/**
	 * Sets the maximum number of lines that the autofit should use.
	 * 
	 * @param lines The maximum number of lines for the autofit to use
	 * @return An instance of {@link AutofitHelper}
	 */
	public AutofitHelper setMaxLines(final int lines) {
		if (maxLines != lines) {
			maxLines = lines;
			refitText();
		}
		return this;
	}
	
	/**
	 * Sets the minimum text size for this TextView in a specified dimension.
	 * 
	 * @param unit The unit of the range
	 * @param minSize The minimum size
	 * @return An instance of {@link AutofitHelper}
	 */
	public AutofitHelper setTextSizeInUnits(final int unit, final float minSize) {
		final Context context = textView.getContext();
		Resources r = Resources.getSystem();
		DisplayMetrics displaymetrics;
		if (context != null) {
			r = context.getResources();
		}
		
		displaymetrics = r.getDisplayMetrics();
		applyMinTextSize(TypedValue.applyDimension(unit, minSize, displaymetrics));
		return this;
	}
}
