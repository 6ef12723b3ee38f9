/*
 * Displays the view's image as a rounded-corner bitmap, optionally tinted with a mask colour, and
 * while a progress value lies strictly between zero and the total, covers it with a translucent
 * gradient layer that has a ring and a clockwise pie sector cut out of it. Every image setter
 * converts its input through getBitmapFromDrawable and toRoundCorner into the shared mBitmap and
 * schedules a redraw. onDraw composites the overlay and that bitmap inside an offscreen layer,
 * using geometry that checkParam derives lazily from the view size and that onSizeChanged clears.
 */
package com.ixlaza.downloader.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlaza.downloader.R;

public class ProcessView extends ImageView {
    /**
     * Minus one marks the centre and radius as not yet computed, which is what checkParam tests
     * for.
     */
    private int mXCenter = -1;
    private int mYCenter = -1;
    private float mProgress;
    private float mTotalProgress = 100;

    private float mRadius = -1.0f;
    private int mcircleWidth = 2;
    private int backColor = 0xFF0000FF;
    private Paint mPaint;

    /**
     * Corner radius in pixels passed to toRoundCorner.
     */
    private int xRound = 25;
    /**
     * Gap between the smaller half-side of the view and the progress circle radius.
     */
    private int mRadiusPading = 10;
    private Bitmap mBitmap;
    private Xfermode mPorterDuffXfermode;
    private Xfermode mBitMapPorterDuffXfermode;
    private Shader mShader;
    private int backAlpha = 130;
    /**
     * When true, toRoundCorner paints the grid_black colour over the image's opaque pixels; it is
     * read whenever the bitmap is rebuilt.
     */
    public boolean isMsk;

    private static final Config BITMAP_CONFIG = Config.ARGB_8888;
    private static final int COLORDRAWABLE_DIMENSION = 1;

