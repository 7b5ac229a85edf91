/*
 * Wires the options screen's lookup, check-out and check-in buttons to the matching click methods
 * of OptionsActivity. No view fields are assigned in the activity. The three button references are
 * kept here only so unbind can remove their listeners, and a second unbind throws
 * IllegalStateException.
 */
package com.garbevia.inventory.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.inventory.R;

public class OptionsActivity_ViewBinding implements Unbinder {
  private OptionsActivity target;

  private View view2131230761;
  private View view2131230759;
  private View view2131230758;

  public OptionsActivity_ViewBinding(OptionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OptionsActivity_ViewBinding(final OptionsActivity target, View source) {
    this.target = target;

    View view;
    // The description names only the method because no field is bound here. It appears in the
    // exception if btn_lookup is missing.
    view = Utils.findRequiredView(source, R.id.btn_lookup, "method 'onLookupClick'");
    view2131230761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLookupClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_check_out, "method 'onCheckOutClick'");
    view2131230759 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckOutClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_check_in, "method 'onCheckInClick'");
    view2131230758 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckInClick();
      }
    });
  }

  @Override
  public void unbind() {
    // unbind checks and clears the target field directly, because there are no activity fields to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops the anonymous classes, which hold a reference to the activity.
    view2131230761.setOnClickListener(null);
    view2131230761 = null;
    view2131230759.setOnClickListener(null);
    view2131230759 = null;
    view2131230758.setOnClickListener(null);
    view2131230758 = null;
  }
}
