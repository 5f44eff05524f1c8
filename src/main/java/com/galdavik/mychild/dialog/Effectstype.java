/*
 * Lists the entry animations NiftyDialogBuilder can play. Each constant holds a BaseEffects
 * subclass, and getAnimator builds a fresh instance of it on every call.
 */
package com.galdavik.mychild.dialog;

import com.galdavik.mychild.dialog.effects.BaseEffects;
import com.galdavik.mychild.dialog.effects.Fall;
import com.galdavik.mychild.dialog.effects.NewsPaper;
import com.galdavik.mychild.dialog.effects.RotateBottom;
import com.galdavik.mychild.dialog.effects.RotateLeft;
import com.galdavik.mychild.dialog.effects.Shake;
import com.galdavik.mychild.dialog.effects.SideFall;
import com.galdavik.mychild.dialog.effects.SlideBottom;
import com.galdavik.mychild.dialog.effects.Slit;

/**
 * NiftyDialogBuilder 出现时的动画种类，每种对应 effects 包里的一个动画类。
 */
public enum Effectstype {

    SlideBottom(SlideBottom.class),
    Fall(Fall.class),
    NewsPaper(NewsPaper.class),
    RotateBottom(RotateBottom.class),
    RotateLeft(RotateLeft.class),
    Shake(Shake.class),
    SideFall(SideFall.class),
    Slit(Slit.class);

    /**
     * Only the class is kept, not an instance, so a constant carries no animation state from one
     * show to the next.
     */
    private final Class<? extends BaseEffects> effectsClazz;

    Effectstype(Class<? extends BaseEffects> mClass) {
        effectsClazz = mClass;
    }

    /**
     * A new animation object of this type, so each show runs with its own duration and set.
     */
    public BaseEffects getAnimator() {
        try {
            // Reflection needs a no-argument constructor that is accessible from here. If that
            // constructor is missing or fails, the checked exception is rethrown unchecked, with
            // the class name in the message.
            return effectsClazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + effectsClazz.getName(), e);
        }
    }
}
