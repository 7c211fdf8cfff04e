/*
 * Displays the activity_preserve3 layout and nothing else; it reads no intent extras and sets no
 * result.
 */
package com.lorberen.client.app.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lorberen.client.R;

public class PreserveActivity3 extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preserve3);
    }
}
