/*
 * Spinner adapter fixed to plain String items; only the constructor is added.
 */
package hxkj.jgpt.customView.customSpinner;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String>
{

	public NormalSpinerAdapter(Context context) {
		super(context);
	}

}
