/*
 * Builds one styled Android dialog whose title, message and buttons are set through chained calls
 * that return this, and which is then shown with the platform show(). The views are looked up once
 * in the constructor and reused. Whatever a call sets stays until another call changes it, across
 * every later show of the same instance. Each show fires the listener registered in the
 * constructor. That listener plays the effect chosen with withEffect on the main layout, using
 * mDuration when it has been set.
 */
package com.galdavik.mychild.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdavik.mychild.R;
import com.galdavik.mychild.dialog.effects.BaseEffects;

import java.lang.ref.WeakReference;

/**
 * 带出场动画的提示框：标题、内容、一到两个按钮。用法是链式设置后 show()，如
 * {@code getInstance(context).withTitle(..).withMessage(..).withButton2Text(..).setButton2Click(..).show()}。
 * 同一个 Context 取到的是同一个对话框，每次弹出前重新设置要显示的内容。
 */
public class NiftyDialogBuilder extends Dialog {

    /**
     * A weak reference, so this static field does not keep the dialog or its context alive. Once
     * the dialog is collected, getInstance builds a new one.
     */
    private static WeakReference<NiftyDialogBuilder> sInstance;

    private final Context mOwnerContext;

    private final LinearLayout mMain;
    private final TextView mTitle;
    private final TextView mMessage;
    private final TextView mButton1;
    private final TextView mButton2;
    private final View mButtonDivider;

    /**
     * The message size in pixels and the gravity from the layout, saved so withMessage can undo
     * sizeMessage and centreMessage.
     */
    private final float mDefaultMessageSize;
    private final int mDefaultMessageGravity;

    private Effectstype type;
    /**
     * Animation length in ms; -1 keeps the effect's own default.
     */
    private int mDuration = -1;

    public NiftyDialogBuilder(Context context) {
        super(context, R.style.nifty_dialog);
        mOwnerContext = context;
        setContentView(R.layout.nifty_dialog_layout);
        mMain = findViewById(R.id.nifty_main);
        mTitle = findViewById(R.id.nifty_title);
        mMessage = findViewById(R.id.nifty_message);
        mButton1 = findViewById(R.id.nifty_button1);
        mButton2 = findViewById(R.id.nifty_button2);
        mButtonDivider = findViewById(R.id.nifty_button_divider);
        mDefaultMessageSize = mMessage.getTextSize();
        mDefaultMessageGravity = mMessage.getGravity();
        // 宽度取屏幕的 85%
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setOnShowListener(dialog -> {
            // type is read when the dialog shows, so calling withEffect after show() only affects
            // the next show.
            if (type != null) {
                start(type);
            }
        });
    }

    /**
     * The dialog of this context, created on the first call and kept for later calls with the same
     * context.
     */
    public static NiftyDialogBuilder getInstance(Context context) {
        NiftyDialogBuilder instance = sInstance == null ? null : sInstance.get();
        // Contexts are compared by identity. A different context object gets a new dialog, which
        // then replaces the stored one.
        if (instance == null || instance.mOwnerContext != context) {
            instance = new NiftyDialogBuilder(context);
            sInstance = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * 标题；空字符串时不显示标题栏
     */
    public NiftyDialogBuilder withTitle(CharSequence title) {
        mTitle.setText(title);
        // isEmpty treats null and an empty string alike, so either one hides the title.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * 内容；同时恢复内容的默认字号和对齐（centreMessage、sizeMessage 要在它之后调用）
     */
    public NiftyDialogBuilder withMessage(CharSequence msg) {
        mMessage.setText(msg);
        // getTextSize returned pixels, so the size is restored in pixel units. Any other unit
        // would scale it a second time.
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, mDefaultMessageSize);
        mMessage.setGravity(mDefaultMessageGravity);
        return this;
    }

    /**
     * 内容文字颜色，参数是颜色资源 id
     */
    public NiftyDialogBuilder withMessageColor(@ColorRes int colorRes) {
        // withMessage does not reset this color, so it stays for later shows of the same dialog.
        mMessage.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        return this;
    }

    /**
     * 内容居中
     */
    public NiftyDialogBuilder centreMessage() {
        mMessage.setGravity(Gravity.CENTER);
        return this;
    }

    /**
     * 内容字号，单位是像素（如 getResources().getDimension(..) 的结果）
     */
    public NiftyDialogBuilder sizeMessage(float size) {
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public NiftyDialogBuilder isCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /**
     * 出场动画时长（毫秒）
     */
    public NiftyDialogBuilder withDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    /**
     * 出场动画；null 时不做动画
     */
    public NiftyDialogBuilder withEffect(Effectstype type) {
        this.type = type;
        return this;
    }

    /**
     * 左边按钮的文字；设置后两个按钮都显示，右边按钮恢复默认背景
     */
    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        mButton1.setText(text);
        setViewStatus(View.VISIBLE);
        // This also removes any drawable set earlier with setButton2BG, so setButton2BG has to be
        // called after this method.
        mButton2.setBackground(null);
        return this;
    }

    /**
     * 右边按钮的文字
     */
    public NiftyDialogBuilder withButton2Text(CharSequence text) {
        mButton2.setText(text);
        // Button 1 and the divider are left as the last withButton1Text or setViewStatus call set
        // them.
        mButton2.setVisibility(View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
        mButton1.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
        mButton2.setOnClickListener(click);
        return this;
    }

    /**
     * 右边按钮的背景
     */
    public NiftyDialogBuilder setButton2BG(@DrawableRes int resId) {
        mButton2.setBackgroundResource(resId);
        return this;
    }

    /**
     * 左边按钮（和两个按钮间的分隔线）的显示状态，View.GONE 时只剩右边一个按钮
     */
    public NiftyDialogBuilder setViewStatus(int visibility) {
        mButton1.setVisibility(visibility);
        mButtonDivider.setVisibility(visibility);
        return this;
    }

    private void start(Effectstype type) {
        BaseEffects animator = type.getAnimator();
        // -1 means withDuration was never called or was given -1; the effect then keeps its own
        // length.
        if (mDuration != -1) {
            animator.setDuration(mDuration);
        }
        // The animation runs on the nifty_main layout inside the window.
        animator.start(mMain);
    }
}
