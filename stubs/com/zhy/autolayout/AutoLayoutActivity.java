// Stand-in for the AutoLayout library (com.zhy.autolayout), not served from Maven Central:
// a plain AppCompatActivity; the original's automatic view scaling is not reproduced.
package com.zhy.autolayout;

import android.support.v7.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
