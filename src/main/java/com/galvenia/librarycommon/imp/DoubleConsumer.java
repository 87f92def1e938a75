package com.galvenia.librarycommon.imp;

/**
 * @param <T> 模型类型
 */
public interface DoubleConsumer<T> {
    /**
     * accept takes a result, onError takes an Exception.
     */
    void accept(T t);
    void onError(Exception e);

}
