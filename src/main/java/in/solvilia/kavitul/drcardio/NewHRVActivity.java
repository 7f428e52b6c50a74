/*
 * Shows the act_loaddata layout with no other binding, data or listeners.
 */
package in.solvilia.kavitul.drcardio;

import android.os.Bundle;

import base.BaseActivity;

import com.kavitul.drcardioecg.R;

public class NewHRVActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loaddata);
    }
}
