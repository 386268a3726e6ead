/*
 * Binds MainActivity's annotated fields to views found in the given source and routes three button
 * clicks to its handler methods. The constructor looks up each view as required, so a missing id
 * fails at bind time. unbind clears the fields and listeners and may run only once.
 */
package com.garbevia.bartenderwristbandregistry;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * The button views are kept so that unbind can detach their listeners.
   */
  private View btnUpdateView;

  private View btnGetBartenderView;

  private View btnCancelView;

  public MainActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.layoutGetBartender = finder.findRequiredViewAsType(source, R.id.layout_get_bartender, "field 'layoutGetBartender'", LinearLayout.class);
    target.layoutBartenderUpdate = finder.findRequiredViewAsType(source, R.id.layout_bartender_update, "field 'layoutBartenderUpdate'", LinearLayout.class);
    target.nameView = finder.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.emailView = finder.findRequiredViewAsType(source, R.id.email, "field 'emailView'", TextView.class);
    target.weekendPeriodView = finder.findRequiredViewAsType(source, R.id.weekend_period, "field 'weekendPeriodView'", TextView.class);
    target.weekend1Input = finder.findRequiredViewAsType(source, R.id.uid_weekend_1, "field 'weekend1Input'", EditText.class);
    target.weekend2Input = finder.findRequiredViewAsType(source, R.id.uid_weekend_2, "field 'weekend2Input'", EditText.class);
    // The update button is both a field and a click target, so it is found once and then cast for
    // the field.
    view = finder.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onUpdateClick'");
    target.btnUpdate = finder.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    btnUpdateView = view;
    // Clicks reach the activity through the debouncing listener's doClick, which calls the
    // matching handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_get_bartender, "method 'onGetBartenderClick'");
    btnGetBartenderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetBartenderClick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.layoutGetBartender = null;
    target.layoutBartenderUpdate = null;
    target.nameView = null;
    target.emailView = null;
    target.weekendPeriodView = null;
    target.weekend1Input = null;
    target.weekend2Input = null;
    target.btnUpdate = null;

    btnUpdateView.setOnClickListener(null);
    btnUpdateView = null;
    btnGetBartenderView.setOnClickListener(null);
    btnGetBartenderView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;

    // Clearing target last marks these bindings as released.
    this.target = null;
  }
}
