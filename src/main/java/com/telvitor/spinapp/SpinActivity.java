/*
 * Shows a prize wheel of twelve point values, spins it at once to a randomly chosen slot, and adds
 * the won points to the user's Firestore record. The user's document id comes from the "Referral"
 * entry in the "MyPref" preferences, which both onCreate and getValue read. onCreate builds the
 * wheel data, then startWheel spins the wheel and starts an asynchronous read of the balance into
 * fetchPoints. When a slot is selected, the listener adds the prize to that balance, writes it
 * back, then shows a dialog and an ad and closes the activity. fetchPoints is the state shared
 * between the read callback and the listener.
 */
package com.telvitor.spinapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class SpinActivity extends AppCompatActivity {


    @Override
    public void onBackPressed() {
        // The ad is requested before super.onBackPressed, so it is shown while this activity is
        // still running.
        showAd();
        super.onBackPressed();
    }
    /**
     * A slot's position in this list is its wheel index, which the listener and getRandomIndex
     * both use, so every slot's topText must parse as an integer.
     */
    List<LuckyItem> data = new ArrayList<>();
    int fetchPoints=-1; // -1 until the user's points are read

    private void showAd() {
        StartAppAd.showAd(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);
        //FINDING VALUES
        final FirebaseFirestore db =FirebaseFirestore.getInstance();
        final LuckyWheelView luckyWheel=findViewById(R.id.luckyWheel);
        getIntent().getStringExtra("Referral");
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        // getValue reads the same key with the same fallback, so both calls address the same User
        // document.
        final String referral=sharedPreferences.getString("Referral","1234");
        final TextView spinText=findViewById(R.id.spinText);

//LOOPING CONSTANT TEXT
        Animation animation=new AlphaAnimation(0.3f,1.0f);
        animation.setDuration(300);
        animation.setStartOffset(40);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        spinText.startAnimation(animation);

        //WHEEL PREFERENCES
        LuckyItem luckyItem = new LuckyItem();
        luckyItem.topText = "100";
        luckyItem.icon = R.drawable.test1;
        luckyItem.color = 0xffFFF3E0;
        data.add(luckyItem);

        LuckyItem luckyItem1 = new LuckyItem();
        luckyItem1.topText = "50";
        luckyItem1.icon = R.drawable.test2;
        luckyItem1.color = 0xffFFE0B2;
        data.add(luckyItem1);

        LuckyItem luckyItem2 = new LuckyItem();
        luckyItem2.topText = "40";
        luckyItem2.icon = R.drawable.test3;
        luckyItem2.color = 0xffFFCC80;
        data.add(luckyItem2);

        LuckyItem luckyItem3 = new LuckyItem();
        luckyItem3.topText = "50";
        luckyItem3.icon = R.drawable.test4;
        luckyItem3.color = 0xffFFF3E0;
        data.add(luckyItem3);

        LuckyItem luckyItem4 = new LuckyItem();
        luckyItem4.topText = "55";
        luckyItem4.icon = R.drawable.test5;
        luckyItem4.color = 0xffFFE0B2;
        data.add(luckyItem4);

        LuckyItem luckyItem5 = new LuckyItem();
        luckyItem5.topText = "90";
        luckyItem5.icon = R.drawable.test6;
        luckyItem5.color = 0xffFFCC80;
        data.add(luckyItem5);

        LuckyItem luckyItem6 = new LuckyItem();
        luckyItem6.topText = "70";
        luckyItem6.icon = R.drawable.test7;
        luckyItem6.color = 0xffFFF3E0;
        data.add(luckyItem6);

        LuckyItem luckyItem7 = new LuckyItem();
        luckyItem7.topText = "80";
        luckyItem7.icon = R.drawable.test8;
        luckyItem7.color = 0xffFFE0B2;
        data.add(luckyItem7);

        LuckyItem luckyItem8 = new LuckyItem();
        luckyItem8.topText = "95";
        luckyItem8.icon = R.drawable.test9;
        luckyItem8.color = 0xffFFCC80;
        data.add(luckyItem8);

        LuckyItem luckyItem9 = new LuckyItem();
        luckyItem9.topText = "48";
        luckyItem9.icon = R.drawable.test10;
        luckyItem9.color = 0xffFFE0B2;
        data.add(luckyItem9);

        LuckyItem luckyItem10 = new LuckyItem();
        luckyItem10.topText = "65";
        luckyItem10.icon = R.drawable.test10;
        luckyItem10.color = 0xffFFE0B2;
        data.add(luckyItem10);

        LuckyItem luckyItem11 = new LuckyItem();
        luckyItem11.topText = "84";
        luckyItem11.icon = R.drawable.test10;
        luckyItem11.color = 0xffFFE0B2;
        data.add(luckyItem11);

        // There are twelve slots here, so wheel targets range over 0 to 11.
        luckyWheel.setData(data);
        luckyWheel.setRound(5);



    // This is called after setData so that getRandomIndex sees the filled list; with an empty
    // list, nextInt(0) would throw.
    startWheel(luckyWheel);
        luckyWheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(final int index) {
                if (fetchPoints < 0) {
                    // Unread points: writing the prize alone would overwrite the balance
                    Toast.makeText(SpinActivity.this, "Error Uploading", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: a balance of 200 and a win on slot 1 ("50") gives 250, which is stored
                // as the string "250", the same string form that getValue parses.
                int sum=fetchPoints+Integer.parseInt(data.get(index).topText);
                Map<String, Object> points = new HashMap<>();
                points.put("Points",String.valueOf(sum));
                // update changes only the Points field of the existing document.
                // addOnCompleteListener fires whether the write succeeds or fails, while the
                // failure listener fires only on failure.
                db.collection("User").document(referral).update(points).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SpinActivity.this);
                        builder.setTitle("Congratulations!");
                        builder.setMessage("You Have Won " + data.get(index).topText + " points !!");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The steps run in order: dismiss, then the ad, then finish, so
                                // the activity ends only after the write task has completed.
                                dialog.dismiss();
                                showAd();
                                finish();
                            }
                        }).create().show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(SpinActivity.this, "Error Uploading", Toast.LENGTH_SHORT).show();
                    }
                });
                        }
        });

}
    private void startWheel(LuckyWheelView luckyWheel) {
        // The target slot is chosen before the balance read starts, so the spin and the read
        // proceed in parallel.
        luckyWheel.startLuckyWheelWithTargetIndex(getRandomIndex());
        // getValue returns fetchPoints as it stands at the call, before the Firestore read
        // completes, so on the first call this assigns -1. The callback later overwrites it with
        // the stored balance.
        fetchPoints=getValue();
    }
    private int getValue(){
        SharedPreferences sharedPreferences = getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        String referral=sharedPreferences.getString("Referral","1234");
        FirebaseFirestore db=FirebaseFirestore.getInstance();
        db.collection("User").document(referral).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // If the read fails or the document does not exist, fetchPoints keeps its current
                // value, so the listener shows the error toast instead of writing.
                if(task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        // Points is read through toString and parsed as an int. A missing field
                        // throws from requireNonNull and a non-numeric value throws from parseInt,
                        // both inside this callback.
                        String sPoints = Objects.requireNonNull(documentSnapshot.get("Points")).toString();
                        fetchPoints = Integer.parseInt(sPoints);
                        }}}}).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e){
                        }
        });
        return fetchPoints;
    }
    private int getRandomIndex() {
        Random rand = new Random();
        // Returns a uniform index from 0 to data.size()-1, which is used as the wheel's target
        // slot.
        return rand.nextInt(data.size());
    }
    private int getRandomRound() {
        Random rand = new Random();
        // Returns a value from 15 to 24 inclusive.
        return rand.nextInt(10) + 15;
    }

}
