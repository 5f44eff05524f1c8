package com.galdavik.mychild_tw.music.executor;

/**
 * 事件回调接口
 */
public interface IExecutor<T> {
    /**
     * 预处理
     */
    void onPrepare();

    /**
     * 执行任务
     */
    void execute();

    /**
     * 执行结果回调
     */
    void onExecuteSuccess(T response);

    /**
     * 执行时发生异常
     */
    void onExecuteFail(Exception e);
}
