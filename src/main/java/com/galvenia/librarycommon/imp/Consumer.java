package com.galvenia.librarycommon.imp;

/**
 * @param <T> 模型类型
 */
public interface Consumer<T> {
    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(T t);
}
