/*
 * Shows a splash layout and, after one second, opens MainActivity when UserPreferences holds a
 * token or InitActivity when it does not, then finishes itself. The delayed Runnable is posted in
 * afterCreate and removed in onDestroy, so leaving the screen early cancels the routing.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.utils.UserPreferences;

public class BASplashActivity extends BaseActivity {
    private final int splashDelayMillis = 1000;
    private Handler splashHandler;
    private Runnable splashTask;

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_basplash);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the splash with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void afterCreate() {
        splashHandler = new Handler();
        splashTask = new Runnable() {
            @Override
            public void run() {
                // A splash that is already finishing launches nothing.
                if (BASplashActivity.this.isFinishing()) {
                    return;
                }
                if (new UserPreferences(BASplashActivity.this).getToken() != null) {
                    BASplashActivity.this.startActivity(new Intent(BASplashActivity.this,
                            MainActivity.class).addFlags(65536));
                } else {
                    BASplashActivity.this.startActivity(
                            new Intent(BASplashActivity.this, InitActivity.class).addFlags(65536));
                }
                BASplashActivity.this.finish();
            }
        };
        splashHandler.postDelayed(splashTask, 1000);
    }

    @Override
    protected void onDestroy() {
        if (splashHandler != null) {
            splashHandler.removeCallbacks(splashTask);
        }
        super.onDestroy();
    }
}
