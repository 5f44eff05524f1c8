package com.galdavik.lib.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.galdavik.lib.basemvp.BaseModel;
import com.galdavik.lib.basemvp.BasePresenter;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

/**
 * MVP 的 Fragment 基类。isMvp() 为 true 时，initView 之后、initLogic 之前调 mvpCreate()：
 * 按子类给出的类型参数 T、E 创建 presenter 和 model，再调 initPresenter() 把它们连起来。
 */
public abstract class BaseMvpFragment<T extends BasePresenter, E extends BaseModel> extends BaseCommonFragment {

    /**
     * Null unless T and E are concrete classes with a no-argument constructor.
     */
    protected T mPresenter;
    protected E mModel;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (isMvp()) {
            mvpCreate();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 是否使用 presenter/model
     */
    protected boolean isMvp() {
        return true;
    }

    /**
     * Creates mPresenter and mModel from the type arguments, then calls initPresenter().
     */
    @SuppressWarnings("unchecked")
    public void mvpCreate() {
        Type[] types = resolveTypeArguments();
        mPresenter = (T) newInstance(types[0]);
        mModel = (E) newInstance(types[1]);
        if (mPresenter != null) {
            mPresenter.mContext = _mActivity;
        }
        initPresenter();
    }

    /**
     * 连接 presenter、view 和 model，如 mPresenter.setVM(this, mModel)
     */
    public abstract void initPresenter();

    /**
     * T and E as the subclasses fill them in, followed through generic subclasses such as
     * {@code class A<P extends BasePresenter, M extends BaseModel> extends BaseMvpFragment<P, M>}.
     */
    private Type[] resolveTypeArguments() {
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Class<?> clazz = getClass();
        while (clazz.getSuperclass() != BaseMvpFragment.class) {
            bindArguments(clazz, bound);
            clazz = clazz.getSuperclass();
        }
        Type[] types = new Type[2];
        if (clazz.getGenericSuperclass() instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments();
            for (int i = 0; i < 2; i++) {
                Type type = arguments[i];
                while (type instanceof TypeVariable && bound.containsKey(type)) {
                    type = bound.get(type);
                }
                types[i] = type;
            }
        }
        return types;
    }

    private static void bindArguments(Class<?> clazz, Map<TypeVariable<?>, Type> bound) {
        if (clazz.getGenericSuperclass() instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments();
            TypeVariable<?>[] parameters = clazz.getSuperclass().getTypeParameters();
            for (int i = 0; i < parameters.length; i++) {
                bound.put(parameters[i], arguments[i]);
            }
        }
    }

    /**
     * A new instance of {@code type}, or null when it is not a concrete class (a raw subclass, an
     * interface or an abstract class) or has no no-argument constructor.
     */
    private static Object newInstance(Type type) {
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        if (!(type instanceof Class)) {
            return null;
        }
        Class<?> clazz = (Class<?>) type;
        if (clazz.isInterface() || Modifier.isAbstract(clazz.getModifiers())) {
            return null;
        }
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
