/*
 * Looks up the check-out screen's views by id under a root view, casts each to its expected widget
 * type and assigns it to a DeploymentCheckOutActivity. Three of these views, the date, submit and
 * serial-number ones, are then wired to click handlers. References to those three are kept in this
 * object only so unbind can later detach the listeners. unbind nulls the activity's fields and
 * throws if called a second time.
 */
package com.garbevia.inventory.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.inventory.R;

public class DeploymentCheckOutActivity_ViewBinding implements Unbinder {
  private DeploymentCheckOutActivity target;

  private View view2131230779;
  private View view2131230763;
  private View view2131230849;

  public DeploymentCheckOutActivity_ViewBinding(DeploymentCheckOutActivity target) {
    // This requires setContentView to have run first, since the views are searched in the decor
    // view.
    this(target, target.getWindow().getDecorView());
  }

  public DeploymentCheckOutActivity_ViewBinding(final DeploymentCheckOutActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.date, "field 'dateView' and method 'onDateClick'");
    target.dateView = Utils.castView(view, R.id.date, "field 'dateView'", EditText.class);
    view2131230779 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateClick();
      }
    });
    // Events here are a Spinner. If the layout uses another widget type, findRequiredViewAsType
    // throws IllegalStateException.
    target.eventsView = Utils.findRequiredViewAsType(source, R.id.events, "field 'eventsView'", Spinner.class);
    target.sendingTypeView = Utils.findRequiredViewAsType(source, R.id.sending_type, "field 'sendingTypeView'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmitClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    view2131230763 = view;
    // The listener is debounced, so a quick double tap on submit invokes onSubmitClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.serial_number, "field 'inputSerialNumber' and method 'onSerialNumberClick'");
    target.inputSerialNumber = Utils.castView(view, R.id.serial_number, "field 'inputSerialNumber'", EditText.class);
    view2131230849 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSerialNumberClick();
      }
    });
    // The quantity field has no click handler, so it is only stored and not tracked here for
    // unbind.
    target.inputQuantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'inputQuantity'", EditText.class);
  }

  @Override
  public void unbind() {
    DeploymentCheckOutActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before anything else, so a repeated unbind hits the null check and throws.
    this.target = null;

    target.dateView = null;
    target.eventsView = null;
    target.sendingTypeView = null;
    target.btnSubmit = null;
    target.inputSerialNumber = null;
    target.inputQuantity = null;

    view2131230779.setOnClickListener(null);
    view2131230779 = null;
    view2131230763.setOnClickListener(null);
    view2131230763 = null;
    view2131230849.setOnClickListener(null);
    view2131230849 = null;
  }
}
