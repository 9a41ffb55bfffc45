/*
 * Picasso calls transform with a loaded bitmap. The source is drawn through a shader into a new
 * bitmap of the same size, as a rounded rectangle inset by margin. A pink stroke is then drawn on
 * it if border is set, and the source is recycled. key lets Picasso cache the result.
 */
package io.elteren.shutapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Transformation;

import io.elteren.shutapp.R;

/**
 * Rounds the corners of an image by radius, inset by margin, with a pink border when asked. A
 * radius of half the size gives a circle.
 */
public class RoundedPinkTransform implements Transformation {

    private final int radius;
    private final int margin;
    private final boolean border;
    private final int pink;
    private final float borderWidth;

    public RoundedPinkTransform(Context context, int radius, int margin, boolean border) {
        this.radius = radius;
        this.margin = margin;
        this.border = border;
        this.pink = ContextCompat.getColor(context, R.color.pink);
        // The border is always 2 dp, turned into pixels for this screen once, when the transform
        // is made.
        this.borderWidth = Utils.convertDpToPixel(2, context);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // For a 100 by 100 source with margin 4, the rectangle spans 4 to 96 on both axes. A
        // radius of 46 then gives a circle 92 pixels across.
        RectF rect = new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats edge pixels if the rectangle reaches past the bitmap. The shader draws the
        // source at its own coordinates, so the image is clipped, not scaled.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (border) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(borderWidth);
            stroke.setColor(pink);
            // A stroke is centred on its path, so insetting by half the width keeps it inside the
            // rounded shape. With a 4-pixel border, the 4..96 rectangle becomes 6..94, and the
            // stroke covers 4 to 8 from each edge.
            rect.inset(borderWidth / 2, borderWidth / 2);
            canvas.drawRoundRect(rect, radius, radius, stroke);
        }
        // Picasso expects the source to be recycled when a different bitmap is returned.
        // createBitmap made a new one, so this check holds here.
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches transformed images by this key, so transforms with a different radius,
        // margin or border are kept apart.
        return "roundedPink(" + radius + "," + margin + "," + border + ")";
    }
}
