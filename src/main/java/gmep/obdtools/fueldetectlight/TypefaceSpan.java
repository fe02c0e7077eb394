/*
 * Loads the asset font once and applies it both when text is measured and when it is drawn, so
 * measured widths match the rendered glyphs.
 */
package gmep.obdtools.fueldetectlight;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

// Sets the font assets/fonts/<typefaceName> on the text it spans
public class TypefaceSpan extends MetricAffectingSpan {
	private final Typeface mTypeface;

	public TypefaceSpan(Context context, String typefaceName) {
		mTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName);
	}

	@Override
	public void updateMeasureState(TextPaint p) {
		p.setTypeface(mTypeface);
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		tp.setTypeface(mTypeface);
	}
}
