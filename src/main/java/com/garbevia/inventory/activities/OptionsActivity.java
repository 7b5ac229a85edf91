/*
 * Shows a menu screen whose three buttons each open one activity: lookup, deployment check-out or
 * deployment check-in. ButterKnife.bind connects the buttons to the click methods below, so it
 * must run after setContentView.
 */
package com.garbevia.inventory.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garbevia.inventory.R;

public class OptionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_options);
        ButterKnife.bind(this);
    }

    @OnClick(R.id.btn_lookup)
    void onLookupClick() {
        // Each handler starts a new activity on top of this one without finishing it, so Back
        // returns to the menu.
        Intent i = new Intent(OptionsActivity.this, LookupActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.btn_check_out)
    void onCheckOutClick() {
        Intent i = new Intent(OptionsActivity.this, DeploymentCheckOutActivity.class);
        startActivity(i);
    }

    @OnClick(R.id.btn_check_in)
    void onCheckInClick() {
        Intent i = new Intent(OptionsActivity.this, DeploymentCheckInActivity.class);
        startActivity(i);
    }
}
