package com.melvoza.mingle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.melvoza.mingle.R;
import com.squareup.picasso.Picasso;

/**
 * An ImageView whose corners are cut round by the radius (in pixels) set with setRadius, with
 * helpers that load its picture from a url.
 */
public class RoundedCornersGaganImageView extends ImageView {

    private float radius = 0;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public RoundedCornersGaganImageView(Context context) {
        super(context);
    }

    public RoundedCornersGaganImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedCornersGaganImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            rect.set(0, 0, getWidth(), getHeight());
            path.reset();
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    /**
     * Loads url, showing placeholder while it loads and when it fails.
     */
    public void setImageUrl(Context context, String url, int placeholder) {
        setImageUrl(context, url, placeholder, placeholder);
    }

    /**
     * Loads url, showing placeholder while it loads and error when it fails or there is no url.
     */
    public void setImageUrl(Context context, String url, int placeholder, int error) {
        if (url == null || url.trim().isEmpty()) {
            Picasso.with(context).cancelRequest(this);
            setImageResource(error);
            return;
        }
        Picasso.with(context).load(url).placeholder(placeholder).error(error).into(this);
    }

    /**
     * Loads url as a circle.
     */
    public void setImageUrl_Glide_circle(Context context, String url) {
        Glide.with(context).load(url).asBitmap().centerCrop()
                .placeholder(R.drawable.ic_default_pic_rounded)
                .error(R.drawable.ic_default_pic_rounded)
                .into(new BitmapImageViewTarget(this) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circle.setCircular(true);
                        getView().setImageDrawable(circle);
                    }
                });
    }

    /**
     * Loads a local file given as a uri text, e.g. "file:///...".
     */
    public void setImageUrl_universalImageLoader(Context context, String uri) {
        Picasso.with(context).load(uri).placeholder(R.drawable.loading_image)
                .error(R.drawable.no_media).into(this);
    }
}
