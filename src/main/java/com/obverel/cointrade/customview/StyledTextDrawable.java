/*
 * Draws a piece of text as a Drawable. The constructor reads the text size, typeface, style and
 * colour from the theme's textAppearance, falling back to 15 px black text. Each setter that
 * changes text, size or typeface rebuilds a StaticLayout sized to the text, and that size becomes
 * the intrinsic width and height. Colour follows a ColorStateList through the drawable state, and
 * draw paints the layout at the top-left of the bounds.
 */
package com.obverel.cointrade.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class StyledTextDrawable extends Drawable {

    /**
     * Looked up on the theme to find the textAppearance style resource; index 0 of the result is
     * that resource id.
     */
    private static final int[] TEXT_APPEARANCE_ATTRS = new int[]{
            android.R.attr.textAppearance
    };

    /**
     * The switch in the constructor matches on positions in this array (0 size, 1 typeface, 2
     * style, 3 colour), so reordering entries changes which attribute each case reads.
     */
    private static final int[] TEXT_ATTRS = new int[]{
            android.R.attr.textSize,
            android.R.attr.typeface,
            android.R.attr.textStyle,
            android.R.attr.textColor
    };

    private final Resources resources;

    private final TextPaint paint;

    private final Rect bounds;

    /**
     * Rebuilt by updateLayout whenever text, size or typeface changes; draw paints it when
     * textPath is null.
     */
    private StaticLayout layout;

    private Path textPath;

    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    private CharSequence text = "";

    private ColorStateList textColors;

    /**
     * Resolves the appearance values first, then applies them through the same setters used later,
     * so paint and layout end up in the same state a caller would get.
     */
    public StyledTextDrawable(Context context) {
        resources = context.getResources();

        bounds = new Rect();
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.density = resources.getDisplayMetrics().density;
        paint.setDither(true);

        Typeface typeface = null;
        ColorStateList textColor = null;
        // Raw pixels, not sp: used as-is when the appearance has no textSize.
        float fontSize = 15;
        int typefaceIndex = -1;
        int fontStyle = -1;

        TypedArray ta = context.getTheme().obtainStyledAttributes(TEXT_APPEARANCE_ATTRS);
        // Yields -1 when the theme defines no textAppearance, in which case every default below is
        // kept.
        int resId = ta.getResourceId(0, -1);
        ta.recycle();

        if (resId != -1) {
            ta = context.obtainStyledAttributes(resId, TEXT_ATTRS);
        } else {
            ta = null;
        }

        if (ta != null) {
            // getIndexCount covers only attributes the style actually sets, so any of the four
            // left unset keeps its default.
            for (int i = 0; i < ta.getIndexCount(); i++) {
                int attr = ta.getIndex(i);
                switch (attr) {
                    case 0:
                        fontSize = ta.getDimensionPixelSize(attr, (int) fontSize);
                        break;
                    case 1:
                        typefaceIndex = ta.getInt(attr, typefaceIndex);
                        break;
                    case 2:
                        fontStyle = ta.getInt(attr, fontStyle);
                        break;
                    case 3:
                        textColor = ta.getColorStateList(attr);
                        break;
                    default:
                        break;
                }
            }
            ta.recycle();
        }

        if (textColor == null) {
            textColor = ColorStateList.valueOf(Color.BLACK);
        }
        setTextColors(textColor);
        setTextSizeValue(fontSize);
        // Typeface enum values 1 to 3 map to the system families; any other value, including the
        // -1 default, leaves typeface null, so the default face is used.
        switch (typefaceIndex) {
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;
            case 2:
                typeface = Typeface.SERIF;
                break;
            case 3:
                typeface = Typeface.MONOSPACE;
                break;
        }
        setTypefaceStyle(typeface, fontStyle);
    }

    /**
     * Null becomes an empty string so the layout and draw never receive null.
     */
    public void setText(CharSequence charSequence) {
        text = charSequence == null ? "" : charSequence;
        updateLayout();
    }

    /**
     * Converts from the given TypedValue unit to pixels; for example 10 in COMPLEX_UNIT_DIP at
     * density 2.0 gives 20 px.
     */
    public void setTextSizeUnit(int unit, float value) {
        setTextSizeValue(TypedValue.applyDimension(unit,
                value, resources.getDisplayMetrics()));
    }

    private void setTextSizeValue(float value) {
        // Skips the layout rebuild when the pixel size is unchanged.
        if (value != paint.getTextSize()) {
            paint.setTextSize(value);
            updateLayout();
        }
    }

    public void setTypeface(Typeface typeface) {
        if (paint.getTypeface() != typeface) {
            paint.setTypeface(typeface);
            updateLayout();
        }
    }

    /**
     * A positive style picks a face with that style; any style bits the face lacks are faked on
     * the paint. Zero or negative clears the fakes and uses base unchanged.
     */
    public void setTypefaceStyle(Typeface base, int style) {
        if (style > 0) {
            Typeface typeface;
            if (base == null) {
                typeface = Typeface.defaultFromStyle(style);
            } else {
                typeface = Typeface.create(base, style);
            }
            setTypeface(typeface);

            // Example: style BOLD_ITALIC (3) on a face whose getStyle() is BOLD (1) leaves need =
            // 2, so only italic is faked with a -0.25 skew.
            int need = style & ~(typeface != null ? typeface.getStyle() : 0);
            paint.setFakeBoldText((need & Typeface.BOLD) != 0);
            paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            paint.setFakeBoldText(false);
            paint.setTextSkewX(0);
            setTypeface(base);
        }
    }

    public void setTextColor(int color) {
        setTextColors(ColorStateList.valueOf(color));
    }

    public void setTextColors(ColorStateList textColors) {
        this.textColors = textColors;
        updateColor(getState());
    }

    /**
     * Width is the unwrapped text width rounded up, so each line stays unwrapped; for example a
     * desired width of 42.3 px gives a 43 px layout. The layout's size is stored in bounds and
     * reported as the intrinsic size.
     */
    private void updateLayout() {
        if (textPath != null) {
            layout = null;
            bounds.setEmpty();
        } else {
            double width = Math.ceil(Layout.getDesiredWidth(text, paint));
            layout = new StaticLayout(text, paint, (int) width, alignment, 1, 0, false);
            bounds.set(0, 0, layout.getWidth(), layout.getHeight());
        }
        invalidateSelf();
    }

    /**
     * Returns true only when the paint colour changes; onStateChange hands that result back so a
     * state change redraws only when needed. White is used when no state in the list matches.
     */
    private boolean updateColor(int[] state) {
        int color = textColors.getColorForState(state, Color.WHITE);
        if (paint.getColor() != color) {
            paint.setColor(color);
            return true;
        }
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Overwrites the rect that the intrinsic size reads, so after setBounds the reported size
        // is the bounds size rather than the layout's.
        this.bounds.set(bounds);
    }

    @Override
    public boolean isStateful() {
        return textColors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return updateColor(state);
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 tells the caller there is no intrinsic height, which happens when bounds are empty.
        return bounds.isEmpty() ? -1 : bounds.bottom - bounds.top;
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.isEmpty() ? -1 : bounds.right - bounds.left;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The translate is undone by restoreToCount, so the caller's canvas transform is unchanged
        // afterwards.
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        if (textPath == null) {
            layout.draw(canvas);
        } else {
            canvas.drawTextOnPath(text.toString(), textPath, 0, 0, paint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        if (paint.getAlpha() != alpha) {
            paint.setAlpha(alpha);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (paint.getColorFilter() != cf) {
            paint.setColorFilter(cf);
        }
    }

}
