/*
 * Single shared holder for the chosen server region: init stores the context and loads the name
 * and code from the "Server_info" preferences, and isConfig reports whether a code is set.
 */
package hxkj.jgpt.model;

import android.content.Context;
import android.content.SharedPreferences;

public class LaunchModel {
    private static LaunchModel instance = null;

    public static LaunchModel getInstance() {
        if (instance == null) {
            instance = new LaunchModel();
        }
        return instance;
    }

    private LaunchModel() {
    }

    private Context parentContext;

    public void setParentContext(Context context) {
        parentContext = context;
    }

    public Context getParentContext() {
        return parentContext;
    }

    private String region_name = "";

    public String getRegion_name() {
        return region_name;
    }


    private String region_code = "";

    public void setRegion_code(String region_code) {
        this.region_code = region_code;
    }

    public String getRegion_code() {
        return region_code;
    }

    /**
     * Missing preference keys yield "", so on a first run isConfig returns false until
     * setRegion_code supplies a value.
     */
    public void init(Context context) {
        setParentContext(context);

        SharedPreferences preferences = context.getSharedPreferences("Server_info", Context.MODE_PRIVATE);

        this.region_name = preferences.getString("current_server_name", "");

        this.region_code = preferences.getString("current_server_region_code", "");

    }

    /**
     * Returns true only for a non-null, non-empty code. setRegion_code(null) or setRegion_code("")
     * both make this false.
     */
    public boolean isConfig() {
        return region_code != null && !region_code.equals("");
    }
}
