/*
 * Shows the asset search screen with a title and a back button. Both ways out finish the activity,
 * but the system back key also cancels every pending request through HttpRequestUtil.cancelAll,
 * while the title-bar button only calls finish.
 */
package hxkj.jgpt.activity.assets;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.util.HttpRequestUtil;

public class SearchAssetsActivity extends BaseActivity {

    private TextView title;
    private Button title_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_assets);

        title = (TextView)findViewById(R.id.title);
        title_back = (Button)findViewById(R.id.title_back);
        title.setText("资产");

        addClickListener();
    }

    private void addClickListener(){
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // finish runs first and cancelAll second, so requests still running when the screen is
        // left are dropped rather than left to finish.
        finish();
        HttpRequestUtil.cancelAll();
    }
}
