/*
 * Click listener base holding a target for subclasses; after dispose the target is null.
 */
package view;

import android.view.View;

public abstract class OnClickListenerCallback<T> implements
		View.OnClickListener {

	protected T target;

	public OnClickListenerCallback(T target) {
		this.target = target;
	}

	public void dispose() {
		this.target = null;
	}

	@Override
	public abstract void onClick(View v);
}
