/*
 * Binds a MainActivity by passing its finder, target and source to MainActivity_ViewBinding and
 * returning that as the Unbinder.
 */
package com.garbevia.bartenderwristbandregistry.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainActivity_ViewBinder implements ViewBinder<MainActivity> {
  @Override
  public Unbinder bind(final Finder finder, final MainActivity target, Object source) {
    // The constructor takes target before finder, unlike the order of bind's parameters.
    return new MainActivity_ViewBinding<>(target, finder, source);
  }
}
