/*
 * Two-outcome callback of the channel login conversion; unlike the screen views, it is not an
 * MvpView.
 */
package com.evvenia.gup.mvpView;

/**
 * Told by GiantConvert how the channel login ended; code is the reply's code or -1.
 */
public interface LoginConvertView {

    void loginConvertSuccess();

    void loginConvertFailure(int code);
}
