/*
 * Renders text with SystemFontRenderer under Robolectric's native graphics, so pixels are really
 * drawn. It checks the pixel array's size against the measured width and height, and which colours
 * appear in it.
 */
package com.cydevan.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemFontRendererTest {
    @Test
    public void drawsTheTextAndItsOutlineInPixelsSizedByItsMetrics() {
        final SystemFontRenderer plain = new SystemFontRenderer("sans-serif", 32, Color.WHITE, 0, Color.BLACK, Typeface.NORMAL);
        final int width = plain.getWidth("Kakao"), height = plain.getHeight("Kakao");
        final int[] pixels = plain.drawString("Kakao");
        assertEquals(width * height, pixels.length);
        assertTrue(count(pixels, Color.WHITE) > 0);
        // An outline width of 0 leaves no outline colour anywhere.
        assertEquals(0, count(pixels, Color.BLACK));
        assertTrue(plain.getAscender() > 0 && plain.getDescender() > 0);

        final int[] outlined = new SystemFontRenderer("sans-serif", 32, Color.WHITE, 2, Color.BLACK, Typeface.NORMAL).drawString("Kakao");
        // A 2-pixel outline adds 2 on each side, so both sides grow by 4: text measured at 100x40
        // gives 104x44 pixels.
        assertEquals((width + 4) * (height + 4), outlined.length);
        assertTrue(count(outlined, Color.BLACK) > 0 && count(outlined, Color.WHITE) > 0);
        // Empty text gives an empty array, even with a negative outline width.
        assertEquals(0, new SystemFontRenderer("sans-serif", 32, Color.WHITE, -3, Color.BLACK, Typeface.NORMAL).drawString("").length);
    }

    private static int count(int[] pixels, int color) {
        int n = 0;
        for (int pixel : pixels)
            if (pixel == color)
                n++;
        return n;
    }
}