    public ProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initXfermode();
        // Rebuilds the rounded bitmap now that xRound and the other attributes have been read,
        // replacing any bitmap made while the super constructor applied the image.
        setMsking(isMsk);
    }

    public ProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initXfermode();
        setMsking(isMsk);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        // Attributes are read by index in the ProcessViewStyle order; a missing one falls back to
        // the same default as the field initialiser.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProcessViewStyle,
                0, 0);
        mcircleWidth = (int) typedArray.getDimension(0, 2);
        backColor = typedArray.getColor(1, 0xFF0000FF);
        xRound = (int) typedArray.getDimension(2, 25);
        mRadiusPading = (int) typedArray.getDimension(3, 10);
        backAlpha =  typedArray.getInt(4, 130);

        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void initXfermode() {
        // DST_OUT erases layer pixels wherever a shape is drawn, punching the ring and sector out
        // of the overlay; DST_ATOP draws the image only under what remains and keeps the overlay
        // on top of it.
        mPorterDuffXfermode = new PorterDuffXfermode(Mode.DST_OUT);
        mBitMapPorterDuffXfermode = new PorterDuffXfermode(Mode.DST_ATOP);
    }

    public void setMsking(boolean isMsk){
        this.isMsk =isMsk;
        // Without a drawable there is nothing to convert, so mBitmap keeps its previous value.
        if(getDrawable()==null)
            return;
        mBitmap = toRoundCorner(getBitmapFromDrawable(getDrawable()), xRound);
        postInvalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        mBitmap = toRoundCorner(bm,xRound);
        postInvalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = getBitmapFromDrawable(drawable);
        mBitmap = toRoundCorner(mBitmap,xRound);
        postInvalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mBitmap = getBitmapFromDrawable(getDrawable());
        mBitmap = toRoundCorner(mBitmap,xRound);
        postInvalidate();
    }

    /**
     * Computes the centre and a radius fitted to the shorter side, for example a 200 by 120 view
     * gives centre 100,60 and radius 60 minus 10 padding, so 50; equal sides take the width
     * branch.
     */
    private void checkParam() {
        if (mXCenter == -1 || mYCenter == -1 || mRadius == -1) {
            int width = getWidth();
            int height = getHeight();
            mXCenter = width / 2;
            mYCenter = height / 2;
            if (width > height) {
                mRadius = mYCenter - mRadiusPading;
            } else {
                mRadius = mXCenter - mRadiusPading;
            }
        }
        // The vertical two-colour gradient is built once per size, since it is sized to the
        // current height.
        if(mShader == null)
            mShader= new LinearGradient(getWidth()/2, 0, getWidth()/2, getHeight(),new int[] { Color.parseColor("#48d8b4"),  Color.parseColor("#53d3f8")}, null,
                    TileMode.REPEAT);
        mXCenter = getWidth()/2;
        mYCenter = getHeight()/2;
    }

    /**
     * Clears the cached geometry and gradient so the next draw rebuilds them for the new size.
     */
    private void reset() {
        mXCenter = -1;
        mYCenter = -1;
        mRadius = -1.0f;
        mShader = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        reset();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The offscreen layer confines the DST_OUT and DST_ATOP modes to this view's own pixels
        // instead of the window behind it; it is restored on both exit paths.
        int p = canvas.saveLayer(0, 0, getWidth(), getHeight(), mPaint,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
           checkParam();
        RectF rf=new RectF(0, 0, getWidth(), getHeight());
        // The overlay appears only for progress above zero and below the total, so zero and done
        // both show the plain image.
        if(mProgress<mTotalProgress&&mProgress>0&&getDrawable()!=null){
          
            mPaint.setAntiAlias(true);
            mPaint.setColor(backColor);
            mPaint.setStyle(Paint.Style.FILL);
            // The shader supplies the colours, while the alpha of 130 by default keeps the overlay
            // see-through.
            mPaint.setAlpha(backAlpha);
            mPaint.setShader(mShader);
            canvas.drawRect(rf,mPaint);
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setXfermode(mPorterDuffXfermode);
            mPaint.setStyle(Style.STROKE);
            mPaint.setStrokeWidth(mcircleWidth);
            // Two stroked circles are erased, an outer one at twice the stroke width beyond the
            // radius and one on the radius, leaving a band of overlay between them.
            canvas.drawCircle(mXCenter, mYCenter, mRadius + mcircleWidth * 2, mPaint);
            canvas.drawCircle(mXCenter, mYCenter, mRadius, mPaint);
            mPaint.setStyle(Style.FILL);
            // The filled sector starts at the top and sweeps clockwise by progress over total
            // times 360, so 25 of 100 clears a 90 degree quarter from the top to the right.
            canvas.drawArc(new RectF(mXCenter - mRadius,
                            mYCenter - mRadius, mXCenter
                            + mRadius, mYCenter + mRadius), 270,
                    mProgress * 360 / mTotalProgress, true, mPaint);
        }
        if(mBitmap==null&&getDrawable()!=null) {
            mBitmap=getBitmapFromDrawable(getDrawable());
            mBitmap = toRoundCorner(mBitmap, xRound);
        }else if(mBitmap==null){
            super.onDraw(canvas);
            canvas.restoreToCount(p);
            return;
        }
        mPaint.reset();
        mPaint.setDither(true); 
        Rect currentSrcRect =new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(mBitMapPorterDuffXfermode);
        // The rounded bitmap is stretched to the full view bounds, ignoring the ImageView scale
        // type.
        canvas.drawBitmap(mBitmap, currentSrcRect
                ,rf
                , mPaint);
        mPaint.setXfermode(null);
        mPaint.reset();
        canvas.restoreToCount(p);
    }
    public  Bitmap  toRoundCorner(Bitmap  bitmap, int  roundPixels)  {     
        if (bitmap == null)
            return null;
        // Paints an opaque black rounded rectangle, then draws the source with SRC_IN so it
        // survives only inside that shape, leaving the corners transparent.
        Bitmap  output  =  Bitmap.createBitmap(bitmap.getWidth(),  bitmap.getHeight(),  Bitmap.Config.ARGB_8888);    
        Canvas  canvas  =  new  Canvas(output);   
        final  Paint  paint  =  new  Paint();   
        final  Rect  rect  =  new  Rect(0,  0,  bitmap.getWidth(),  bitmap.getHeight());   
        final  RectF  rectF  =  new  RectF(rect);   
        final  float  roundSize  =  roundPixels;   
        paint.setAntiAlias(true);   
        canvas.drawARGB(0,  0,  0,  0);   
        paint.setColor(Color.BLACK);   
        canvas.drawRoundRect(rectF,  roundSize,  roundSize,  paint);   
        paint.setXfermode(new  PorterDuffXfermode(Mode.SRC_IN));   
        canvas.drawBitmap(bitmap,  rect,  rect,  paint);   
        if(isMsk){
            paint.reset();
            // SRC_ATOP lays the mask colour only over pixels the image already covers, so the cut
            // corners stay transparent.
            paint.setXfermode(new  PorterDuffXfermode(Mode.SRC_ATOP)); 
            paint.setColor(getResources().getColor(R.color.grid_black));
            paint.setAntiAlias(true);// 设置画笔的锯齿效果
            paint.setStyle(Style.FILL);
            canvas.drawRect(rectF, paint);
        }
        return  output;   
    }    
    /**
     * A BitmapDrawable yields its own bitmap, a ColorDrawable is rendered into 1 by 1 pixels, and
     * any other drawable at its intrinsic size; an out-of-memory error or an invalid size, such as
     * a drawable with no intrinsic size, returns null.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) { 
        if(drawable==null)
            return null;
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = null;
        try {
            if(drawable instanceof ColorDrawable){
                bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION, COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        } catch (OutOfMemoryError e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
        return bitmap;
    }
    /**
     * The value is compared against a total of 100, and values at or beyond either end hide the
     * overlay.
     */
    public void setProgress(float f) {
        mProgress = f;
        postInvalidate();
    }
    public void done() {
        mProgress = mTotalProgress;
        postInvalidate();
    }
}
