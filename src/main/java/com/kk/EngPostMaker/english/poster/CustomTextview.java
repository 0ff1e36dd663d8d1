/*
 * Draws a TextView's text with optional layered effects and fits its text size to the space it
 * has. On each draw, onDraw runs the enabled effects in a fixed order: a mirrored reflection, a
 * fading long shadow, a blurred shadow layer, stacked 3D depth layers under a Camera transform,
 * then a stroke outline and/or text bent along a circle through setStroke and setCurve. Effect
 * settings live in fields changed by setters, most of which call invalidate, and four setters
 * switch off a rival effect and remember it so it can come back. Separately, the overridden text
 * setters and size or text changes call adjustTextSize, which binary-searches sizes with
 * TextSizeTester and applies the largest fitting size it finds, falling back to the minimum.
 */
package com.kk.EngPostMaker.english.poster;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextview extends AppCompatTextView {

    /**
     * Set when setBLurFilter turned emboss off, so a later setBLurFilter(null) turns emboss back
     * on.
     */
    public boolean EmbossObject;
    /**
     * Read by onDraw on every draw; when both this and blur are on, emboss wins.
     */
    public boolean Emboss_Enable;
    EmbossMaskFilter Embossfilter;
    /**
     * Set when setEmbossFilter turned blur off, so a later setEmbossFilter(null) turns blur back
     * on.
     */
    boolean BlurObject = false;
    boolean Blur_Enable = false;
    BlurMaskFilter Blurfilter = null;
    public boolean LongShadowEnable = false;
    /**
     * Extra offset added inside the reflection's baseline formula in onDraw.
     */
    int reflectxy = 0;
    /**
     * Number of stacked long-shadow copies; each one is shifted one pixel further than the last.
     */
    int shadow_length = 30;
    int strokeColor = 1;
    boolean threeDenable = false;
    public boolean ReflectionEnable = false;
    int ShadowColor = Color.GRAY;
    /**
     * Holds the texture shader while the reflection gradient temporarily replaces it.
     */
    Shader shader1;
    /**
     * One-shot flag: onDraw sets it when shadow is on, and setCurve clears it after drawing its
     * drop shadow, so the curved shadow is drawn once per pass.
     */
    private boolean Shadow_curve = true;
    boolean circularEnable = false;
    /**
     * Color of the blurred shadow layer, set by setShadowLayer(int); separate from shadowColor.
     */
    int color = Color.BLACK;
    /**
     * Number of 3D side layers, and the camera z distance the farthest layer starts at.
     */
    private int depth = 0;
    /**
     * Color of the 3D side layers, derived from shadowColor by changeToHSV; setDarkening overrides
     * its brightness.
     */
    float[] hsv = new float[]{0F, 0F, 0F};
    public boolean longshadowobject = false;
    private Rect mTextBounds = new Rect();
    /**
     * Starts as its own paint, but the 3D branch of onDraw and setCurve reassign it to the view's
     * paint, after which changes to it also change the text paint.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float shadowRadius = 20, shadowDx, shadowDy;
    private int rotation_x = 0, rotation_y = 0, rotation_z = 0;
    /**
     * shadowColor is the color onDraw gives the view's paint on every draw and the 3D front face;
     * getcol holds the fill color while setStroke draws the outline.
     */
    int shadowColor = Color.BLACK, getcol;
    boolean shadow_Enable = false, strokeEnable = false;
    Shader shader;
    int strokeWidth = 0;
    /**
     * Sized in the constructor; setCurve later reassigns it to the view's own paint.
     */
    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    boolean textureEnable = false;
    private boolean threeDobject = false;
    private boolean circularobject = false;
    /**
     * Arc of the curved text in degrees; 0 gives an almost flat arc and a negative value bends the
     * text along the bottom of the circle.
     */
    int userAngle = 0;
    /**
     * Step per long-shadow copy on each axis; for example x_direction = -1 makes the shadow run to
     * the left.
     */
    public int x_direction = 1, y_direction = 1;
    private int longShadowColor = Color.BLACK;

    public void setLongShadowColor(int longShadowColor) {
        this.longShadowColor = longShadowColor;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Picks the longest line by character count; ties go to the later line, and starting from
        // " " means empty text still yields a one-character width.
        String[] lines = getText().toString().split("\n");
        String longestLine = " ";
        for (String line : lines) {
            if (line.length() >= longestLine.length()) {
                longestLine = line;
            }
        }
        // The mask filter is set on the view's own paint, so it applies to every pass below that
        // draws with getPaint().
        if (Emboss_Enable) {
            getPaint().setMaskFilter(Embossfilter);
        } else if (Blur_Enable) {
            getPaint().setMaskFilter(Blurfilter);
        } else {
            getPaint().setMaskFilter(null);
        }
        TextPaint textPaint = getPaint();
        // Every line shares this left edge, which centers the longest line; for example width 400
        // and a 300 px line give xPos = 50.
        float xPos = (getWidth() - getPaint().measureText(longestLine)) / 2f;
        // Baseline that centers a single line vertically: height 200, ascent -30 and descent 10
        // give 100 - (-20 / 2) = 110. Later lines are drawn below this one.
        float yPos = (int) ((getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2f));
        // From here on the custom passes draw the text in shadowColor.
        getPaint().setColor(shadowColor);
        // Pivot for every camera transform, so rotations turn the text about the view's middle
        // rather than its top-left corner.
        PointF center = new PointF(getWidth() / 2f, getHeight() / 2f);
        // A fresh camera each draw holds the 3D rotation; its translations add up, so each step
        // below undoes the z shift it applied.
        Camera camera = new Camera();
        if (threeDenable) {
            camera.rotateX(rotation_x);
            camera.rotateY(rotation_y);
            camera.rotateZ(rotation_z);
        }
        // Rotating 180 degrees about X flips the text upside down around the center, producing the
        // mirror image.
        if (ReflectionEnable) {
            camera.rotateX(180);
            canvas.save();
            applyCamera(canvas, camera, center);
            if (textureEnable) {
                shader1 = getPaint().getShader();
                getPaint().setShader(null);
            }
            // Fades from fully transparent to half the paint's alpha; an opaque shadowColor ends
            // at alpha round(127.5) = 128.
            getPaint().setShader(new LinearGradient(
                    0,
                    0,
                    0,
                    canvas.getWidth() / 2,
                    new int[]{adjustAlpha(getPaint().getColor(), 0f),
                            adjustAlpha(getPaint().getColor(), 0.5f)},
                    new float[]{0.2f, 1f},
                    Shader.TileMode.CLAMP));
            // Example: yPos 110, text size 40, descent 10, reflectxy 0 gives (int) 60 * -1 + 110 =
            // 50 as the first mirrored baseline.
            float textY = ((int) (yPos - getPaint().getTextSize() - textPaint.descent()) + reflectxy) * -1.0f + yPos;
            String[] textLines = getText().toString().split("\n");
            for (String line : textLines) {
                canvas.drawText(line, xPos, textY, getPaint());
                textY += getPaint().descent() - getPaint().ascent();
            }
            canvas.restore();
            // The second 180-degree turn puts the camera back to the 3D rotation alone, so later
            // passes are not flipped.
            camera.rotateX(180);
            canvas.save();
            applyCamera(canvas, camera, center);
            // The gradient must come off before any other pass draws, and the texture shader goes
            // back if it was in use.
            getPaint().setShader(null);
            if (textureEnable) {
                getPaint().setShader(shader1);
            }
            canvas.restore();
        }
        // The straight long shadow is skipped for curved text; setCurve handles that case through
        // setLongShadow.
        if (LongShadowEnable && !circularEnable) {
            Shader shader = paint.getShader();
            paint.setShader(null);
            int shadowOrigColor = paint.getColor();
            paint.setTextSize(getPaint().getTextSize());
            // For 30 copies the step is 5, so alpha runs from 150 for the nearest copy down to 5
            // for the farthest; with zero copies the loop never runs.
            float alphaStep = 150f / shadow_length;
            for (int i = 0; i < shadow_length; i++) {
                Log.d("ResizableStickerView", "longShadowColor: " + longShadowColor);
                paint.setColor(Color.argb(150 - (int) (alphaStep * i), Color.red(longShadowColor), Color.green(longShadowColor), Color.blue(longShadowColor)));
                // Copy i is moved i pixels along each direction, building the streak one pixel at
                // a time.
                float textY = -mTextBounds.top + i * y_direction + yPos;
                float textX = (i * x_direction) + xPos;
                String[] textLines = getText().toString().split("\n");
                for (String line : textLines) {
                    canvas.drawText(line, textX, textY, paint);
                    textY += paint.descent() - paint.ascent();
                }
            }
            // The paint's own color and shader are put back before the top copy is drawn at offset
            // zero.
            paint.setColor(shadowOrigColor);
            paint.setShader(shader);
            float textY = -mTextBounds.top + yPos;
            String[] textLines = getText().toString().split("\n");
            for (String line : textLines) {
                canvas.drawText(line, xPos, textY, paint);
                textY += paint.descent() - paint.ascent();
            }
        }
        // Plain path: with no 3D, shadow, stroke or curve, TextView's own drawing is used unless
        // long shadow is on, in which case the text is drawn by hand over the shadow. Any
        // reflection or long shadow has already been drawn above.
        if (!threeDenable && !shadow_Enable && !strokeEnable && !circularEnable) {
            if (LongShadowEnable) {
                String[] textLines = getText().toString().split("\n");
                for (String line : textLines) {
                    canvas.drawText(line, xPos, yPos, textPaint);
                    yPos += textPaint.descent() - textPaint.ascent();
                }
            } else {
                super.onDraw(canvas);
            }
            return;
        }
        // Straight drop shadow in gray with a blurred shadow layer; under 3D it is pushed back by
        // depth so it sits behind every side layer.
        if (shadow_Enable && !circularEnable) {
            if (threeDenable) {
                camera.translate(0, 0, depth);
                canvas.save();
                applyCamera(canvas, camera, center);
            }
            paint1.setColor(Color.GRAY);
            paint1.setTextSize(getPaint().getTextSize());
            paint1.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
            String[] textLines = getText().toString().split("\n");
            float textY = yPos;
            for (String line : textLines) {
                canvas.drawText(line, xPos, textY, paint1);
                textY += paint1.descent() - paint1.ascent();
            }
            if (threeDenable) {
                canvas.restore();
            }
            // Undoes the z shift so the 3D step below starts from the rotation alone.
            camera.translate(0, 0, -depth);
        }
        // Re-arms setCurve's one-shot drop shadow for this pass.
        if (shadow_Enable) {
            Shadow_curve = true;
        }
        // The camera starts depth units away and moves one unit nearer per layer: depth 3 draws
        // layers at z 3, 2 and 1, and the front face at z 0 in shadowColor.
        if (threeDenable) {
            camera.translate(0f, 0f, depth);
            // From here paint is the view's own paint, so the color set next changes the
            // TextView's paint.
            paint = getPaint();
            paint.setColor(Color.HSVToColor(hsv));
            for (int i = 0; i < depth; i++) {
                canvas.save();
                applyCamera(canvas, camera, center);
                if (strokeEnable) {
                    setStroke(canvas, xPos, yPos);
                } else if (circularEnable) {
                    // Re-arms the curved shadow on the first, farthest layer so setCurve draws it
                    // once, behind the stack.
                    if (i == 0) {
                        Shadow_curve = true;
                    }
                    setCurve(canvas);
                } else {
                    String[] textLines = getText().toString().split("\n");
                    float textY = yPos;
                    for (String line : textLines) {
                        canvas.drawText(line, xPos, textY, paint);
                        textY += paint.descent() - paint.ascent();
                    }
                }
                canvas.restore();
                camera.translate(0f, 0f, -1f);
            }
            canvas.save();
            applyCamera(canvas, camera, center);
            paint.setColor(shadowColor);
            if (circularEnable) {
                setCurve(canvas);
            } else {
                String[] textLines = getText().toString().split("\n");
                float textY = yPos;
                for (String line : textLines) {
                    canvas.drawText(line, xPos, textY, paint);
                    textY += paint.descent() - paint.ascent();
                }
            }
        } else {
            if (strokeEnable) {
                // Forces the stroke color opaque: 0x00FF0000 becomes 0xFFFF0000.
                strokeColor = strokeColor | 0xff000000;
            }
        }
        // With both stroke and curve on, setStroke already draws along the curve and setCurve then
        // draws the text once more on top.
        if (strokeEnable || circularEnable) {
            if (strokeEnable) {
                setStroke(canvas, xPos, yPos);
            }
            if (circularEnable) {
                setCurve(canvas);
            }
        } else {
            String[] textLines = getText().toString().split("\n");
            for (String line : textLines) {
                canvas.drawText(line, xPos, yPos, getPaint());
                yPos += getPaint().descent() - getPaint().ascent();
            }
        }
    }

    /**
     * Draws the text twice with the view's paint: an outline of strokeWidth in strokeColor, then a
     * fill over it, so the fill hides the inner half of the stroke. With texture on, the shader is
     * removed for the outline and restored for the fill; otherwise the fill color is saved and
     * restored. The paint ends in FILL style, but the round join, cap and corner effect stay set
     * on it.
     */
    public void setStroke(Canvas canvas, float xPos, float yPos) {
        if (textureEnable) {
            shader = getPaint().getShader();
            getPaint().setShader(null);
        } else {
            getcol = getPaint().getColor();
        }
        // paint2 now aliases the view's paint, so every change below alters the TextView's paint.
        paint2 = getPaint();
        paint2.setColor(strokeColor);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setPathEffect(new CornerPathEffect(1));
        paint2.setDither(true);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(strokeWidth);
        if (circularEnable) {
            setCurve(canvas);
        } else {
            String[] textLines = getText().toString().split("\n");
            float textY = yPos;
            for (String line : textLines) {
                canvas.drawText(line, xPos, textY, paint2);
                textY += paint2.descent() - paint2.ascent();
            }
        }
        // Same object as paint2, so the fill pass below draws filled.
        getPaint().setStyle(Paint.Style.FILL);
        if (textureEnable) {
            paint2.setShader(shader);
        } else {
            paint2.setColor(getcol);
        }
        if (circularEnable) {
            setCurve(canvas);
        } else {
            String[] textLines = getText().toString().split("\n");
            for (String line : textLines) {
                canvas.drawText(line, xPos, yPos, paint2);
                yPos += paint2.descent() - paint2.ascent();
            }
        }
    }

    /**
     * Fits the text into the measured size minus compound paddings. It returns early while the
     * constructor has not finished, because _paint and _sizeTester are still null, and before
     * layout, when the width is not yet positive.
     */
    private void adjustTextSize() {
        // not initialized yet
        if (!_initialized) {
            return;
        }
        int startSize = (int) _minTextSize;
        int heightLimit = getMeasuredHeight() - getCompoundPaddingBottom() - getCompoundPaddingTop();
        _widthLimit = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (_widthLimit <= 0)
            return;
        _availableSpaceRect.right = _widthLimit;
        _availableSpaceRect.bottom = heightLimit;
        // _paint is a separate copy, so the typeface must be copied onto it for trial measurements
        // to match the shown text.
        _paint.setTypeface(getTypeface());
        superSetTextSize(startSize);
    }

    /**
     * Draws the text once with the view's paint: along circularPath when curved, otherwise
     * centered as in onDraw. The shader and color are read and then put back unchanged. setCurve
     * calls this instead of its own plain drawing when long shadow is on.
     */
    public void setLongShadow(Canvas canvas, Path circularPath) {
        String[] lines = getText().toString().split("\n");
        String longestLine = " ";
        for (String line : lines) {
            if (line.length() >= longestLine.length()) {
                longestLine = line;
            }
        }
        float xPos = (getWidth() - getPaint().measureText(longestLine)) / 2f;
        // textPaint has been pointed at the view's paint by setCurve before this runs.
        float yPos = (int) ((getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2f));
        Shader shader = getPaint().getShader();
        getPaint().setShader(null);
        int shadowOrigColor = getPaint().getColor();
        getPaint().setColor(shadowOrigColor);
        getPaint().setShader(shader);
        if (circularEnable) {
            // Each further line is offset from the path by one more line height.
            float textY = 0 - mTextBounds.top;
            String[] textLines = getText().toString().split("\n");
            for (String line : textLines) {
                canvas.drawTextOnPath(line, circularPath, 0, textY, getPaint());
                textY += getPaint().descent() - getPaint().ascent();
            }
        } else {
            float textY = -mTextBounds.top + yPos;
            String[] textLines = getText().toString().split("\n");
            for (String line : textLines) {
                canvas.drawText(line, xPos, textY, getPaint());
                textY += getPaint().descent() - getPaint().ascent();
            }
        }
    }

    /**
     * Size-fitting state: _maxLines uses -1 for no limit, and _widthLimit is set by adjustTextSize
     * and read by TextSizeTester for wrapping.
     */
    private TextSizeTester _sizeTester;
    private float _minTextSize, _maxTextSize;
    private int _widthLimit, _maxLines;
    private boolean _initialized = false;
    private final RectF _availableSpaceRect = new RectF();
    private float _spacingMult = 1.0f, _spacingAdd = 0.0f;
    /**
     * Copy of the view paint used only for trial sizes, so testing a size never changes the shown
     * text.
     */
    TextPaint _paint;

    public CustomTextview(Context context) {
        this(context, null, android.R.attr.textViewStyle);
    }

    public CustomTextview(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * This class's field initializers run after the super constructor, so any setter the super
     * constructor triggers finds _initialized false and skips fitting. The maximum starts at the
     * current text size, the minimum is 12 sp in pixels, and a _maxLines still 0 becomes -1.
     */
    @SuppressLint("ObjectAnimatorBinding")
    public CustomTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setTextSize(getTextSize());
        _minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12.0f, getResources().getDisplayMetrics());
        _maxTextSize = getTextSize();
        _paint = new TextPaint(getPaint());
        if (_maxLines == 0) {
            _maxLines = -1;
        }
        _sizeTester = new TextSizeTester();
        _initialized = true;
    }

    /**
     * The spacing is kept so the StaticLayout used during fitting matches what is shown, and the
     * text is fitted again.
     */
    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        _spacingMult = mult;
        _spacingAdd = add;
        adjustTextSize();
    }

    /**
     * The value is taken in pixels.
     */
    public void setMinTextSize(float minTextSize) {
        _minTextSize = minTextSize;
        adjustTextSize();
    }

    @Override
    public void setAllCaps(boolean allCaps) {
        super.setAllCaps(allCaps);
        adjustTextSize();
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        adjustTextSize();
    }

    @Override
    public void setTextSize(float size) {
        // Unlike TextView's own version, the value is stored as pixels without unit conversion and
        // super is not called; the shown size comes only from fitting.
        _maxTextSize = size;
        adjustTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();
        // System resources stand in when no context is available, so the conversion still has
        // display metrics.
        _maxTextSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
        adjustTextSize();
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        _maxLines = maxlines;
        adjustTextSize();
    }

    /**
     * Returns this class's own count, where -1 means unlimited; TextSizeTester depends on that
     * value.
     */
    @Override
    public int getMaxLines() {
        return _maxLines;
    }

    @Override
    public void setSingleLine() {
        super.setSingleLine();
        _maxLines = 1;
        adjustTextSize();
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (singleLine) {
            _maxLines = 1;
        } else {
            _maxLines = -1;
        }
        adjustTextSize();
    }

    /**
     * Uses super with pixel units so the overridden setTextSize, which would reset _maxTextSize,
     * is bypassed.
     */
    private void superSetTextSize(float startSize) {
        int textSize = binarySearch((int) startSize, (int) _maxTextSize, _sizeTester, _availableSpaceRect);
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Searches start to end - 1. Trace with start 10, end 14, where 11 fits and 12 does not: mid
     * 11 fits, so lo = 12; mid 12 is too big, so hi = 11 and lastBest = 11, which is returned. If
     * every size fits, the result is end - 1; if end - 1 < start, start is returned.
     */
    private int binarySearch(int start, int end, SizeTester sizeTester,
                             RectF availableSpace) {
        int lastBest = start;
        int lo = start;
        int hi = end - 1;
        int mid;
        while (lo <= hi) {
            // The unsigned shift halves the sum without going negative if it overflows.
            mid = (lo + hi) >>> 1;
            int midValCmp = sizeTester.onTestSize(mid, availableSpace);
            if (midValCmp < 0) {
                lastBest = lo;
                lo = mid + 1;
            } else if (midValCmp > 0) {
                hi = mid - 1;
                lastBest = hi;
            } else {
                return mid;
            }
        }
        return lastBest;
    }

    /**
     * Only the character before the break is checked; the one after is ignored.
     */
    public boolean isValidWordWrap(char before, char after) {
        return before == ' ' || before == '-' || before == '\n';
    }

    private interface SizeTester {
        int onTestSize(int suggestedSize, RectF availableSpace);
    }

    /**
     * Returns -1 when the text at the suggested size fits the available rect and 1 when it does
     * not; it never returns 0.
     */
    class TextSizeTester implements SizeTester {
        final RectF textRect = new RectF();

        @SuppressLint("WrongConstant")
        @Override
        public int onTestSize(int suggestedSize, RectF availableSpace) {
            _paint.setTextSize(suggestedSize);
            // Applies transformations such as all-caps, so the measured text matches what is
            // displayed.
            TransformationMethod transformationMethod = getTransformationMethod();
            String text;
            if (transformationMethod != null) {
                text = transformationMethod.getTransformation(getText(), CustomTextview.this).toString();
            } else {
                text = getText().toString();
            }
            // Single line: the height is one font spacing and the width is the full unwrapped
            // text.
            boolean singleline = getMaxLines() == 1;
            if (singleline) {
                textRect.bottom = _paint.getFontSpacing();
                textRect.right = _paint.measureText(text);
            } else {
                // Wraps at _widthLimit with the same spacing the view uses, so the layout height
                // matches the display.
                StaticLayout layout = new StaticLayout(text, _paint, _widthLimit,
                        Layout.Alignment.ALIGN_NORMAL, _spacingMult,
                        _spacingAdd, true);
                // More lines than allowed counts as too big, whatever the height.
                if (getMaxLines() != -1 && layout.getLineCount() > getMaxLines()) {
                    return 1;
                }
                textRect.bottom = layout.getHeight();
                int maxWidth = -1;
                for (int i = 0; i < layout.getLineCount(); i++) {
                    int end = layout.getLineEnd(i);
                    // A line break counts as bad unless the character before it is a space, a
                    // hyphen or a line break. A size that would split a word reports "too big".
                    if (i < layout.getLineCount() - 1 && end > 0
                            && !isValidWordWrap(text.charAt(end - 1), text.charAt(end)))
                        return 1;
                    if (maxWidth < layout.getLineRight(i) - layout.getLineLeft(i))
                        maxWidth = (int) layout.getLineRight(i) - (int) layout.getLineLeft(i);
                }
                textRect.right = maxWidth;
            }
            // The available rect is anchored at 0,0, so the text rect is too before the
            // containment test.
            textRect.offsetTo(0, 0);
            // Must fit in both width and height; an available rect with zero or negative height
            // contains nothing, so every size reports too big.
            if (availableSpace.contains(textRect)) {
                return -1;
            }
            return 1;
        }
    }

    /**
     * Bends the text onto an arc of userAngle degrees whose length equals the longest line's
     * width, then draws it, first with a drop shadow when shadow is on, or through setLongShadow
     * when long shadow is on. It points textPaint, and on the shadow path paint, at the view's own
     * paint.
     */
    public void setCurve(Canvas canvas) {
        String[] lines = getText().toString().split("\n");
        String longestLine = " ";
        for (String line : lines) {
            if (line.length() >= longestLine.length()) {
                longestLine = line;
            }
        }
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        textPaint = getPaint();
        textPaint.getFontMetrics(fm);
        float availableWidth = textPaint.measureText(longestLine);
        // A tiny default angle keeps the radius computed below finite when the angle is 0.
        float availableEffectiveDegrees = 0.1f;
        if (userAngle != 0) {
            availableEffectiveDegrees = userAngle;
        }
        // The radius makes the arc exactly as long as the text: width 300 over 90 degrees (1.5708
        // rad) gives a radius of about 191.
        float dist = availableWidth / (float) Math.toRadians(Math.abs(availableEffectiveDegrees));
        // For 90 degrees the path is rotated by -135, so the text runs from -135 to -45 degrees,
        // centered on the top of the circle.
        float deg = -1 * (90 + availableEffectiveDegrees / 2);
        float vOffset = dist + fm.bottom;
        Path.Direction dir = Path.Direction.CW;
        // For a negative angle the circle runs counter-clockwise with its center above the view's
        // middle: -90 gives a rotation of 135, centering the text on the bottom of the circle.
        if (userAngle < 0) {
            dir = Path.Direction.CCW;
            deg = 90 - availableEffectiveDegrees / 2;
            vOffset = -dist + fm.bottom;
        }
        // The center sits one radius plus the font's bottom below the view's middle, so the arc
        // crosses near the middle of the view.
        PointF pointF = new PointF(getWidth() / 2f, getHeight() / 2f + vOffset);
        Path circularPath = new Path();

        circularPath.addCircle(pointF.x, pointF.y, dist, dir);
        Matrix matrix = new Matrix();
        matrix.setRotate(deg, pointF.x, pointF.y);
        circularPath.transform(matrix);
        // Drawn once per pass, guarded by the one-shot Shadow_curve flag.
        if (shadow_Enable && Shadow_curve) {
            Shadow_curve = false;
            Shader shader = null;
            int shadowOrigColor = 0;
            if (textureEnable) {
                shader = getPaint().getShader();
                getPaint().setShader(null);
            } else {
                shadowOrigColor = getPaint().getColor();
            }
            paint = textPaint;
            paint.setColor(Color.WHITE);
            paint.setTextSize(getPaint().getTextSize());
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, color);
            // With emboss on, the shadowed text is drawn without the mask, then the embossed text
            // is drawn on top without a shadow.
            if (Emboss_Enable) {
                paint.setMaskFilter(null);
                canvas.drawTextOnPath(getText().toString(), circularPath, 0, 0, paint);
                paint.clearShadowLayer();
                paint.setMaskFilter(Embossfilter);
                float textY = 0;
                String[] textLines = getText().toString().split("\n");
                for (String line : textLines) {
                    canvas.drawTextOnPath(line, circularPath, 0, textY, paint);
                    textY += paint.descent() - paint.ascent();
                }
            } else {
                float textY = 0;
                String[] textLines = getText().toString().split("\n");
                for (String line : textLines) {
                    canvas.drawTextOnPath(line, circularPath, 0, textY, paint);
                    textY += paint.descent() - paint.ascent();
                }
            }
            // After the shadow, the text is drawn once more without a shadow, in the saved color
            // or shader.
            paint.clearShadowLayer();
            if (textureEnable) {
                paint.setShader(shader);
            } else {
                paint.setColor(shadowOrigColor);
            }
            float textY = 0;
            String[] textLines = getText().toString().split("\n");
            for (String line : textLines) {
                canvas.drawTextOnPath(line, circularPath, 0, textY, paint);
                textY += paint.descent() - paint.ascent();
            }
            return;
        }
        // Clears any shadow layer left on the shared paint so the plain curved text draws without
        // one.
        textPaint.clearShadowLayer();
        if (LongShadowEnable) {
            setLongShadow(canvas, circularPath);
        } else {
            String[] textLines = getText().toString().split("\n");
            float textY = 0;
            for (String line : textLines) {
                canvas.drawTextOnPath(line, circularPath, 0, textY, textPaint);
                textY += textPaint.descent() - textPaint.ascent();
            }
        }
    }

    /**
     * 3D and long shadow are mutually exclusive. An active long shadow is turned off and
     * remembered, and it comes back when 3D is turned off. Each setter forgets what the other had
     * remembered of its own effect, so the user's latest choice stands.
     */
    public void setThreeDEffect(boolean b) {
        threeDenable = b;
        threeDobject = false;
        if (LongShadowEnable) {
            LongShadowEnable = false;
            longshadowobject = true;
        }
        if (!b && longshadowobject) {
            LongShadowEnable = true;
        }
        invalidate();
    }

    public void setLongShadowEnable(boolean b) {
        LongShadowEnable = b;
        longshadowobject = false;
        if (threeDenable) {
            threeDenable = false;
            threeDobject = true;
        }
        if (!b && threeDobject) {
            threeDenable = true;
        }
        // Long shadow also turns curved text off, and this is not remembered.
        if (circularEnable) {
            circularEnable = false;
        }
        invalidate();
    }

    @SuppressLint("ObjectAnimatorBinding")
    public void setCircularEnable(boolean b) {
        circularEnable = b;
        invalidate();
    }

    public void setBlurEnable(boolean b) {
        Blur_Enable = b;
        invalidate();
    }

    /**
     * A null argument keeps the old filter and, if an earlier call here had turned blur off, turns
     * blur back on. Emboss_Enable is not changed here; onDraw reads that public field. Example:
     * blur on, call with a filter, and blur goes off and is remembered; a later call with null
     * turns blur on again.
     */
    public void setEmbossFilter(EmbossMaskFilter emboss) {
        if (emboss != null) {
            Embossfilter = emboss;
        }
        if (Blur_Enable) {
            Blur_Enable = false;
            BlurObject = true;
        }
        if (emboss == null && BlurObject) {
            Blur_Enable = true;
            BlurObject = false;
        }
        invalidate();
    }

    /**
     * Mirrors setEmbossFilter.
     */
    public void setBLurFilter(BlurMaskFilter blur) {
        if (blur != null) {
            Blurfilter = blur;
        }
        if (Emboss_Enable) {
            Emboss_Enable = false;
            EmbossObject = true;
        }
        if (blur == null && EmbossObject) {
            Emboss_Enable = true;
            EmbossObject = false;
        }
        invalidate();
    }

    public void setShadowColorAlpha(int alpha) {
        // Changes only the alpha; the red, green and blue values stay the same.
        shadowColor = Color.argb(alpha, Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
        invalidate();
    }

    public void setShadow_length(int length) {
        shadow_length = length;
        invalidate();
    }

    public void setReflectionEnable(boolean b) {
        ReflectionEnable = b;
        invalidate();
    }

    @SuppressLint("DrawAllocation")
    void applyCamera(Canvas canvas, Camera camera, PointF pointF) {
        Matrix matrix = new Matrix();
        camera.getMatrix(matrix);
        matrix.preTranslate(-pointF.x, -pointF.y);
        matrix.postTranslate(pointF.x, pointF.y);
        canvas.concat(matrix);
    }

    public void size_OfTreeDEffect(int depth) {
        this.depth = depth;
        invalidate();
    }

    public void x_rotateText(int degreeX) {
        rotation_x = degreeX;
        invalidate();
    }

    public void y_rotateText(int degreeY) {
        rotation_y = degreeY;
        invalidate();
    }

    public void z_rotateText(int degreeZ) {
        rotation_z = degreeZ;
        invalidate();
    }

    /**
     * Replaces the brightness of the 3D side color; the next setShadowColor replaces the whole
     * array, so this value is lost.
     */
    public void setDarkening(float value) {
        hsv[2] = value;
        invalidate();
    }

    /**
     * The side color is derived here as a darker or lighter shade; this setter does not call
     * invalidate.
     */
    public void setShadowColor(int color) {
        shadowColor = color;
        hsv = changeToHSV(color);
    }

    public int getShadowColorr() {
        return shadowColor;
    }

    /**
     * Brightness of 0.3 or more drops by 0.3 (1.0 becomes 0.7); lower brightness rises by 0.2 (0.1
     * becomes 0.3), so dark colors still show distinct sides.
     */
    public float[] changeToHSV(int shadowColor) {
        int red = Color.red(shadowColor);
        int green = Color.green(shadowColor);
        int blue = Color.blue(shadowColor);
        float[] hsv = new float[3];
        Color.RGBToHSV(red, green, blue, hsv);
        if (hsv[2] >= 0.3) {
            hsv[2] -= 0.3;
        } else {
            hsv[2] += 0.2f;
        }
        return hsv;
    }

    /**
     * Overrides View.setX without calling super: this sets only the shadow's horizontal offset and
     * does not move the view.
     */
    public void setX(float x) {
        shadowDx = x;
        invalidate();
    }

    /**
     * Overrides View.setY the same way; it sets only the shadow's vertical offset.
     */
    public void setY(float y) {
        shadowDy = y;
        invalidate();
    }

    public void setRadius(float radius) {
        shadowRadius = radius;
        invalidate();
    }

    public float getRadius() {
        return shadowRadius;
    }

    public void setAngle(int angle) {
        userAngle = angle;
        invalidate();
    }

    public void setShadow_Enable(boolean b) {
        shadow_Enable = b;
        invalidate();
    }

    /**
     * Sets the color of the blurred shadow used by both the straight and the curved shadow passes.
     */
    public void setShadowLayer(int color) {
        this.color = color;
        invalidate();
    }

    public void setStrokeEnable(boolean b) {
        strokeEnable = b;
        invalidate();
    }

    public void settextureEnable(boolean b) {
        textureEnable = b;
        invalidate();
    }

    public boolean getTextureEnable() {
        return textureEnable;
    }

    public void setStrokeWidth(int width) {
        strokeWidth = width;
        invalidate();
    }

    public void setStrokeColor(int strokecolor) {
        strokeColor = strokecolor;
        invalidate();
    }

    /**
     * Scales only the alpha: alpha 200 with factor 0.5 gives 100.
     */
    public int adjustAlpha(int color, float factor) {
        return Color.argb(Math.round(Color.alpha(color) * factor), Color.red(color), Color.green(color), Color.blue(color));
    }

    public void setCustomTextColor(int color) {
        getPaint().setColor(color);
        invalidate();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Each text change refits the size, since the available space is unchanged but the text is
        // not.
        super.onTextChanged(text, start, before, after);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits only when the size really changed, as the available rect depends on the measured
        // size.
        if (w != oldw || h != oldh) {
            adjustTextSize();
        }
    }
}
