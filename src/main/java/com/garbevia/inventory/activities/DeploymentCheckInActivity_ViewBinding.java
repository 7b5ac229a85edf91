/*
 * Connects the check-in screen's views to fields of a DeploymentCheckInActivity and sends clicks
 * on the date field, the submit button and the serial-number field to its handler methods. The
 * constructor looks up each view by id under a root view, casts it and stores it in the activity.
 * The three clickable views are also kept here so unbind can detach their listeners. unbind clears
 * both the activity's fields and these references, and may run only once per binding.
 */
package com.garbevia.inventory.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.inventory.R;

public class DeploymentCheckInActivity_ViewBinding implements Unbinder {
  private DeploymentCheckInActivity target;

  /**
   * These clickable views are held only so unbind can remove their listeners. They stay set from
   * the constructor until unbind.
   */
  private View view2131230779;
  private View view2131230849;
  private View view2131230763;

  public DeploymentCheckInActivity_ViewBinding(DeploymentCheckInActivity target) {
    // With no explicit root, the activity's window decor view is searched, so the content view
    // must already be set or every lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public DeploymentCheckInActivity_ViewBinding(final DeploymentCheckInActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException naming this description if the layout has no
    // view with this id. castView throws the same way if the view is not an EditText.
    view = Utils.findRequiredView(source, R.id.date, "field 'dateView' and method 'onDateClick'");
    target.dateView = Utils.castView(view, R.id.date, "field 'dateView'", EditText.class);
    view2131230779 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls onDateClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDateClick();
      }
    });
    // Here the events view is a TableRow, while the check-out binding finds a Spinner under a
    // different id.
    target.eventsView = Utils.findRequiredViewAsType(source, R.id.events_row, "field 'eventsView'", TableRow.class);
    target.deploymentTypeView = Utils.findRequiredViewAsType(source, R.id.sending_type, "field 'deploymentTypeView'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmitClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    view2131230763 = view;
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
    target.inputInOut = Utils.findRequiredViewAsType(source, R.id.in_out, "field 'inputInOut'", EditText.class);
    target.quantityRow = Utils.findRequiredViewAsType(source, R.id.row_quantity, "field 'quantityRow'", TableRow.class);
  }

  @Override
  public void unbind() {
    DeploymentCheckInActivity target = this.target;
    // Nulling target first makes a second unbind fail fast with this exception instead of touching
    // cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dateView = null;
    target.eventsView = null;
    target.deploymentTypeView = null;
    target.btnSubmit = null;
    target.inputSerialNumber = null;
    target.inputInOut = null;
    target.quantityRow = null;

    // Removing the listeners frees the anonymous classes above, which capture the activity.
    view2131230779.setOnClickListener(null);
    view2131230779 = null;
    view2131230763.setOnClickListener(null);
    view2131230763 = null;
    view2131230849.setOnClickListener(null);
    view2131230849 = null;
  }
}
