/*
 * Shows a scratch card hiding a random number of points and credits them once it is revealed.
 * onCreate draws the value and reads the referral code that serves as the user's document id; the
 * reveal listener loads the current Points, adds the scratched value and writes the sum back. Only
 * after that write succeeds does showDialouge announce the prize and, on OK, open
 * MainPageActivity. Back presses are passed to the ad library before the activity handles them.
 */
package com.telvitor.spinapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cooltechworks.views.ScratchTextView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class ScratchActivity extends AppCompatActivity{
    /**
     * Holds the prize drawn in onCreate, between 10 and 69.
     */
    int randomInt;
    /**
     * Keeps the last balance loaded from the user document.
     */
    int fetchedPoints=0;
    ImageView thumbsUp;

    @Override
    public void onBackPressed() {
        // The ad library receives the back press before super finishes the activity.
        StartAppAd.onBackPressed(this);
        super.onBackPressed();
    }

    private  void  showAd(){
        StartAppAd.showAd(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);


        final ScratchTextView scratch=findViewById(R.id.scratch);
        Random random = new Random();
        thumbsUp=findViewById(R.id.thumbsUp);
        final FirebaseFirestore db=FirebaseFirestore.getInstance();
        // nextInt(60) gives 0 to 59, so the prize ranges from 10 to 69.
        randomInt = random.nextInt(60)+10;
        // The value lives in the view's text, and the reveal handler parses it back from there
        // rather than reading randomInt.
        scratch.setText(String.valueOf(randomInt));
        SharedPreferences sp=getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Same referral key the register screen writes; the default applies only when none is
        // stored.
        final String ref_id=sp.getString("Referral","1234");

        scratch.setRevealListener(new ScratchTextView.IRevealListener() {
            @Override
            public void onRevealed(ScratchTextView tv) {
                thumbsUp.setVisibility(View.VISIBLE);
                Animation Anim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.center_reveal_anim);
                thumbsUp.setAnimation(Anim);
                thumbsUp=findViewById(R.id.thumbsUp);
                // Each reveal triggers a fresh read, so the sum uses the balance stored at that
                // moment.
                db.collection("User").document(ref_id).get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // A failed read and a missing document both get this toast; the
                                // block below then does nothing in either case.
                                if(!task.isSuccessful() || !task.getResult().exists()){
                                    Toast.makeText(ScratchActivity.this,"Some Error Occured!!",Toast.LENGTH_SHORT).show();
                                }
                                if(task.isSuccessful()){
                                    DocumentSnapshot documentSnapshot=task.getResult();
                                    if(documentSnapshot.exists()){
                                        // Read through toString so both a numeric and a string
                                        // field parse; trim drops surrounding spaces before
                                        // parseInt.
                                        String getpoint=Objects.requireNonNull(documentSnapshot.get("Points")).toString();
                                        fetchedPoints=Integer.parseInt(getpoint.trim());
                                        Log.d("Jordan", String.valueOf(fetchedPoints));
                                        final String scratchpoint=scratch.getText().toString().trim();
                                        int scratchint= Integer.parseInt(scratchpoint);
                                        // For example, a stored balance of 400 and a scratched 25
                                        // give 425, which is written back as the string "425".
                                        scratchint=fetchedPoints+scratchint;
                                        Map<String,Object> point=new HashMap<>();
                                        point.put("Points",String.valueOf(scratchint));
                                        // Only the Points field is updated; the other fields of
                                        // the document are left unchanged.
                                        db.collection("User").document(ref_id).update(point)
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if(task.isSuccessful()){
                                                            // The dialog appears only after a successful write;
                                                            // a failed write shows the toast from the failure
                                                            // listener instead.
                                                            showDialouge(scratchpoint);
                                                        }
                                                    }
                                                }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                Toast.makeText(ScratchActivity.this,"Some Error Occured!!",Toast.LENGTH_SHORT).show();

                                            }
                                        });
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onRevealPercentChangedListener(ScratchTextView stv, float percent) {

            }
        });

    }

    /**
     * Reached only after the new total has been stored; scratchpoint is the text read from the
     * card, so the message matches the amount added.
     */
    private void showDialouge(String scratchpoint) {
        AlertDialog.Builder alertdialog=new AlertDialog.Builder(ScratchActivity.this);
        alertdialog.setTitle("Congratulations!!");
        alertdialog.setMessage("You Have Won "+scratchpoint+" Points!!!\nKeep Playing...!");
        alertdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(ScratchActivity.this,MainPageActivity.class));
            }
        }).create().show();

    }

}
