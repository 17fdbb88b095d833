/*
 * Builds the swatches list once, in the constructor. Every pixel is counted into a histogram of
 * 15-bit colours, and colours the filters reject are zeroed. The survivors are collected into
 * colors in increasing quantized order. When they are few enough, each becomes a swatch. Otherwise
 * boxes, which are index ranges of colors, are split by split (which reorders colors in place),
 * and average turns each final range into one swatch.
 */
package com.dalmeria.sdk.color;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Reduces the colours of an image to at most maxColors by median cut: the colours (5 bits per
 * channel) are put in one box, and the box with the most colours is split at the median of its
 * widest channel until there are enough boxes; each box gives the average colour of its pixels.
 */
public final class ColorCutQuantizer {
    public final List<Swatch> swatches = new ArrayList<>();
    private final int[] colors;
    /**
     * One counter per 15-bit colour, 32 levels each of red, green and blue: 32768 counters indexed
     * by the value quantize returns.
     */
    private final int[] histogram = new int[1 << 15];

    public ColorCutQuantizer(int[] pixels, int maxColors, PixelFilter[] filters) {
        // A single HSL buffer is reused for every colour, so filtering allocates nothing per
        // colour.
        float[] hsl = new float[3];
        for (int pixel : pixels) {
            int color = quantize(pixel);
            histogram[color]++;
        }
        int distinct = 0;
        for (int color = 0; color < histogram.length; color++) {
            // expand gives the filters a full 8-bit colour to judge. Zeroing a rejected colour's
            // count makes every later pass treat it as absent.
            if (histogram[color] > 0 && !allowed(expand(color), filters, hsl)) {
                histogram[color] = 0;
            }
            if (histogram[color] > 0) {
                distinct++;
            }
        }
        colors = new int[distinct];
        for (int color = 0, i = 0; color < histogram.length; color++) {
            if (histogram[color] > 0) {
                colors[i++] = color;
            }
        }
        // With few enough colours, each one becomes its own swatch with its exact pixel count and
        // no cut is done. No surviving colours gives no swatches.
        if (distinct <= maxColors) {
            for (int color : colors) {
                swatches.add(new Swatch(expand(color), histogram[color]));
            }
            return;
        }
        // Each box is an inclusive index range into colors. The comparator puts the range with the
        // most entries at the head.
        PriorityQueue<int[]> boxes = new PriorityQueue<>(maxColors, (a, b) -> (b[1] - b[0]) - (a[1] - a[0]));
        boxes.add(new int[]{0, distinct - 1});
        while (boxes.size() < maxColors) {
            int[] box = boxes.poll();
            // When the largest box holds a single colour, no box can be split further. It is put
            // back and the loop stops with fewer than maxColors boxes.
            if (box == null || box[1] <= box[0]) {
                if (box != null) {
                    boxes.add(box);
                }
                break;
            }
            int split = split(box[0], box[1]);
            // The halves do not overlap: split ends the lower half and split + 1 starts the upper
            // one.
            boxes.add(new int[]{box[0], split});
            boxes.add(new int[]{split + 1, box[1]});
        }
        for (int[] box : boxes) {
            swatches.add(average(box[0], box[1]));
        }
    }

    private static boolean allowed(int rgb, PixelFilter[] filters, float[] hsl) {
        if (filters == null) {
            return true;
        }
        ButtonAnimator.rgbToHsl(Color.red(rgb), Color.green(rgb), Color.blue(rgb), hsl);
        for (PixelFilter filter : filters) {
            if (!filter.isAllowed(rgb, hsl)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sorts the box on its widest channel and returns the last index of its lower half by pixels.
     */
    private int split(int lower, int upper) {
        // min starts at the 5-bit maximum and max at zero, so the first colour sets both.
        int[] min = {31, 31, 31};
        int[] max = {0, 0, 0};
        for (int i = lower; i <= upper; i++) {
            for (int c = 0; c < 3; c++) {
                int value = channel(colors[i], c);
                min[c] = Math.min(min[c], value);
                max[c] = Math.max(max[c], value);
            }
        }
        // On equal ranges the earlier channel wins: red over green, green over blue.
        int widest = 0;
        for (int c = 1; c < 3; c++) {
            if (max[c] - min[c] > max[widest] - min[widest]) {
                widest = c;
            }
        }
        final int dimension = widest;
        // The values are boxed to Integer so Arrays.sort can take a comparator.
        Integer[] box = new Integer[upper - lower + 1];
        for (int i = lower; i <= upper; i++) {
            box[i - lower] = colors[i];
        }
        Arrays.sort(box, (a, b) -> channel(a, dimension) - channel(b, dimension));
        int total = 0;
        for (int i = lower; i <= upper; i++) {
            colors[i] = box[i - lower];
            total += histogram[colors[i]];
        }
        int count = 0;
        // The loop stops before upper, so the upper half always keeps at least one colour.
        // Example: counts 3, 1, 4 give total 8 and half 4; the sum reaches 4 at the second index,
        // which is returned. Counts 1, 1, 6 never reach 4 before the last index, so lower is
        // returned.
        for (int i = lower; i < upper; i++) {
            count += histogram[colors[i]];
            if (count >= total / 2) {
                return i;
            }
        }
        return lower;
    }

    private Swatch average(int lower, int upper) {
        long red = 0;
        long green = 0;
        long blue = 0;
        int population = 0;
        for (int i = lower; i <= upper; i++) {
            int count = histogram[colors[i]];
            int rgb = expand(colors[i]);
            red += (long) Color.red(rgb) * count;
            green += (long) Color.green(rgb) * count;
            blue += (long) Color.blue(rgb) * count;
            population += count;
        }
        // population is at least 1, since every colour left in colors has a positive count.
        return new Swatch(Color.rgb((int) (red / population), (int) (green / population), (int) (blue / population)), population);
    }

    private static int quantize(int argb) {
        // Keeps the top five bits of each channel: red in bits 10 to 14, green 5 to 9, blue 0 to
        // 4. Alpha is dropped.
        return ((Color.red(argb) >> 3) << 10) | ((Color.green(argb) >> 3) << 5) | (Color.blue(argb) >> 3);
    }

    private static int expand(int color) {
        int red = (color >> 10) & 31;
        int green = (color >> 5) & 31;
        int blue = color & 31;
        // Widens 5 bits back to 8 by repeating the top bits, so 31 gives 255, 0 gives 0 and 16
        // gives 128 | 4 = 132.
        return Color.rgb((red << 3) | (red >> 2), (green << 3) | (green >> 2), (blue << 3) | (blue >> 2));
    }

    private static int channel(int color, int c) {
        // c = 0, 1 and 2 select red, green and blue, matching quantize's shifts of 10, 5 and 0.
        return (color >> (10 - 5 * c)) & 31;
    }
}
