/*
 * Home screen where four layout buttons each start one screen (spin, scratch, redeem, zigzag)
 * through the shared open helper.
 */
package com.telvitor.spinapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class MainPageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        open(R.id.spinButton, SpinActivity.class);
        open(R.id.scratchButton, ScratchActivity.class);
        open(R.id.redeemButton, RedeemActivity.class);
        open(R.id.zigzagButton, ZigzagActivity.class);
    }

    /**
     * Each click starts its screen on top of this one, which is not finished, so leaving that
     * screen comes back here.
     */
    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainPageActivity.this, screen));
            }
        });
    }
}
