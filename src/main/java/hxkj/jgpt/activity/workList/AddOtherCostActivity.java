/*
 * Collects one extra cost entry (name, description, unit price, count) from a form, validates it
 * and publishes it as an OtherCost through NotificationCenter rather than an activity result.
 * onCreate binds the views first and only then wires the listeners, because every listener path
 * ends in cancelKeyboad, which reads rootView. commit is the only path that publishes data. Title
 * back, the cancel button and a successful commit all leave through back, which hides the keyboard
 * before finish; the system back key takes a separate route.
 */
package hxkj.jgpt.activity.workList;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hxkj.jgpt.R;
import hxkj.jgpt.activity.BaseActivity;
import hxkj.jgpt.domain.OtherCost;
import hxkj.jgpt.notification.NotificationCenter;
import hxkj.jgpt.util.HttpRequestUtil;
import hxkj.jgpt.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class AddOtherCostActivity extends BaseActivity {

    /**
     * Root layout of the form: its window token is used to hide the soft keyboard, and tapping it
     * dismisses the keyboard.
     */
    private LinearLayout rootView;

    private TextView title;
    private Button title_back, right_bar_bt;
    private EditText cost_name_edit_text, cost_state_edit_text, price_edit_text, count_edit_text;
    private Button add_bt, cancel_bt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_other_cost);

        title = (TextView) findViewById(R.id.title);
        title_back = (Button) findViewById(R.id.title_back);
        right_bar_bt = (Button) findViewById(R.id.right_bar_bt);
        right_bar_bt.setVisibility(View.GONE);
        title.setText("其他费用");

        rootView = (LinearLayout) findViewById(R.id.rootView);
        cost_name_edit_text = (EditText) findViewById(R.id.cost_name_edit_text);
        cost_state_edit_text = (EditText) findViewById(R.id.cost_state_edit_text);
        price_edit_text = (EditText) findViewById(R.id.price_edit_text);
        count_edit_text = (EditText) findViewById(R.id.count_edit_text);

        add_bt = (Button) findViewById(R.id.add_bt);
        cancel_bt = (Button) findViewById(R.id.cancel_bt);

        // Must run after the findViewById calls above, because the listeners use these fields and
        // would otherwise see null.
        addClickListener();
    }

    private void cancelKeyboad(){

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any view in this window would serve, since the token identifies the window rather than
        // the focused EditText.
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void back(){
        cancelKeyboad();
        finish();
    }
    private void addClickListener(){

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelKeyboad();
            }
        });

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                back();
            }
        });

        cost_name_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean isEnd = false;
                // IME_ACTION_UNSPECIFIED shares the value 0 with IME_NULL, which TextView passes
                // for the Enter key, so both Done and Enter close the keyboard and return true to
                // consume the action. Other actions such as Next return false and keep their
                // default handling. The three listeners below repeat this exactly.
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                {
                    cancelKeyboad();
                    isEnd = true;
                }

                return isEnd;
            }
        });

        cost_state_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean isEnd = false;
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                {
                    cancelKeyboad();
                    isEnd = true;
                }

                return isEnd;
            }
        });

        price_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean isEnd = false;
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                {
                    cancelKeyboad();
                    isEnd = true;
                }

                return isEnd;
            }
        });

        count_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean isEnd = false;
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
                {
                    cancelKeyboad();
                    isEnd = true;
                }

                return isEnd;
            }
        });

        add_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               commit();
            }
        });

        cancel_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                back();
            }
        });
    }

    private void commit(){

        // Only the name is mandatory; the description field is copied as entered, empty or not.
        if (cost_name_edit_text.getText().toString().equals("")){

            ToastUtil.showToast(this, "请输入费用名称");
            return;
        }

        String price_str = price_edit_text.getText().toString();
        double price = 0;
        try{
            // An empty or non-numeric field makes valueOf throw and ends in the same toast as a
            // non-positive price: "12.5" passes, while "", "abc", "0" and "-3" all stop the
            // commit.
            price = Double.valueOf(price_str);
            if (price <= 0){
                ToastUtil.showToast(this, "单价输入错误");
                return;
            }
        }catch (Exception e){
            ToastUtil.showToast(this, "单价输入错误");
            return;
        }

        // an empty count defaults to 1
        String count_str = count_edit_text.getText().toString();
        int count = 1;
        if (!count_str.equals("")){

            try{
                // Whole numbers only: "3" gives 3, while "2.5" throws and "0" fails the check, and
                // both show the count error.
                count = Integer.valueOf(count_str);
                if (count <= 0){
                    ToastUtil.showToast(this, "数量输入错误");
                    return;
                }
            }catch (Exception e){
                ToastUtil.showToast(this, "数量输入错误");
                return;
            }
        }

        OtherCost otherCost = new OtherCost();
        otherCost.setCost_name(cost_name_edit_text.getText().toString());
        otherCost.setCost_state(cost_state_edit_text.getText().toString());
        otherCost.setPrice(price);
        otherCost.setCount(count);

        Map<String, Object> map = new HashMap<>();
        // The cost is stored under the key "model", and any observer of the notification must use
        // that key to read it back.
        map.put("model", otherCost);

        // Reached only after every check above has passed, since each failure returns early;
        // delivery goes to observers of Select_OtherCost_Notification.
        NotificationCenter.getInstance().postNotification(CreateWorkListActivity.Select_OtherCost_Notification, map);

        back();
    }

    @Override
    public void onBackPressed() {
        // The system back key closes the screen without hiding the keyboard and also calls
        // HttpRequestUtil.cancelAll(), which the title-back and cancel buttons do not.
        finish();
        HttpRequestUtil.cancelAll();
    }
}
