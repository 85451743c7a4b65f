/*
 * Shows a circular profile photo loaded by Picasso. Until a photo is in place, it draws a
 * placeholder drawable with up to two white initials over it. setInitials sets the text and
 * setImageUrl starts a load, and the showInitials and loadedUrl fields tie the two together. A
 * successful load hides the initials and records the URL so the same URL is not fetched again,
 * while a setImageBitmap call resets both fields.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Callback;
import com.obdarix.app.R;
import com.obdarix.app.ui.DisplayUtils;
import com.obdarix.app.util.AppUtils;

public class ProfilePictureView extends de.hdodenhof.circleimageview.CircleImageView {

    private Paint textPaint;
    private String initials = "?";
    private Drawable placeholder;
    private Rect clipBounds;
    boolean showInitials = true;
    String loadedUrl;

    public ProfilePictureView(Context context) {
        super(context);
        init();
    }

    public ProfilePictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void init() {
        placeholder = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.btn_profile_pic, null);
        clipBounds = new Rect();

        textPaint = new Paint();
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);

        setBorderColor(0xffffffff);
        setBorderWidth(DisplayUtils.dpToPx(getContext(), 2));
        setBorderOverlay(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showInitials) {
            canvas.getClipBounds(clipBounds);
            placeholder.setBounds(clipBounds);
            placeholder.draw(canvas);

            // Text size is two fifths of the canvas width, so a 100px canvas gets 40px text
            // centred at x 50. Ascent is negative, so subtracting half of ascent plus descent
            // moves the baseline down and centres the glyphs vertically.
            textPaint.setTextSize(canvas.getWidth() / 2.5f);
            int x = canvas.getWidth() / 2;
            float textHeight = (textPaint.descent() + textPaint.ascent()) / 2.0f;
            int y = (int) ((canvas.getHeight() / 2) - textHeight);
            canvas.drawText(initials, x, y, textPaint);
        }
    }

    public void setInitials(CharSequence firstName, CharSequence lastName) {
        // Without CJK text in either name, the first letters are joined, so "ada" and "lovelace"
        // give "AL"; a missing name adds a space that trim removes. With CJK text, the first one
        // or two characters of the first name are used instead.
        if (!AppUtils.containsCjk(firstName) && !AppUtils.containsCjk(lastName)) {
            initials = ("" +
                    (firstName != null && firstName.length() > 0 ? firstName.charAt(0) : ' ') +
                    (lastName != null && lastName.length() > 0 ? lastName.charAt(0) : ' ')).trim();
            initials = TextUtils.isEmpty(initials) ? "?" : initials;
        } else if (firstName == null) {
            initials = "?";
        } else {
            int length = firstName.length() <= 2 ? firstName.length() : 2;
            initials = firstName.subSequence(0, length).toString();
        }
        initials = initials.toUpperCase();
    }

    public void setImageUrl(final String url) {
        if (!TextUtils.isEmpty(url) && !url.equals(loadedUrl)) {
            showInitials = true;
            setImageBitmap(null);
            // Uses the layout params rather than the measured size, so a size is available before
            // layout has run.
            final int size = Math.max(getLayoutParams().width, getLayoutParams().height);
            // Request the image in the view's size, rounded up to a multiple of 100
            String sizeStr = String.valueOf(((size + 99) / 100) * 100);
            // Every "original" in the URL is replaced by the rounded size, so a 120px view
            // requests "200".
            String sizedUrl = url.replace("original", sizeStr);
            Picasso.with(getContext())
                    .load(sizedUrl)
                    .centerCrop()
                    .resize(size, size)
                    .into(this, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Set after Picasso has placed the image, so onDraw stops painting the
                            // placeholder over it.
                            showInitials = false;
                            loadedUrl = url;
                        }

                        @Override
                        public void onError() {
                            loadedUrl = null;
                        }
                    });
        } else if (TextUtils.isEmpty(url)) {
            showInitials = true;
            setImageBitmap(null);
            loadedUrl = null;
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Setting any bitmap directly, including null, forgets the loaded URL, so a later
        // setImageUrl with the same URL loads it again.
        showInitials = (bm == null);
        loadedUrl = null;
    }
}
