package com.galdavik.mychild.music.executor;

/**
 * 执行器接口
 */
public interface IExecutor<T> {

    /**
     * 执行前预操作
     */
    void onPrepare();

    /**
     * 执行成功回调
     */
    void onExecuteSuccess(T t);

    /**
     *
     * 执行失败回调
     *
     * @param e
     */
    void onExecuteFail(Exception e);

    /**
     * 开始执行
     */
    void execute();
}
