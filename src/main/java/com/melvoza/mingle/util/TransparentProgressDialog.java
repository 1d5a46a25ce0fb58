/*
 * Shows a non-cancelable, full-screen dialog that pulses the user's round profile picture over a
 * ripple background while work is under way. The constructor inflates the waves_search layout,
 * loads the PhotoPath stored in minglePrefs into the center image (or a default drawable), starts
 * a looping scale animation and adds the layout as content. Calling show then starts the ripple.
 * CircleTransform crops Picasso bitmaps to a centered circle for the picture.
 */
package com.melvoza.mingle.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvoza.mingle.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class TransparentProgressDialog extends Dialog {

    private ImageView iv;
    private RippleBackground rippleBackground;
    SharedPreferences sp;
    private LayoutInflater inflater;

    public TransparentProgressDialog(Context context) {
        // The TransparentProgressDialog style is applied through the super constructor, before
        // getWindow is used below.
        super(context, R.style.TransparentProgressDialog);
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();

        wlmp.gravity = Gravity.CENTER_HORIZONTAL;
        getWindow().setAttributes(wlmp);
        setTitle(null);
        // Back presses and outside touches cannot dismiss it, so only an explicit dismiss closes
        // the dialog.
        setCancelable(false);
        setOnCancelListener(null);

        sp = context.getSharedPreferences("minglePrefs", Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(context);

        LinearLayout linearLayout = new LinearLayout(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.waves_search, null);

        iv = (ImageView) myView.findViewById(R.id.centerImage);


        // The stored PhotoPath is passed through GlobalUtils.getNotNullString with an empty
        // fallback; only a non-empty result leads to a network load, and otherwise the default
        // rounded drawable is shown.
        if (!GlobalUtils.getNotNullString(sp.getString("PhotoPath", ""), "").equals("")) {


            setRoundImage(context, iv, sp.getString("PhotoPath", ""));
        } else
            iv.setImageResource(R.drawable.ic_default_pic_rounded);


        rippleBackground = (RippleBackground) myView.findViewById(R.id.content);
        final LinearLayout LayoutcenterImage = (LinearLayout) myView.findViewById(R.id.LayoutcenterImage);


        AnimatorSet mAnimatorSet = new AnimatorSet();

        // The nine keyframes are evenly spaced over 2000 ms, so each step takes 250 ms. The image
        // shrinks to 90% in 250 ms, holds for 250, grows back in 250, holds at full size for 500,
        // then repeats the shrink, hold and grow, giving two pulses per cycle.
        mAnimatorSet.playTogether(ObjectAnimator.ofFloat(LayoutcenterImage, "scaleX", new float[]{1f, .9f, .9f, 1f, 1f, 1f, .9f, .9f, 1f}),
                ObjectAnimator.ofFloat(LayoutcenterImage, "scaleY", new float[]{1f, .9f, .9f, 1f, 1f, 1f, .9f, .9f, 1f}));
        mAnimatorSet.setDuration(2000).start();

        // Restart the pulse animation each time it finishes, while the dialog shows
        // A plain AnimatorSet has no repeat count, so restarting it from onAnimationEnd is what
        // keeps it looping; once the dialog is dismissed, the round under way is the last.
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isShowing())
                    mAnimatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });





        linearLayout.addView(myView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The wrapper fills the window with MATCH_PARENT in both directions, so the centered
        // layout spans the whole dialog.
        addContentView(linearLayout, params);
    }

    @Override
    public void show() {
        super.show();
        // The ripple starts only here, after super.show, so it runs each time the dialog is shown,
        // not at construction.
        rippleBackground.startRippleAnimation();
    }

    public void setRoundImage(Context con, ImageView imageView, String uri) {

        // An empty uri loads the literal path "null" with loading and no-media drawables and skips
        // the circle crop.
        if (uri.isEmpty()) {
            Picasso.with(con).load("null").placeholder(R.drawable.loading_image)
                    .error(R.drawable.no_media).into(imageView);

        } else {
            // The image is resized to 200 by 200 with centerInside before the circle transform, so
            // the crop works on a bitmap at most that size.
            Picasso.with(con).load(uri).resize(200, 200).
                    placeholder(R.drawable.ic_default_pic_rounded)
                    .error(R.drawable.ic_default_pic_rounded).centerInside()
                    .transform(new CircleTransform()).into(imageView);
        }

    }

    public class CircleTransform implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            // Takes the shorter side and centers the square on the longer one; for example, a 300
            // by 200 source gives size 200, x 50 and y 0.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso requires the source to be recycled when a new bitmap is returned, but
            // createBitmap may return the source itself, so recycling is skipped in that case.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap,                                                                                      BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            Log.e("rrrrrrrrrrr", "" + r);
            // The radius is two pixels short of half the side; for size 200, r is 100 and the
            // circle radius is 98, which leaves a transparent rim.
            canvas.drawCircle(r, r, r - 2, paint);

            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key in its cache key, and because it is constant, every
            // CircleTransform result is cached under the same transform name.
            return "circle";
        }
    }
}
