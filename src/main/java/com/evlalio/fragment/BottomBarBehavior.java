/*
 * Declares a package-private CoordinatorLayout behavior that overrides nothing.
 */
package com.evlalio.fragment;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

class BottomBarBehavior extends CoordinatorLayout.Behavior<View> {
}
