/*
 * Wires MainActivity to its layout: the constructor looks up each required view, stores it in the
 * activity's fields, and attaches debounced click listeners that call the activity's update,
 * get-bartender and cancel handlers. unbind() reverses this by clearing the fields and listeners,
 * and it may run only once per binding.
 */
package com.garbevia.bartenderwristbandregistry.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.bartenderwristbandregistry.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second unbind() call is detected.
   */
  private MainActivity target;

  /**
   * Button views are held here as well as on the activity, so that unbind() can detach their
   * listeners even if the activity has since changed its own fields.
   */
  private View btnUpdateView;
  private View btnGetBartenderView;
  private View btnCancelView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root, so every lookup below searches the activity's
    // whole content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong class throws at once, naming the field in the message.
    target.layoutGetBartender = Utils.findRequiredViewAsType(source, R.id.layout_get_bartender, "field 'layoutGetBartender'", LinearLayout.class);
    target.layoutBartenderUpdate = Utils.findRequiredViewAsType(source, R.id.layout_bartender_update, "field 'layoutBartenderUpdate'", LinearLayout.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameView'", TextView.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailView'", TextView.class);
    target.barManagerView = Utils.findRequiredViewAsType(source, R.id.bar_manager, "field 'barManagerView'", TextView.class);
    target.assignedBarView = Utils.findRequiredViewAsType(source, R.id.assigned_bar, "field 'assignedBarView'", TextView.class);
    target.weekendPeriodView = Utils.findRequiredViewAsType(source, R.id.weekend_period, "field 'weekendPeriodView'", Spinner.class);
    target.weekend1Input = Utils.findRequiredViewAsType(source, R.id.uid_weekend_1, "field 'weekend1Input'", EditText.class);
    target.weekend2Input = Utils.findRequiredViewAsType(source, R.id.uid_weekend_2, "field 'weekend2Input'", EditText.class);
    // This one view is both stored in a field and given a click handler; the description covers
    // both uses for the error message.
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnUpdate' and method 'onUpdateClick'");
    target.btnUpdate = Utils.castView(view, R.id.btn_update, "field 'btnUpdate'", Button.class);
    btnUpdateView = view;
    // The debouncing listener drops a click that arrives while another click is still being
    // handled, so a fast double tap runs onUpdateClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
    target.barManagersView = Utils.findRequiredViewAsType(source, R.id.bar_managers, "field 'barManagersView'", Spinner.class);
    // Only the listener is bound here; the activity has no field for this button, so the view is
    // kept only in btnGetBartenderView.
    view = Utils.findRequiredView(source, R.id.btn_get_bartender, "method 'onGetBartenderClick'");
    btnGetBartenderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGetBartenderClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onCancelClick'");
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Calling unbind() twice throws on the second call, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so even a failure further down leaves the binding marked as
    // spent.
    this.target = null;

    target.layoutGetBartender = null;
    target.layoutBartenderUpdate = null;
    target.nameView = null;
    target.emailView = null;
    target.barManagerView = null;
    target.assignedBarView = null;
    target.weekendPeriodView = null;
    target.weekend1Input = null;
    target.weekend2Input = null;
    target.btnUpdate = null;
    target.barManagersView = null;

    // Detaching the listeners drops the anonymous classes, which hold the activity, so the views
    // no longer keep it reachable.
    btnUpdateView.setOnClickListener(null);
    btnUpdateView = null;
    btnGetBartenderView.setOnClickListener(null);
    btnGetBartenderView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
  }
}
