/*
 * Declares callbacks for an OK click and a result of any type.
 */
package com.britera.sucworld.callbacks;

public interface LoadListener {
    void onOkClicked();

    void onResult(Object result);
}
