/*
 * Launcher step that loads the kept options into AppConfig's static fields, marks them ready,
 * opens MainActivity and finishes itself so that Back doesn't return here.
 */
package pms.karatube;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import unnamed.AppConfig;

/**
 * The launcher: readies the app's settings, then opens the song list.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppConfig().init(this);
        AppConfig.initialized = true;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
