/*
 * A platform switch whose listener gets the state as an int, 1 when checked and 0 when not,
 * instead of a boolean. setStatus sets the checked state directly.
 */
package com.norberen.jiayu.merchant.widgts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * An on/off switch that reports its status as 1 (on) or 0 (off).
 */
public class SwitchButton extends Switch {

	public interface OnSwitchChangedListener {
		void onSwitchChanged(SwitchButton switchButton, int status);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStatus(boolean on) {
		setChecked(on);
	}

	/**
	 * A switch keeps only one checked-change listener, so this replaces any set before. The
	 * listener also fires when setStatus changes the state, not only on a user tap.
	 */
	public void setOnSwitchChangedListener(final OnSwitchChangedListener listener) {
		setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				listener.onSwitchChanged(SwitchButton.this, checked ? 1 : 0);
			}
		});
	}
}
