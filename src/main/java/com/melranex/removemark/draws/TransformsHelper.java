/*
 * Holds the views and screen size shared by image transforms. The constructor sets only the root
 * and main views; the other public fields keep Java defaults until assigned from outside.
 */
package com.melranex.removemark.draws;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 图片变换的辅助对象：记着根视图、显示图片的主视图、跟着主视图一起变换的第二个视图（画笔视图）和屏幕尺寸。
 */
public class TransformsHelper {

    public ViewGroup mRootView;
    public View mMainView;
    public View mSecView;
    public int screenW;
    public int screenH;
    public Context mContext;

    public TransformsHelper(ViewGroup rootView, View mainView) {
        mRootView = rootView;
        mMainView = mainView;
    }
}
