/*
 * Registers a new user by phone number. The form checks name, number and a payment app choice; a
 * non-empty referral code is first looked up among the ids of all "User" documents, and the
 * outcome is kept in refer. Verification then starts on the number with a +91 prefix, and
 * mCallbacks either signs in at once on automatic verification or reveals a card where the SMS
 * code is typed. After sign-in, signInWithPhoneAuthCredential draws a referral code, stores it in
 * preferences, creates the user document under it unless that id is taken, and opens
 * MainPageActivity.
 */
package com.telvitor.spinapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.icu.text.SimpleDateFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class RegisterActivity extends AppCompatActivity {
    EditText name,referralEditText, number;
    Spinner spinner;
    TextView logo, login_title,num_text,referralText,name_text;
    ImageView top_curve;
    Button register_btn;
    /**
     * Shared by the referral lookup during submission and the document write after sign-in.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    String enteredCode;
    /**
     * Records whether the entered referral code matched an existing user; it is read when sign-in
     * runs and decides the starting points.
     */
    boolean refer=false;
    /**
     * Receives every document id in "User" on each referral check; the check is a contains test on
     * this list.
     */
    ArrayList<String> userIds = new ArrayList<>();
    MaterialButton verifybtn;


    @Override
    public void onBackPressed() {
        // Asks for confirmation; YES calls finishAffinity, which closes this activity and those
        // below it in the task instead of returning to a previous screen.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Exit");
        dialog.setMessage("Are You Sure You Want to leave?");
        dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });

        dialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialog.create();
        // The dialog window is fetched before show; requireNonNull throws if the dialog has no
        // window.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.GRAY));
        alertDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        top_curve = findViewById(R.id.top_curve);
        name=findViewById(R.id.name);
        name_text=findViewById(R.id.name_text);
        referralEditText =findViewById(R.id.referralEditText);
        referralText=findViewById(R.id.password_text);
        number=findViewById(R.id.number);
        num_text=findViewById(R.id.number_text);
        logo=findViewById(R.id.logo);
        login_title=findViewById(R.id.registration_title);
        register_btn=findViewById(R.id.register_button);
        spinner=findViewById(R.id.spinner);
        // mAuth must be set here before any credential reaches signInWithPhoneAuthCredential.
        mAuth = FirebaseAuth.getInstance();

        final EditText verifytext=findViewById(R.id.verifyText);
        final ScrollView scrollView=findViewById(R.id.registerScroll);
        final MaterialCardView mCard=findViewById(R.id.verifyCardView);
        verifybtn=findViewById(R.id.myVerifybtn);
        // This is the same "MyPref" file the other screens read, so the "App" and "Referral"
        // values written here reach them.
        final SharedPreferences sp = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);


        Animation topDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.top_down);
        top_curve.startAnimation(topDownAnim);
        Animation editTextAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.edittext_anim);
        name.startAnimation(editTextAnim);
        referralEditText.startAnimation(editTextAnim);
        number.startAnimation(editTextAnim);
        Animation fieldNameAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.field_name_anim);
        name_text.startAnimation(fieldNameAnim);
        referralText.startAnimation(fieldNameAnim);
        logo.startAnimation(fieldNameAnim);
        login_title.startAnimation(fieldNameAnim);
        num_text.startAnimation(fieldNameAnim);

        // Index 0 is a placeholder: the submit check refuses it and the listener stores nothing
        // for it.
        String[] arraySpinner = new String[]{
                "Select", "Paytm", "PhonePay", "Google Pay", "MobiKwik", "Freecharge", "PayPal"
        };

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.support_simple_spinner_dropdown_item, arraySpinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to stored labels; position 5 shows "Freecharge" but stores
                // "FreeCharge", the spelling the redeem screen's logo switch matches. Each case
                // overwrites "App", so only the latest selection survives.
                switch (position) {
                    case 1:
                        sp.edit().putString("App", "Paytm").apply();
                        break;
                    case 2:
                        sp.edit().putString("App", "PhonePay").apply();
                        break;
                    case 3:
                        sp.edit().putString("App", "Google Pay").apply();
                        break;
                    case 4:
                        sp.edit().putString("App", "MobiKwik").apply();
                        break;
                    case 5:
                        sp.edit().putString("App", "FreeCharge").apply();
                        break;
                    case 6:
                        sp.edit().putString("App", "PayPal").apply();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final ProgressDialog pb=new ProgressDialog(this);
        pb.setMessage("Loading...");

        register_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb.show();
                // The country prefix is prepended before validation, so the empty-field test on
                // the raw input is what catches a missing number.
                final String numbers = "+91" + number.getText().toString();
                // Checks run in order and stop at the first failure; each failing branch dismisses
                // the progress dialog shown just above.
                if (name.getText().toString().equals("")) {
                    pb.dismiss();
                    Toast.makeText(RegisterActivity.this, "Name Field is Empty", Toast.LENGTH_SHORT).show();
                } else if (numbers.length() < 3 || (number.getText().toString().equals(""))) {
                    pb.dismiss();
                    Toast.makeText(RegisterActivity.this, "Check your Number", Toast.LENGTH_SHORT).show();
                }else if (spinner.getSelectedItem().toString().equals("Select")) {
                    pb.dismiss();
                    Toast.makeText(RegisterActivity.this, "Select a payment App", Toast.LENGTH_LONG).show();
                }else if (!referralEditText.getText().toString().equals("")) {
                    // With a code entered, verification waits until the code is found among
                    // existing user ids; an unknown code or a failed query stops here with a
                    // toast.
                    final String ref_id=referralEditText.getText().toString();
                    // The whole collection is fetched and only its ids are kept for the lookup.
                    db.collection("User").get()
                            .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if(task.isSuccessful()){
                                    for(QueryDocumentSnapshot document:task.getResult()){
                                        userIds.add(document.getId());
                                    }
                                    if(userIds.contains(ref_id)){
                                        refer=true;
                                        pb.dismiss();
                                        // Hiding the form keeps it from being resubmitted during
                                        // verification; onVerificationFailed shows it again.
                                        scrollView.setVisibility(View.GONE);
                                        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                                numbers,        // Phone number to verify
                                                60,                 // Timeout duration
                                                TimeUnit.SECONDS,   // Unit of timeout
                                                RegisterActivity.this,               // Activity (for callback binding)
                                                mCallbacks); // OnVerificationStateChangedCallbacks
                                    }else{
                                        pb.dismiss();
                                        Toast.makeText(RegisterActivity.this,"Invalid Referral",Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    pb.dismiss();
                                    Toast.makeText(RegisterActivity.this,"Error Occured",Toast.LENGTH_SHORT).show();
                                }
                                }
                            });
                }else{
                    pb.dismiss();
                    // An empty referral field always means no referral bonus, even if an earlier
                    // attempt had set refer to true.
                    refer=false;
                    Log.d("x", String.valueOf(refer));
                    scrollView.setVisibility(View.GONE);
                    PhoneAuthProvider.getInstance().verifyPhoneNumber(
                            numbers,        // Phone number to verify
                            60,                 // Timeout duration
                            TimeUnit.SECONDS,   // Unit of timeout
                            RegisterActivity.this,               // Activity (for callback binding)
                            mCallbacks); // OnVerificationStateChangedCallbacks
                }

            }
        });

        // Assigned after the click listener, but onCreate returns before any click can happen, so
        // the field is set by the time verifyPhoneNumber reads it.
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Automatic verification skips the code card and signs in directly, using refer as
                // it stands at this moment.
                signInWithPhoneAuthCredential(credential,sp,refer);

            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Brings the form back so the user can correct the number and try again.
                scrollView.setVisibility(View.VISIBLE);
                Toast.makeText(RegisterActivity.this, "Check your Phone Number or SMS Rate", Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }

            @Override
            public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                // Each code sent replaces the verify button's listener, so the most recent
                // verificationId is the one used.
                mCard.setVisibility(View.VISIBLE);
                verifybtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enteredCode = verifytext.getText().toString().trim();
                        mVerificationId = verificationId;
                        mResendToken = token;
                        Toast.makeText(RegisterActivity.this, enteredCode, Toast.LENGTH_SHORT).show();

                        try {

                            // Any exception from building the credential or starting sign-in is
                            // caught and shown as an invalid-code toast; a wrong but well-formed
                            // code fails later, inside the sign-in task.
                            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, enteredCode);
                            signInWithPhoneAuthCredential(credential,sp,refer);
                        } catch (Exception e) {
                            Toast.makeText(RegisterActivity.this, "Invalid Verification Code", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
          }
        };
    }


    /**
     * mAuth and mCallbacks are assigned in onCreate; mVerificationId and mResendToken are stored
     * on each code submission.
     */
    FirebaseAuth mAuth;
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private boolean send;
    /**
     * On a successful sign-in, builds and uploads the user's record; referPoint decides the
     * starting points and the bonus passed to the next screen.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential,final SharedPreferences sp, final boolean referPoint) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    // The android.icu SimpleDateFormat used below needs API level 24, which this
                    // annotation declares.
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            final ProgressDialog pb=new ProgressDialog(RegisterActivity.this);
                            pb.setMessage("Please Wait...");
                            pb.show();
                            Random random = new Random();
                            // nextInt(10001) yields 0 to 10000, so randomInt lies between 1000 and
                            // 11000 inclusive.
                            int randomInt = random.nextInt((11000 - 1000) + 1) + 1000;
                            final String enteredName = name.getText().toString();
                            // Up to three leading characters of the name plus the number: "abcd"
                            // with 4521 gives "abc4521", a two-letter name "xy" keeps both
                            // letters, and an empty name leaves just the number.
                            final String unique_code = enteredName.substring(0,Math.min(3, enteredName.length()))+randomInt;
                            SharedPreferences sharedPreferences = getSharedPreferences("MyPref", MODE_PRIVATE);
                            // The code is saved before the upload finishes, so it is kept locally
                            // even if the document write is later refused or fails.
                            sharedPreferences.edit().putString("Referral",unique_code).apply();
                            // Day, month and four-digit year separated by dashes, in the default
                            // locale.
                            final String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                            final String app = sp.getString("App", "None");
                            Log.d("APP",app);

                            final Map<String, Object> user = new HashMap<>();
                            int startPoint=0;
                            int registerBonus=0;
                            // With a matched referral the account starts at 400 points and
                            // MainPageActivity receives 10 in the "First" extra; without one it
                            // starts at 100 and receives 0.
                            if(referPoint){
                                startPoint=100+300;
                                registerBonus=10;
                            }else{
                                startPoint=100;
                            }
                            user.put("Name", name.getText().toString());
                            user.put("Number", number.getText().toString());
                            user.put("Payment App", app);
                            // Points is stored as an int here, while other screens write it back
                            // as a string; readers parse it through toString so both forms work.
                            user.put("Points",startPoint);
                            user.put("count",0);
                            user.put("Date", currentDate);
                            user.put("Scratch count",0);

                            // The read and the write are chained so that an id already held by
                            // another user fails the task instead of being overwritten; the
                            // failure listener then shows the upload error.
                            db.collection("User").document(unique_code).get().onSuccessTask(new SuccessContinuation<DocumentSnapshot, Void>() {
                                @NonNull
                                @Override
                                public Task<Void> then(DocumentSnapshot snapshot) {
                                    // A drawn code that another user holds is refused, not overwritten
                                    return snapshot.exists() ? Tasks.<Void>forException(new FirebaseException("Referral code taken: " + unique_code))
                                            : db.collection("User").document(unique_code).set(user);
                                }
                            }).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Runs on success and failure alike, so the dialog always
                                    // closes.
                                    pb.dismiss();
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    pb.dismiss();
                                    Toast.makeText(RegisterActivity.this,"Error Uploading Data",Toast.LENGTH_SHORT).show();
                                }
                            });

                            // Navigation does not wait for the upload; MainPageActivity opens
                            // while the write may still be in progress.
                            Toast.makeText(RegisterActivity.this, "Logged In..!!", Toast.LENGTH_SHORT).show();
                            Intent intent =new Intent(RegisterActivity.this,MainPageActivity.class);
                            intent.putExtra("First",registerBonus);
                            startActivity(intent);

                        } else {

                            // An invalid-credentials exception means the typed code was wrong; any
                            // other failure gets a generic message.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                //The verification code entered was invalid
                                Toast.makeText(RegisterActivity.this, "Invalid Verification Code", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(RegisterActivity.this, "Error Occured", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
    }



}
