/*
 * Robolectric tests for CustomTextview, drawn with native graphics so the view's effects become
 * real pixels in a 600 by 300 bitmap. Each test builds a view with view and lays it out at exactly
 * that size with layOut or draw. It then checks either the text size the view settles on or where
 * pixels of a colour fall, using count, ink and sag on the bitmap. TextCanvas instead records the
 * paint colour of each drawText call, so a test can count effect passes without reading pixels.
 * Throughout, the face of the text is found by the colour given to setShadowColor.
 */
package com.kk.EngPostMaker.english.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomTextviewTest {
    /**
     * Every bitmap, layout and scan uses this one size, so pixel coordinates in the asserts are in
     * this frame.
     */
    private static final int W = 600, H = 300;
    /**
     * RED accepts pixels from alpha 65 up, so soft edges still count as red.
     */
    private static final IntPredicate RED = c -> Color.alpha(c) > 64 && Color.red(c) > 128
            && Color.green(c) < 100 && Color.blue(c) < 100;
    /**
     * GREEN accepts any nonzero alpha, so text faded to alpha 60 in
     * colourAndItsAlphaPaintEveryEffect is still counted.
     */
    private static final IntPredicate GREEN = c -> Color.alpha(c) > 0 && Color.green(c) > 128
            && Color.red(c) < 100 && Color.blue(c) < 100;
    /**
     * BLUE needs alpha above 128, so the faded reflection pass does not count as face.
     */
    private static final IntPredicate BLUE = c -> Color.alpha(c) > 128 && Color.blue(c) > 128
            && Color.red(c) < 100 && Color.green(c) < 100;
    private static final IntPredicate ANY = c -> Color.alpha(c) > 0;

    private static CustomTextview view(String text) {
        // Layout params alone don't size the view; layOut or draw must run before any size or
        // pixel check.
        CustomTextview v = new CustomTextview(RuntimeEnvironment.getApplication());
        v.setLayoutParams(new ViewGroup.LayoutParams(W, H));
        v.setTextSize(60);
        v.setText(text);
        return v;
    }

    private static void layOut(View v) {
        // EXACTLY specs force the view to W by H, whatever its text asks for.
        v.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, W, H);
    }

    private static Bitmap draw(View v) {
        layOut(v);
        // A new ARGB_8888 bitmap starts fully transparent, so any pixel with alpha came from this
        // draw.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int count(Bitmap b, IntPredicate p) {
        return count(b, p, 0, W, 0, H);
    }

    /**
     * Scans the half-open box [x0, x1) by [y0, y1); count(b, BLUE, 10, 20, 5, 6) tests the ten
     * pixels of row 5 from x 10 to 19.
     */
    private static int count(Bitmap b, IntPredicate p, int x0, int x1, int y0, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (p.test(b.getPixel(x, y))) n++;
            }
        }
        return n;
    }

    /** The box around the pixels that match, empty when none do. */
    private static Rect ink(Bitmap b, IntPredicate p) {
        // Starts inverted so Rect.union treats it as empty and the first match replaces it; with
        // no match it stays (W, H, 0, 0), whose width and height are negative.
        Rect r = new Rect(W, H, 0, 0);
        for (int x = 0; x < W; x++) {
            for (int y = 0; y < H; y++) {
                if (p.test(b.getPixel(x, y))) r.union(new Rect(x, y, x + 1, y + 1));
            }
        }
        return r;
    }

    /** Records the colour of each line of text that the view's own passes draw. */
    private static final class TextCanvas extends Canvas {
        final List<Integer> colours = new ArrayList<>();

        TextCanvas() {
            // Backed by its own bitmap, so the recorded passes still draw somewhere.
            super(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // The colour is read before drawing, so each call adds exactly one entry, in draw
            // order.
            colours.add(paint.getColor());
            super.drawText(text, x, y, paint);
        }
    }

    @Test
    public void plainTextDrawsAsTextViewAndLongShadowAloneCentresIt() {
        CustomTextview v = view("Hi");
        v.setTextColor(Color.RED);
        v.setShadowColor(Color.BLUE);
        Rect plain = ink(draw(v), RED);
        // Without effects, the red text sits at the top left, as a TextView places it.
        assertTrue(plain.left < 20 && plain.top < 60);

        // With length 0 and long shadow on, the test expects no red at all and the blue text
        // centred: within 8 pixels across and 30 down.
        v.setShadow_length(0);
        v.setLongShadowEnable(true);
        Bitmap b = draw(v);
        assertEquals(0, count(b, RED));
        Rect centred = ink(b, BLUE);
        assertEquals(W - centred.right, centred.left, 8);
        assertEquals(H - centred.bottom, centred.top, 30);
    }

    @Test
    public void autoFitTakesTheLargestSizeThatFitsAndLineBreaksAreNoSplitWords() {
        CustomTextview v = view("Hello");
        layOut(v);
        // After layout, the test expects 59 for the 60 asked, and the same again for two short
        // lines.
        assertEquals(59f, v.getTextSize(), 0f);
        v.setText("Hello\nPoster");
        assertEquals(59f, v.getTextSize(), 0f);
        // A single unbreakable word must shrink until it fits on one line rather than be split.
        v.setText("Supercalifragilisticexpialidocious");
        assertTrue(v.getTextSize() < 59f);
        assertTrue(v.getPaint().measureText("Supercalifragilisticexpialidocious") <= W);
    }

    @Test
    public void autoFitWaitsForLayoutAndKeepsToTheLineLimit() {
        CustomTextview v = view("Hello Poster Maker");
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, 100);
        // Before layout, the size is not yet fitted.
        assertNotEquals(99f, v.getTextSize(), 0f);
        layOut(v);
        float free = v.getTextSize();
        assertEquals(99f, free, 0f);
        // A single line must shrink the three words to fit across; going back to many lines
        // restores the free size.
        v.setSingleLine();
        assertTrue(v.getTextSize() < free);
        assertTrue(v.getPaint().measureText("Hello Poster Maker") <= W);
        v.setSingleLine(false);
        assertEquals(free, v.getTextSize(), 0f);
        v.setText("Hello\nPoster\nMaker");
        float three = v.getTextSize();
        // Two lines for three rows of text forces a smaller size.
        v.setMaxLines(2);
        assertTrue(v.getTextSize() < three);
    }

    @Test
    public void autoFitRefitsWhenFontCapsSpacingOrMinimumChange() {
        CustomTextview v = view("Typeface");
        v.setTextSize(200);
        layOut(v);
        float plain = v.getTextSize();
        // A wider bold monospace face must come out smaller than the fitted plain size.
        v.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        assertTrue(v.getTextSize() < plain);
        assertTrue(v.getPaint().measureText("Typeface") <= W);

        CustomTextview caps = view("posters");
        layOut(caps);
        caps.setTextSize(150);
        float lower = caps.getTextSize();
        // Turning caps on is expected to refit downward.
        caps.setAllCaps(true);
        assertTrue(caps.getTextSize() < lower);
        // The minimum wins over fitting: 170 is kept though it exceeds the size that fitted.
        caps.setMinTextSize(170);
        assertEquals(170f, caps.getTextSize(), 0f);

        CustomTextview spaced = view("Hello\nPoster");
        layOut(spaced);
        // Tripled line spacing must still leave the laid-out text within the 300-pixel height.
        spaced.setLineSpacing(0, 3f);
        draw(spaced);
        assertTrue(spaced.getLayout().getHeight() <= H);
    }

    @Test
    public void dropShadowFallsByItsOffsetsInItsColour() {
        CustomTextview v = view("Hello");
        v.setShadowColor(Color.BLUE);
        v.setShadow_Enable(true);
        v.setRadius(3);
        assertEquals(3f, v.getRadius(), 0f);
        // setX and setY act as shadow offsets here: after drawing, getX reads 0, and a +15, -15
        // offset puts the red shadow more than 8 pixels right of and above the face.
        v.setX(15);
        v.setY(-15);
        v.setShadowLayer(Color.RED);
        Bitmap b = draw(v);
        assertEquals(0f, v.getX(), 0f);
        Rect face = ink(b, BLUE), shadow = ink(b, RED);
        assertTrue(shadow.right > face.right + 8 && shadow.top < face.top - 8);
    }

    @Test
    public void threeDDrawsOneDarkerCopyPerDepthUnderTheFace() {
        CustomTextview v = view("Hello");
        v.setShadowColor(Color.BLUE);
        v.setThreeDEffect(true);
        v.size_OfTreeDEffect(6);
        v.x_rotateText(20);
        v.y_rotateText(10);
        v.z_rotateText(5);
        layOut(v);
        TextCanvas canvas = new TextCanvas();
        v.draw(canvas);
        // With depth 6, the test expects six side passes in blue at HSV value 0.7, with the face
        // last in plain blue.
        int side = Color.HSVToColor(new float[]{240f, 1f, 0.7f});
        assertEquals(6, Collections.frequency(canvas.colours, side));
        assertEquals(Color.BLUE, (int) canvas.colours.get(canvas.colours.size() - 1));
        // Enabling the drop shadow must leave the same save count, so every save in that pass is
        // matched by a restore.
        int saves = canvas.getSaveCount();
        v.setShadow_Enable(true);
        canvas = new TextCanvas();
        v.draw(canvas);
        assertEquals(saves, canvas.getSaveCount());

        // setDarkening sets the HSV value of the side passes, here 0.2.
        v.setDarkening(0.2f);
        canvas = new TextCanvas();
        v.draw(canvas);
        assertEquals(6, Collections.frequency(canvas.colours, Color.HSVToColor(new float[]{240f, 1f, 0.2f})));
    }

    @Test
    public void changeToHSVDarkensBrightColoursAndLightensDarkOnes() {
        CustomTextview v = view("Hello");
        // Full-value blue drops to 0.7; blue 25 has value 25/255, about 0.098, and is expected to
        // rise by 0.2 to about 0.298.
        assertEquals(0.7f, v.changeToHSV(Color.BLUE)[2], 1e-3f);
        assertEquals(25 / 255f + 0.2f, v.changeToHSV(Color.rgb(0, 0, 25))[2], 1e-3f);
    }

    @Test
    public void longShadowTrailsInItsDirectionAndColour() {
        CustomTextview v = view("Hello");
        v.setShadowColor(Color.BLUE);
        v.setLongShadowEnable(true);
        v.setShadow_length(40);
        v.setLongShadowColor(Color.RED);
        Bitmap b = draw(v);
        Rect face = ink(b, BLUE), shadow = ink(b, RED);
        // With default directions, the red shadow trails more than 10 pixels down and right;
        // setting both directions to -1 sends it up and left.
        assertTrue(shadow.right > face.right + 10 && shadow.bottom > face.bottom + 10);
        v.x_direction = -1;
        v.y_direction = -1;
        b = draw(v);
        shadow = ink(b, RED);
        assertTrue(shadow.left < face.left - 10 && shadow.top < face.top - 10);
    }

    @Test
    public void threeDAndLongShadowTurnEachOtherOffAndBackOn() {
        CustomTextview v = view("Hello");
        v.setLongShadowEnable(true);
        v.setThreeDEffect(true);
        // Turning three-D on hides the long shadow and turning it off brings it back, unless the
        // long shadow was switched off meanwhile.
        assertFalse(v.LongShadowEnable);
        v.setThreeDEffect(false);
        assertTrue(v.LongShadowEnable);
        v.setThreeDEffect(true);
        v.setLongShadowEnable(false);
        v.setThreeDEffect(false);
        assertFalse(v.LongShadowEnable);

        CustomTextview w = view("Hello");
        w.setThreeDEffect(true);
        w.setCircularEnable(true);
        w.setLongShadowEnable(true);
        // The long shadow likewise suspends three-D and curving; three-D returns when the long
        // shadow goes off, but only if three-D was still switched on.
        assertFalse(w.threeDenable);
        assertFalse(w.circularEnable);
        w.setLongShadowEnable(false);
        assertTrue(w.threeDenable);
        w.setThreeDEffect(false);
        w.setLongShadowEnable(true);
        w.setLongShadowEnable(false);
        assertFalse(w.threeDenable);
    }

    /** How far below the top of the middle the ends of the drawn text begin. */
    private static int sag(Bitmap b) {
        Rect all = ink(b, BLUE);
        // Scanning up from the bottom, the last hit in each strip is its highest row. With ink 480
        // wide, each strip is 60 wide: the left end, and mid ± 30. Ends topping out at y 150 and
        // the middle at 100 give a sag of 50; a strip with no blue keeps all.bottom.
        int end = all.width() / 8, mid = all.centerX();
        int endTop = all.bottom, midTop = endTop;
        for (int y = H - 1; y >= 0; y--) {
            if (count(b, BLUE, all.left, all.left + end, y, y + 1) > 0) endTop = y;
            if (count(b, BLUE, mid - end / 2, mid + end / 2, y, y + 1) > 0) midTop = y;
        }
        return endTop - midTop;
    }

    @Test
    public void curvedTextArcsByItsAngleAloneAndWithEachEffect() {
        CustomTextview v = view("Hello Poster");
        v.setShadowColor(Color.BLUE);
        v.setCircularEnable(true);
        v.setAngle(90);
        // Positive angles bow the text upward and negative ones downward, while 0 leaves it flat
        // within 5 pixels.
        assertTrue(sag(draw(v)) > 30);
        v.setAngle(-90);
        assertTrue(sag(draw(v)) < -30);
        v.setAngle(0);
        assertEquals(0, sag(draw(v)), 5);

        // The arc must survive the shadow, outline and three-D passes added on top.
        v.setAngle(90);
        v.setShadow_Enable(true);
        v.setShadowLayer(Color.RED);
        v.setStrokeEnable(true);
        v.setStrokeWidth(3);
        v.setStrokeColor(Color.RED);
        assertTrue(sag(draw(v)) > 30);
        v.setThreeDEffect(true);
        v.size_OfTreeDEffect(4);
        assertTrue(sag(draw(v)) > 30);

        CustomTextview w = view("Hello Poster");
        w.setShadowColor(Color.BLUE);
        w.setLongShadowEnable(true);
        w.setCircularEnable(true);
        w.setAngle(90);
        assertTrue(sag(draw(w)) > 30);

        CustomTextview s = view("Hello Poster");
        s.setShadowColor(Color.BLUE);
        s.setCircularEnable(true);
        s.setShadow_Enable(true);
        s.setShadowLayer(Color.RED);
        s.setRadius(1);
        s.setX(20);
        s.setY(20);
        // Drawing curved with a shadow, then turning both off, must leave no red, so the shadow
        // state from the curved pass does not carry over.
        draw(s);
        s.setShadow_Enable(false);
        s.setCircularEnable(false);
        assertEquals(0, count(draw(s), RED));
    }

    @Test
    public void outlineSurroundsTheFaceInItsOpaqueColour() {
        CustomTextview v = view("Hello");
        v.setShadowColor(Color.BLUE);
        v.setStrokeEnable(true);
        v.setStrokeWidth(8);
        // The stroke colour has zero alpha, yet RED needs alpha above 64, so the outline is
        // expected in that colour made opaque.
        v.setStrokeColor(0x00FF0000);
        Bitmap b = draw(v);
        Rect face = ink(b, BLUE), outline = ink(b, RED);
        assertTrue(outline.left < face.left && outline.right > face.right);
        assertTrue(outline.top < face.top && outline.bottom > face.bottom);
    }

    @Test
    public void reflectionDrawsAFadedPassAboveTheText() {
        CustomTextview v = view("Hello");
        v.setShadowColor(Color.BLUE);
        v.setStrokeEnable(true);
        // The top 100 rows are empty for plain text; with reflection they get pixels, none opaque
        // enough to pass BLUE.
        assertEquals(0, count(draw(v), ANY, 0, W, 0, 100));
        v.setReflectionEnable(true);
        Bitmap b = draw(v);
        assertTrue(count(b, ANY, 0, W, 0, 100) > 0);
        assertEquals(0, count(b, BLUE, 0, W, 0, 100));
    }

    @Test
    public void blurAndEmbossSuspendEachOtherAndComeBack() {
        CustomTextview v = view("Hello");
        v.setShadowColor(Color.BLUE);
        v.setStrokeEnable(true);
        Bitmap sharp = draw(v);
        v.setBlurEnable(true);
        v.setBLurFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        int blurred = count(draw(v), ANY);
        // A blur with radius 8 must more than double the inked pixels.
        assertTrue(blurred > 2 * count(sharp, ANY));

        // Setting an emboss filter while Emboss_Enable is on turns blur off; a second view drawn
        // now still matches the sharp bitmap, so filters stay per view.
        v.Emboss_Enable = true;
        v.setEmbossFilter(new EmbossMaskFilter(new float[]{1, 1, 1}, 0.4f, 6, 3.5f));
        assertFalse(v.Blur_Enable);
        CustomTextview other = view("Hello");
        other.setShadowColor(Color.BLUE);
        other.setStrokeEnable(true);
        assertTrue(draw(other).sameAs(sharp));
        Bitmap embossed = draw(v);
        assertTrue(count(embossed, ANY) < blurred);
        assertFalse(embossed.sameAs(sharp));
        // Clearing the emboss filter brings blur back, and clearing the blur filter brings emboss
        // back; a new blur filter again suspends emboss and restores the exact blurred count.
        v.setEmbossFilter(null);
        assertTrue(v.Blur_Enable);

        v.setBLurFilter(null);
        assertTrue(v.Emboss_Enable);
        v.setBLurFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
        assertFalse(v.Emboss_Enable);
        assertEquals(blurred, count(draw(v), ANY));
        v.setBLurFilter(null);
        assertTrue(v.Emboss_Enable);
    }

    @Test
    public void textureShaderSurvivesReflectionOutlineAndCurve() {
        CustomTextview v = view("Hello Poster");
        v.setShadowColor(Color.BLUE);
        // A gradient from red to red is solid red, so red ink can only come from the shader; the
        // face's blue must not appear, and the paint must keep the same shader object after all
        // passes.
        Shader red = new LinearGradient(0, 0, 1, 0, Color.RED, Color.RED, Shader.TileMode.CLAMP);
        v.getPaint().setShader(red);
        v.settextureEnable(true);
        v.setReflectionEnable(true);
        v.setStrokeEnable(true);
        v.setStrokeWidth(3);
        v.setStrokeColor(Color.BLACK);
        v.setShadow_Enable(true);
        v.setCircularEnable(true);
        v.setAngle(60);
        Bitmap b = draw(v);
        assertSame(red, v.getPaint().getShader());
        assertTrue(count(b, RED) > 500);
        assertEquals(0, count(b, BLUE));
    }

    @Test
    public void colourAndItsAlphaPaintEveryEffect() {
        CustomTextview v = view("Hello");
        v.setShadowColor(Color.GREEN);
        v.setStrokeEnable(true);
        int opaque = count(draw(v), c -> GREEN.test(c) && Color.alpha(c) == 255);
        assertTrue(opaque > 500);
        v.setShadowColorAlpha(60);
        // Alpha 60 replaces only the alpha of the green.
        assertEquals(Color.argb(60, 0, 255, 0), v.getShadowColorr());
        Bitmap faint = draw(v);
        assertTrue(count(faint, GREEN) > 500);
        assertEquals(0, count(faint, c -> GREEN.test(c) && Color.alpha(c) == 255));
        // Half of 255 is 127.5, which the test expects rounded to 128, 0x80.
        assertEquals(0x80112233, v.adjustAlpha(0xFF112233, 0.5f));

        v.setCustomTextColor(Color.RED);
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        // Called directly on a bare canvas with 100 and 150, setStroke is expected to paint in the
        // custom red.
        v.setStroke(new Canvas(b), 100, 150);
        assertTrue(count(b, RED) > 500);
    }
}
