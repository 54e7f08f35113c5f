package cz.seltevex.teetimebase.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Spash screan
 */
public class SplashActivity extends AppCompatActivity {
}
