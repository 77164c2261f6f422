/*
 * Repeatedly decrements a part's count on a background thread while the part's flag stays set.
 * After each step it refreshes the list adapter on the UI thread. The constructor sets the flag,
 * so the loop runs until other code clears it.
 */
package hxkj.jgpt.runnable;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import hxkj.jgpt.adapter.EditPartsListAdapter;
import hxkj.jgpt.domain.Parts;

public class ReducePartsCountRunnable implements Runnable {
    private EditPartsListAdapter parent_adapter;
    private Context parentContext;
    private Parts model;

    public ReducePartsCountRunnable(Context parentContext, EditPartsListAdapter parent_adapter, Parts model) {
        this.parentContext = parentContext;
        this.parent_adapter = parent_adapter;
        this.model = model;
        model.isStartReduceThread = true;
    }

    @Override
    public void run() {
        // The count never drops below 1: once it reaches 1, iterations change nothing until the
        // flag is cleared.
        while (model.isStartReduceThread == true) {
            Log.i("vvv", "----线程");
            if (model.getCount() > 1) {
                model.setCount(model.getCount() - 1);

                // The context must be an Activity. The adapter refresh and the price callback run
                // on the UI thread because views may only be touched there.
                Activity ac = (Activity) parentContext;
                ac.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        parent_adapter.notifyDataSetChanged();
                        if (parent_adapter.getCallback() != null) {
                            parent_adapter.getCallback().priceUpdate();
                        }
                    }
                });
            }
        }
        Log.i("vvv", "----线程结束");
    }
}
