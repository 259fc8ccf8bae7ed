/*
 * Empty ViewModel with no state or behaviour of its own.
 */
package com.britera.sucworld.viewmodels;

import android.arch.lifecycle.ViewModel;

public final class ClassesViewModel extends ViewModel {
}
