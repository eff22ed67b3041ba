/*
 * Callback that receives the entered password string once password input is finished.
 */
package com.jalsatro.jalsatro_android.widgets;

public interface OnPasswordInputFinish {
	public abstract void inputFinish(String password);
}
