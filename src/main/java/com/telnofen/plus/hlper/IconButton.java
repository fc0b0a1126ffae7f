/*
 * A button that draws a bitmap icon just left of its text and shifts both so the icon and text
 * together sit centered. The icon, icon size and gap come from custom XML attributes read once in
 * init. onDraw then places the icon from the measured text width on every draw.
 */
package com.telnofen.plus.hlper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.telnofen.plus.R;

public class IconButton extends AppCompatButton {
    private int mIconPadding, mIconSize;
    private Paint mPaint;
    private Bitmap mIcon;
    private Rect mSrcRect;

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IconButton(Context context) {
        // This constructor skips init, so no icon is drawn and the offset is zero.
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Shifting right by half of the icon plus the gap centers the pair. Take width 300, text
        // 100, icon 40 and gap 10: the offset is 25 and left is 150 - 50 - 40 - 10 = 50. After the
        // shift, the icon spans 75 to 115 and the text 125 to 225, centered on 150.
        int offset = (mIconSize + mIconPadding) / 2;
        canvas.save();
        canvas.translate(offset, 0);
        super.onDraw(canvas);
        if (mIcon != null) {
            float bodyWidth = getPaint().measureText(getText().toString());
            int left = (int) (getWidth() / 2f - bodyWidth / 2f - mIconSize - mIconPadding);
            int top = getHeight() / 2 - mIconSize / 2;
            Rect dstRect = new Rect(left, top, left + mIconSize, top + mIconSize);
            canvas.drawBitmap(mIcon, mSrcRect, dstRect, mPaint);
        }
        canvas.restore();
    }

    private void init(Context context, AttributeSet attrs) {

        //여기서 attrs 를  obtainStyledAttributes 로 부터 TypedArray 로 얻어옵니다.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconButton);

        //그리고 IndexCount 를 이용해 for 를 수행 합니다.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            //index 를 얻습니다
            int index = typedArray.getIndex(i);

            //index 를 이용해 어떤 속성인지 확인 합니다
            switch (index) {
                case R.styleable.IconButton_iconPadding: {
                    //padding 을 여기서 얻습니다.
                    mIconPadding = typedArray.getDimensionPixelSize(index, 0);
                    break;
                }
                case R.styleable.IconButton_iconSize: {
                    //icon size 값을 얻습니다.
                    mIconSize = typedArray.getDimensionPixelSize(index, 0);
                    break;
                }
                case R.styleable.IconButton_icon: {
                    //icon drawable 로 부터 bitmap 을 얻는 부분입니다.
                    Drawable drawable = typedArray.getDrawable(index);
                    mIcon = drawableToBitmap(drawable);
                    break;
                }

            }

        }
        //TypedArray 는 반드시 recycle
        typedArray.recycle();


        // The paint and source rectangle are created only when an icon was given, which is why
        // onDraw checks mIcon before drawing. Size or padding attributes that are not set stay 0.
        if (mIcon != null) {
            mPaint = new Paint();
            mSrcRect = new Rect(0, 0, mIcon.getWidth(), mIcon.getHeight());
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable){

        // A BitmapDrawable hands back the bitmap it already holds. Any other drawable is drawn
        // once into a new bitmap at its intrinsic size, which must be positive.
        if (drawable instanceof BitmapDrawable) {

            return ((BitmapDrawable) drawable).getBitmap();

        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0,0 , canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);


        return bitmap;
    }
}
