/*
 * Stand-in for the forum library's screen (not part of this program). It shows who the user is
 * in the forum; the forum itself is not here.
 */
package com.lansalia.forum.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.lansalia.forum.model.UserModel;

public class ForumActivity extends Activity {
    public static final Companion Companion = new Companion();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(new UserModel().getNickName());
        setContentView(text);
    }

    public static final class Companion {
        /** Opens the forum; extras, when given, go along with the intent. */
        public void startForum(Context context, Bundle extras) {
            Intent intent = new Intent(context, ForumActivity.class);
            if (extras != null)
                intent.putExtras(extras);
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
