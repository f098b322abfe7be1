/*
 * Shows the user's point balance and turns it into a redeem request. onCreate reads the chosen
 * payment app label and the referral code from the "MyPref" preferences, shows the matching logo,
 * and loads the "User" document keyed by that code. The loaded balance is split into whole blocks
 * of 20000 and a remainder, and both are cached in preferences as "Redeem" and "Point". The redeem
 * button later reads those two values back and writes them to the same document. Pressing back
 * shows an interstitial ad first.
 */
package com.telvitor.spinapp;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RedeemActivity extends AppCompatActivity {

    ImageView imageView;
    TextView alertText,pointText;
    MaterialButton redeembtn;
    /**
     * redeemable adds up the points taken in 20000-point blocks; balance holds the fetched points
     * and, after the split, the remainder that is shown once the request is saved.
     */
    private int redeemable=0;
    private int balance=0;

    @Override
    public void onBackPressed() {
        // The ad call comes before super so it is issued while this activity is still the one on
        // screen.
        showAd();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        // One progress dialog serves both the initial load and the redeem write; it is shown again
        // on click and dismissed in each completion path.
        final ProgressDialog pb = new ProgressDialog(this);
        pb.setMessage("Loading...");
        pb.show();
        FirebaseFirestore db=FirebaseFirestore.getInstance();
        alertText=findViewById(R.id.alerttext);
        pointText=findViewById(R.id.fetchedtext);
        imageView=findViewById(R.id.appview);
        redeembtn=findViewById(R.id.redeembtn);
        final SharedPreferences sp=getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The label must match one of the cases below exactly; the default "Null" or any other
        // value leaves the image view with its layout image.
        final String app = sp.getString("App","Null");
        // The referral code doubles as the user's document id in the "User" collection, so every
        // read and write on this screen targets that document.
        final String ref_id=sp.getString("Referral","1234");

        switch (app) {
            case "Paytm":
                imageView.setImageResource(R.drawable.paytmlogo);
                break;
            case "PhonePay":
                imageView.setImageResource(R.drawable.phonepay);
                break;
            case "Google Pay":
                imageView.setImageResource(R.drawable.googlepay);
                break;
            case "MobiKwik":
                imageView.setImageResource(R.drawable.mobikwik);
                break;
            case "FreeCharge":
                imageView.setImageResource(R.drawable.freecharge);
                break;
            case "PayPal":
                imageView.setImageResource(R.drawable.paypal);
                break;
        }

           db.collection("User").document(ref_id).get()
             .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                 @Override
                 public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                     if (task.isSuccessful()) {
                         DocumentSnapshot documentSnapshot = task.getResult();
                         if (documentSnapshot.exists()) {
                             SharedPreferences sp=getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                             // Points is read through toString so it parses whether the field
                             // holds a number or a string; a missing field throws from
                             // requireNonNull and a non-numeric value throws from parseInt.
                             String pointfetch = Objects.requireNonNull(documentSnapshot.get("Points")).toString();
                            pointText.setText(pointfetch);
                             balance= Integer.parseInt(pointfetch);
                             Log.d("VALUE", String.valueOf(balance));
                             // Below one block there is nothing to redeem, so the button is
                             // disabled and the notice shown; preferences are not written on this
                             // path, so "Point" and "Redeem" keep whatever they held before.
                             if (balance < 20000) {
                                 redeembtn.setEnabled(false);
                                 redeembtn.setBackgroundColor(Color.GRAY);
                                 alertText.setVisibility(View.VISIBLE);
                                 pb.dismiss();
                             } else {
                                 // Split the balance into whole redeemable blocks and the remainder
                                 while (balance >= 20000) {
                                     // Worked example: 45000 loops twice, leaving redeemable at
                                     // 40000 and balance at 5000; exactly 20000 gives 20000 and 0.
                                     redeemable = redeemable + 20000;
                                     balance = balance - 20000;
                                 }
                                 // Both values are cached so the click handler can read them
                                 // without fetching the document again.
                                 sp.edit().putInt("Point", balance).apply();
                                 sp.edit().putInt("Redeem", redeemable).apply();
                                 pb.dismiss();
                             }
                         }
                     }
                     // This dismissal also covers a failed fetch or a missing document, where the
                     // branches above never dismiss.
                     pb.dismiss();
                 }
             }).addOnFailureListener(new OnFailureListener() {
         @Override
         public void onFailure(@NonNull Exception e) {

         }
     });

           final Map<String,Object> user=new HashMap<>();
        redeembtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"SetTextI18n", "ApplySharedPref"})
            @Override
            public void onClick(View v) {
                // If the split never ran, both reads fall back to 0.
                final int point=sp.getInt("Point",0);
                final int redeemPoint=sp.getInt("Redeem",0);
                // Both values are written as strings; the remainder replaces the stored Points, so
                // the redeemed blocks leave the balance.
                user.put("Redeem Point Request",String.valueOf(redeemPoint));
                user.put("Points",String.valueOf(point));
                pb.show();
                db.collection("User").document(ref_id).update(user).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        pb.dismiss();
                        if (task.isSuccessful()) {
                            // balance holds the remainder at this point, matching the Points value
                            // just written.
                            pointText.setText(String.valueOf(balance));
                            showAlert();
                            // Disabling the button keeps the same request from being sent again
                            // from this screen.
                            redeembtn.setEnabled(false);
                        }
                    }
                }) .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(RedeemActivity.this,"Error Occured",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

    }
    private void showAlert() {
        AlertDialog.Builder alertdialog=new AlertDialog.Builder(this);
        alertdialog.setTitle("Redeem Request");
        alertdialog.setMessage("Your Request Has Been Sent.. Money Shall Be Credited Soon !");
        alertdialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    public  void showAd(){
        StartAppAd.showAd(this);
    }

}
