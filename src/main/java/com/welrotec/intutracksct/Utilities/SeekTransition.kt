/*
 * Records the progress of every SeekBar in both the start and end scenes under one key.
 * createAnimator then builds an int animator on the end view only when both values exist and
 * differ. Other views, and SeekBars whose progress did not change, get no animator.
 */
package com.welrotec.intutracksct.Utilities

import android.animation.Animator
import android.animation.ObjectAnimator
import android.transition.Transition
import android.transition.TransitionValues
import android.view.ViewGroup
import android.widget.SeekBar

/**
 * Animates a SeekBar's progress from its old value to the new one within a delayed transition.
 */
class SeekTransition : Transition() {

    override fun captureStartValues(transitionValues: TransitionValues) = capture(transitionValues)

    override fun captureEndValues(transitionValues: TransitionValues) = capture(transitionValues)

    private fun capture(transitionValues: TransitionValues) {
        val view = transitionValues.view
        // Views that are not SeekBars store nothing, which later makes createAnimator return null
        // for them.
        if (view is SeekBar) transitionValues.values[PROGRESS] = view.progress
    }

    override fun createAnimator(sceneRoot: ViewGroup, startValues: TransitionValues?, endValues: TransitionValues?): Animator? {
        if (startValues == null || endValues == null) return null
        val start = startValues.values[PROGRESS] as Int? ?: return null
        val end = endValues.values[PROGRESS] as Int? ?: return null
        if (start == end) return null
        // Drives the view's "progress" property through setProgress, e.g. stepping from 20 up to
        // 64.
        return ObjectAnimator.ofInt(endValues.view, "progress", start, end)
    }

    companion object {
        private const val PROGRESS = "seektransition:progress"
    }
}
