/*
 * Spinner adapter fixed to CustemObject items; only the constructor is added.
 */
package hxkj.jgpt.customView.customSpinner;

import android.content.Context;

public class CustemSpinerAdapter extends AbstractSpinerAdapter<CustemObject>
{

	public CustemSpinerAdapter(Context context) {
		super(context);
	}

}
