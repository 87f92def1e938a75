/*
 * Hooks that BaseActivity calls during its lifecycle: layout id, extras, init, destroy, exit
 * animation and abnormal-start handling.
 */
package com.galvenia.librarycommonui.activity;

import android.os.Bundle;

public interface IBaseView {

    public int getContentViewId();

    public void handleBundle(Bundle bundle);

    public void init();


    /**
     * 这里主要是销毁一些持有对象而不能释放的资源
     */
    public void destroy();

    /**
     * 设置退出的转场动画
     */
    public void setAnim(int enterAnim, int exitAnim);

    /**
     * 软件运行不正常
     */
    public void handleAppNoNormal();

}
