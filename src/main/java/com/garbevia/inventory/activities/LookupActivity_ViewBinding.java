/*
 * Finds the lookup screen's serial-number input, search button, detail text views and history
 * table by id and assigns them to a LookupActivity. Clicks on the search button go to
 * onSearchClick. Only that button has a listener, so it is the single view this binding keeps for
 * unbind. unbind clears all of the activity's bound fields and that listener, and throws if the
 * binding was already cleared.
 */
package com.garbevia.inventory.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garbevia.inventory.R;

public class LookupActivity_ViewBinding implements Unbinder {
  private LookupActivity target;

  /**
   * This field is held only to detach the search listener in unbind.
   */
  private View view2131230762;

  public LookupActivity_ViewBinding(LookupActivity target) {
    // The window's decor view is used as the root, so the layout must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public LookupActivity_ViewBinding(final LookupActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws IllegalStateException, naming the field in its
    // message, if the id is absent or the view is not of the given class. One missing view
    // therefore aborts the whole binding.
    target.inputSerialNumber = Utils.findRequiredViewAsType(source, R.id.serial_number, "field 'inputSerialNumber'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "field 'btnSearch' and method 'onSearchClick'");
    target.btnSearch = Utils.castView(view, R.id.btn_search, "field 'btnSearch'", Button.class);
    view2131230762 = view;
    // The listener is debounced, so a quick double tap starts one search, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
    target.deployStatusView = Utils.findRequiredViewAsType(source, R.id.deploy_status, "field 'deployStatusView'", TextView.class);
    target.licenseView = Utils.findRequiredViewAsType(source, R.id.license_plate, "field 'licenseView'", TextView.class);
    target.snView = Utils.findRequiredViewAsType(source, R.id.tablet_internal_sn, "field 'snView'", TextView.class);
    target.caseDescriptionView = Utils.findRequiredViewAsType(source, R.id.case_description, "field 'caseDescriptionView'", TextView.class);
    target.caseColorView = Utils.findRequiredViewAsType(source, R.id.case_color, "field 'caseColorView'", TextView.class);
    target.ccReaderView = Utils.findRequiredViewAsType(source, R.id.cc_reader, "field 'ccReaderView'", TextView.class);
    target.rfidReaderView = Utils.findRequiredViewAsType(source, R.id.rfid_reader, "field 'rfidReaderView'", TextView.class);
    target.macAddressView = Utils.findRequiredViewAsType(source, R.id.mac_address, "field 'macAddressView'", TextView.class);
    target.historyTable = Utils.findRequiredViewAsType(source, R.id.history_table, "field 'historyTable'", TableLayout.class);
  }

  @Override
  public void unbind() {
    LookupActivity target = this.target;
    // A second call lands here because target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputSerialNumber = null;
    target.btnSearch = null;
    target.deployStatusView = null;
    target.licenseView = null;
    target.snView = null;
    target.caseDescriptionView = null;
    target.caseColorView = null;
    target.ccReaderView = null;
    target.rfidReaderView = null;
    target.macAddressView = null;
    target.historyTable = null;

    view2131230762.setOnClickListener(null);
    view2131230762 = null;
  }
}
