/*
 * Shows the splash layout for three seconds, then opens MainPageActivity if Firebase reports a
 * signed-in user and RegisterActivity otherwise. The sign-in check runs once in onCreate, and
 * loginState holds the result for the delayed task.
 */
package com.telvitor.spinapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class SplashActivity extends AppCompatActivity {
    /**
     * The delay is in milliseconds.
     */
    private static int SPLASH_TIME_OUT = 3000;
    private FirebaseAuth mAuth;

    private int loginState=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mAuth=FirebaseAuth.getInstance();
        if(mAuth.getCurrentUser()==null){
            loginState=0;
        }
        else{
            loginState=1;
        }
        // The no-argument Handler binds to the current thread's looper, here the main thread, so
        // run() executes on the UI thread after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(loginState==1){
                    Intent home = new Intent(SplashActivity.this,MainPageActivity.class);
startActivity(home);
                }
                else{
                    Intent login = new Intent(SplashActivity.this, RegisterActivity.class);
                    startActivity(login);
                }
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        },SPLASH_TIME_OUT);


    }
}
