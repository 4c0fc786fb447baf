package org.selleren.selleren;

import android.support.v7.app.AppCompatActivity;

/** The base of the app's detail screens. */
public class BaseActivity extends AppCompatActivity {
}
