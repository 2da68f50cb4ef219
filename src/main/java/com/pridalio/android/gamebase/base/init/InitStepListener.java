/*
 * One callback per finished step, with the step and, on failure, the error that ended it.
 */
package com.pridalio.android.gamebase.base.init;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Told when a step ends: a null exception means the step succeeded.
 */
public interface InitStepListener {
    void onInitStep(InitStep step, @Nullable GamebaseException exception);
}
