/*
 * Checks two colour routines against fixed inputs. A palette built from a two-colour bitmap must
 * pick the larger colour as dominant. The text-contrast animation must paint a button's background
 * with the given colour and choose a text colour for it. Both tests call builder or static entry
 * points and read the results back from palette fields and from the button's views.
 */
package com.dalmeria.sdk.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Looper;
import android.widget.Button;

import com.dalmeria.sdk.component.ButtonStateCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The CTA takes the main colour of the ad's image, and its text stays readable on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CtaColourTest {

    /**
     * Builds a 50 by 50 bitmap whose rows 0 to 29 hold main and rows 30 to 49 hold other. Main
     * then covers 1500 of the 2500 pixels and other covers 1000, so main has the clear majority.
     */
    private static Bitmap twoColours(int main, int other) {
        Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 50; y++) {
            for (int x = 0; x < 50; x++) {
                bitmap.setPixel(x, y, y < 30 ? main : other);
            }
        }
        return bitmap;
    }

    @Test
    public void theMainColourOfTheImage() {
        Palette palette = new PaletteBuilder(twoColours(0xFF0042C6, 0xFF008442)).generate();
        assertEquals(2, palette.swatches.size());
        assertEquals(0xFF0042C6, palette.dominantSwatch.rgb);
        assertEquals(0xFF0042C6, (int) ButtonAnimator.extractDominantColor(twoColours(0xFF0042C6, Color.WHITE)));
        assertNotNull(palette.selectedSwatches.get(PaletteTarget.DEFAULT));
    }

    @Test
    public void textStaysReadable() {
        Button cta = new Button(RuntimeEnvironment.getApplication());
        // A ShapeDrawable is used as the background so the colour the animation paints can be read
        // back from its Paint.
        ShapeDrawable background = new ShapeDrawable(new RectShape());
        background.getPaint().setStyle(Paint.Style.FILL);
        cta.setBackground(background);

        ButtonAnimator.animateTextContrast(cta, 0xFF0D47A1, new ButtonStateCallback(null, cta, false));
        // Idling the paused main looper by 100 ms lets the animation run to its end before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0xFF0D47A1, background.getPaint().getColor());
        assertEquals(Color.WHITE, cta.getCurrentTextColor());

        ButtonAnimator.animateTextContrast(cta, 0xFFFFEB3B, new ButtonStateCallback(null, cta, false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0xFFFFEB3B, background.getPaint().getColor());
        // The second background is expected to get 0xFF202124 rather than white, so the chosen
        // text colour depends on the background.
        assertEquals(0xFF202124, cta.getCurrentTextColor());
    }
}
