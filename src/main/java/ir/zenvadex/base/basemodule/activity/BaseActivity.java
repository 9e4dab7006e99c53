package ir.zenvadex.base.basemodule.activity;

import android.app.Activity;
import android.os.Bundle;

import ir.zenvadex.helper.DebugHelper;

/**
 * Base of the SDK's screens. The name set before onCreate tags the screen's log lines.
 */
public class BaseActivity extends Activity {

    private String name = getClass().getSimpleName();

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugHelper.d(name, "onCreate");
    }
}
