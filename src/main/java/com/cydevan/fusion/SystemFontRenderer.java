/*
 * Turns a string into an ARGB pixel array with an Android Paint, and reports text bounds and font
 * metrics. The constructor sets up two paints that share family, size and style: a fill paint, and
 * a FILL_AND_STROKE paint for an optional outline, with a negative stroke width clamped to zero.
 * drawString measures the text's tight bounds and pads every side by the outline width. It then
 * shifts the drawing so the glyphs start at the padding corner. The getters measure with the fill
 * paint alone, so their results leave out the outline padding.
 */
package com.cydevan.fusion;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class SystemFontRenderer
{
    private Paint   textPaint = new Paint();
    private Paint   strokePaint = new Paint();
    private int     outlineWidth = 0;

    public SystemFontRenderer(String family, int size, int color, int strokeWidth, int strokeColor, int style) {
        textPaint.setTextSize(size);
        textPaint.setAntiAlias(true);
        textPaint.setColor(color);
        textPaint.setTypeface(Typeface.create(family, style));
        
        this.outlineWidth = strokeWidth;
        if (this.outlineWidth < 0) {
        	this.outlineWidth = 0;
        }

        strokePaint.setTextSize(size);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setTypeface(Typeface.create(family, style));
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // A stroke is centred on the glyph edge, so only half of it lies outside the fill;
        // doubling the width leaves outlineWidth pixels visible around the text.
        strokePaint.setStrokeWidth(this.outlineWidth * 2);
    }

    public int[] drawString(String text) {
        Rect   bounds = new Rect();
        
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        
        // For example, bounds of 40x12 with outlineWidth 2 give a 44x16 image with a 2-pixel
        // margin on every side.
        int textWidth = bounds.width() + this.outlineWidth * 2;
        int textHeight = bounds.height() + this.outlineWidth * 2;
        
        // The array is allocated before the size check, so a zero-sized result such as empty text
        // returns a zero-length array. Creating the bitmap is skipped in that case because
        // createBitmap rejects zero dimensions.
        int pixelArray[] = new int[textWidth * textHeight];
        
        if (textWidth > 0 && textHeight > 0) {
            Bitmap image = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            
            image.eraseColor(Color.TRANSPARENT);
            
            if (this.outlineWidth > 0) {
            	// drawText positions the baseline origin, and bounds.left/top are measured from
            	// that origin. Negating them puts the glyphs' top-left at (outlineWidth,
            	// outlineWidth). The stroke pass goes first so the fill covers its inner half.
            	canvas.drawText(text, -bounds.left + this.outlineWidth, -bounds.top + this.outlineWidth, strokePaint);
            	canvas.drawText(text, -bounds.left + this.outlineWidth, -bounds.top + this.outlineWidth, textPaint);
            } else {
            	canvas.drawText(text, -bounds.left, -bounds.top, textPaint);
            }
            
            // Copies the pixels row by row with a stride of textWidth, so pixel (x, y) ends up at
            // index y * textWidth + x.
            image.getPixels(pixelArray, 0, textWidth, 0, 0, textWidth, textHeight);
        }
        
        return pixelArray;
    }

    public int getAscender() {
        // ascent() is negative above the baseline, so it is negated to give a positive distance.
        return -(int)textPaint.ascent();
    }

    public int getDescender() {
        return (int)textPaint.descent();
    }

    public int getHeight(String string) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(string, 0, string.length(), bounds);
        return bounds.height();
    }

    public int getLeading() {
        return (int)textPaint.getFontMetrics().leading;
    }

    public int getLeft(String string) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(string, 0, string.length(), bounds);
        return bounds.left;
    }

    public int getTop(String string) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(string, 0, string.length(), bounds);
        return bounds.top;
    }

    public int getWidth(String string) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(string, 0, string.length(), bounds);
        return bounds.width();
    }
}
