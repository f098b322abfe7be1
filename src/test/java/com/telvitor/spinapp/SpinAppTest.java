/*
 * Robolectric tests drive the screens through their views and check the toasts, dialogs and
 * started screens, plus the User documents and MyPref values written. Time passes only through
 * idle, which runs the main looper for a span, so posted work such as sign-in results happens
 * inside those calls. register fills the whole sign-in form using the code read from the log,
 * seedUser makes a user document and stores its id as Referral, and read fetches a document back.
 * Ids carry System.nanoTime so each test's users are new.
 */
package com.telvitor.spinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cooltechworks.views.ScratchTextView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class SpinAppTest {
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Test
    public void splashOpensRegisterAfterThreeSecondsWhenNobodyIsSignedIn() {
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        // Nothing has started at 2.9 seconds and the register screen has started at 3, which pins
        // the splash delay between the two.
        idle(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(Duration.ofMillis(100));
        assertEquals(RegisterActivity.class.getName(), opened(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashOpensMainPageWhenSignedIn() {
        // Registering first leaves a user signed in; that is the only difference from the test
        // above.
        register("Asha", "", 3);
        Activity splash = Robolectric.setupActivity(SplashActivity.class);
        idle(Duration.ofSeconds(3));
        assertEquals(MainPageActivity.class.getName(), opened(splash));
    }

    @Test
    public void registerSignsInByCodeWritesUserAndOpensMainPage() {
        RegisterActivity activity = register("Asha", "", 3);
        assertEquals(MainPageActivity.class.getName(), opened(activity));
        // The saved code begins with the name's first three letters, and spinner position 3 stands
        // for Google Pay. A new user without a referral gets 100 points.
        String referral = prefs().getString("Referral", null);
        assertTrue(referral.startsWith("Ash"));
        assertEquals("Google Pay", prefs().getString("App", null));
        DocumentSnapshot user = read(referral);
        assertEquals("Asha", user.get("Name"));
        assertEquals("9876543210", user.get("Number"));
        assertEquals("Google Pay", user.get("Payment App"));
        assertEquals(100, user.get("Points"));
    }

    @Test
    public void registerWithValidReferralStartsWith400Points() {
        String friend = seedUser(100);
        register("Asha", friend, 6);
        // A valid referral gives the new user 400 points, against 100 without one.
        assertEquals(400, read(prefs().getString("Referral", null)).get("Points"));
    }

    @Test
    public void registerNeverOverwritesTheUserWhoHoldsTheDrawnCode() {
        Map<String, Object> holder = new HashMap<>();
        holder.put("Points", 5000);
        // Fills every id from Zoe1000 to Zoe11000, which is 10 001 documents of 5000 points each.
        // The checks expect the code saved for the new user to be one of them, left at 5000, with
        // an upload error toast.
        for (int number = 1000; number <= 11000; number++) {
            db.collection("User").document("Zoe" + number).set(holder);
        }
        register("Zoe", "", 3);
        assertEquals(5000, read(prefs().getString("Referral", null)).get("Points"));
        assertEquals("Error Uploading Data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerRefusesEachBadInputWithItsToastAndWritesNothing() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        View button = activity.findViewById(R.id.register_button);
        // Each click fixes one more field, so each toast names the first field still wrong: name,
        // then number, then payment app.
        button.performClick();
        assertEquals("Name Field is Empty", ShadowToast.getTextOfLatestToast());
        this.<EditText>view(activity, R.id.name).setText("Asha");
        button.performClick();
        assertEquals("Check your Number", ShadowToast.getTextOfLatestToast());
        this.<EditText>view(activity, R.id.number).setText("9876543210");
        button.performClick();
        assertEquals("Select a payment App", ShadowToast.getTextOfLatestToast());
        // Position 1 passes the payment app check, so position 0 counts as none chosen.
        this.<Spinner>view(activity, R.id.spinner).setSelection(1);
        // A nanoTime-based code matches no user, so the form stops at Invalid Referral and the
        // verify card stays hidden.
        this.<EditText>view(activity, R.id.referralEditText).setText("Nobody" + System.nanoTime());
        button.performClick();
        idle(Duration.ZERO);
        assertEquals("Invalid Referral", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.verifyCardView).getVisibility());

        this.<EditText>view(activity, R.id.referralEditText).setText("");
        button.performClick();
        idle(Duration.ZERO);
        String code = sentCode();
        // Enters a code sure to differ from the one sent: 000000, or 111111 when 000000 was sent.
        this.<EditText>view(activity, R.id.verifyText).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.myVerifybtn).performClick();
        idle(Duration.ZERO);
        assertEquals("Invalid Verification Code", ShadowToast.getTextOfLatestToast());
        // A wrong code neither opens a screen nor saves a referral in MyPref.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(prefs().getString("Referral", null));

        // Back asks for confirmation in a dialog instead of leaving at once.
        activity.onBackPressed();
        assertEquals("Are You Sure You Want to leave?",
                this.<TextView>view(ShadowDialog.getLatestDialog(), android.R.id.message).getText().toString());
    }

    @Test
    public void mainPageButtonsOpenTheirScreens() {
        Activity main = Robolectric.setupActivity(MainPageActivity.class);
        int[] buttons = {R.id.spinButton, R.id.scratchButton, R.id.redeemButton, R.id.zigzagButton};
        Class<?>[] screens = {SpinActivity.class, ScratchActivity.class, RedeemActivity.class, ZigzagActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // getNextStartedActivity takes started intents off in order, so each check sees only
            // the screen the last click opened.
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), opened(main));
        }
    }

    @Test
    public void spinAddsTheWonPointsAndOkClosesTheScreen() {
        String referral = seedUser(100);
        Activity spin = Robolectric.setupActivity(SpinActivity.class);
        // Ten seconds lets the spin finish and its result dialog appear.
        idle(Duration.ofSeconds(10));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Matcher won = Pattern.compile("You Have Won (\\d+) points !!")
                .matcher(this.<TextView>view(dialog, android.R.id.message).getText());
        assertTrue(won.matches());
        // Points were seeded as the number 100 and are expected back as text holding 100 plus the
        // prize shown in the dialog.
        assertEquals(String.valueOf(100 + Integer.parseInt(won.group(1))), read(referral).get("Points"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(spin.isFinishing());
    }

    @Test
    public void wheelStopsWithTheTargetSliceUnderThePointerAndReportsIt() {
        LuckyWheelView wheel = new LuckyWheelView(RuntimeEnvironment.getApplication(), null);
        List<LuckyItem> items = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            LuckyItem item = new LuckyItem();
            item.topText = String.valueOf(i);
            item.icon = R.drawable.test1;
            items.add(item);
        }
        wheel.setData(items);
        // With 12 slices of 30°, 5 extra turns and target 7, the end angle is 5 × 360 + (360 −
        // 210) % 360 = 1950. Then 1950 + 7 × 30 = 2160 = 6 × 360, which is what the last check
        // tests.
        wheel.setRound(5);
        final int[] reported = {-1};
        wheel.startLuckyWheelWithTargetIndex(7);
        // Set after the spin starts, so the check also shows the listener is looked up only when
        // the spin ends.
        wheel.setLuckyRoundItemSelectedListener(new LuckyWheelView.LuckyRoundItemSelectedListener() {
            @Override
            public void LuckyRoundItemSelected(int index) {
                reported[0] = index;
            }
        });
        idle(Duration.ofSeconds(10));
        assertEquals(7, reported[0]);
        assertTrue(wheel.angle >= 5 * 360);
        assertEquals(0, (wheel.angle + 7 * 30) % 360, 0.01);
    }

    @Test
    public void scratchingTheCardOffAddsItsPointsAndShowsTheDialog() {
        String referral = seedUser(100);
        Activity scratch = Robolectric.setupActivity(ScratchActivity.class);
        ScratchTextView card = view(scratch, R.id.scratch);
        int won = Integer.parseInt(card.getText().toString());
        // The card text is the prize, expected between 10 and 69.
        assertTrue(won >= 10 && won <= 69);
        scratchOff(card);
        assertEquals(View.VISIBLE, scratch.findViewById(R.id.thumbsUp).getVisibility());
        assertEquals(String.valueOf(100 + won), read(referral).get("Points"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // OK on this result dialog opens the main page, whereas on the spin screen it only closes
        // the screen.
        assertEquals(MainPageActivity.class.getName(), opened(scratch));
    }

    @Test
    public void scratchingWithoutTheUserDocumentSaysSo() {
        // A referral with no user document behind it.
        prefs().edit().putString("Referral", "Nobody" + System.nanoTime()).commit();
        scratchOff(view(Robolectric.setupActivity(ScratchActivity.class), R.id.scratch));
        assertEquals("Some Error Occured!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void redeemRequestsWholeBlocksOf20000AndKeepsTheRest() {
        String referral = seedUser(45000);
        prefs().edit().putString("App", "Paytm").commit();
        Activity redeem = Robolectric.setupActivity(RedeemActivity.class);
        idle(Duration.ZERO);
        // 45000 / 20000 gives 2 whole blocks, so 40000 is requested and 45000 − 40000 = 5000
        // stays. Both are stored as text.
        assertEquals("45000", this.<TextView>view(redeem, R.id.fetchedtext).getText().toString());
        redeem.findViewById(R.id.redeembtn).performClick();
        idle(Duration.ZERO);
        DocumentSnapshot user = read(referral);
        assertEquals("40000", user.get("Redeem Point Request"));
        assertEquals("5000", user.get("Points"));
        assertEquals("Redeem Request", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void redeemIsDisabledUnder20000Points() {
        // 19999 is one point short of a 20000 block, which disables the button and shows the alert
        // text.
        seedUser(19999);
        Activity redeem = Robolectric.setupActivity(RedeemActivity.class);
        idle(Duration.ZERO);
        assertFalse(redeem.findViewById(R.id.redeembtn).isEnabled());
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.alerttext).getVisibility());
    }

    @Test
    public void redeemWithoutTheUserDocumentDropsTheLoadingDialogAndReportsTheFailedRequest() {
        prefs().edit().putString("Referral", "Nobody" + System.nanoTime()).commit();
        Activity redeem = Robolectric.setupActivity(RedeemActivity.class);
        idle(Duration.ZERO);
        // With no user document, the loading dialog is already closed after the first idle. A
        // click then gives Error Occured, leaves the latest dialog closed and keeps the button
        // enabled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        redeem.findViewById(R.id.redeembtn).performClick();
        idle(Duration.ZERO);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Error Occured", ShadowToast.getTextOfLatestToast());
        assertTrue(redeem.findViewById(R.id.redeembtn).isEnabled());
    }

    @Test
    public void zigzagOpens() {
        ViewGroup content = Robolectric.setupActivity(ZigzagActivity.class).findViewById(android.R.id.content);
        // The screen's content is a single text view reading Zigzag.
        assertEquals("Zigzag", ((TextView) content.getChildAt(0)).getText().toString());
    }

    /** Registers {@code name} through the form, with payment app number {@code app} and an optional referral code. */
    private RegisterActivity register(String name, String referral, int app) {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        this.<EditText>view(activity, R.id.name).setText(name);
        this.<EditText>view(activity, R.id.number).setText("9876543210");
        this.<EditText>view(activity, R.id.referralEditText).setText(referral);
        this.<Spinner>view(activity, R.id.spinner).setSelection(app);
        idle(Duration.ZERO);
        activity.findViewById(R.id.register_button).performClick();
        idle(Duration.ZERO);
        // The verify card shows only once a code has been sent.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.verifyCardView).getVisibility());
        this.<EditText>view(activity, R.id.verifyText).setText(sentCode());
        activity.findViewById(R.id.myVerifybtn).performClick();
        idle(Duration.ZERO);
        return activity;
    }

    private String sentCode() {
        // Takes the first log entry under the tag, whose last six characters are the six-digit
        // code; a test that sent two codes would get the first.
        String sms = ShadowLog.getLogsForTag("PhoneAuthProvider").get(0).msg;
        return sms.substring(sms.length() - 6);
    }

    /** A user with these points, whose referral code this install keeps in MyPref. */
    private String seedUser(int points) {
        // nanoTime makes the id unlike any earlier document, and storing it as Referral makes the
        // screens act for this user.
        String referral = "Tst" + System.nanoTime();
        Map<String, Object> user = new HashMap<>();
        user.put("Points", points);
        db.collection("User").document(referral).set(user);
        prefs().edit().putString("Referral", referral).commit();
        idle(Duration.ZERO);
        return referral;
    }

    private DocumentSnapshot read(String referral) {
        Task<DocumentSnapshot> task = db.collection("User").document(referral).get();
        // Idles before getResult so work queued on the main looper for this read has run.
        idle(Duration.ZERO);
        return task.getResult();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    private static String opened(Activity screen) {
        // Takes the next started intent off the queue, so two calls check two separate starts.
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static void scratchOff(ScratchTextView card) {
        // Makes ten left-to-right strokes, one through the middle of each tenth of the height: y =
        // height × (row + 0.5) / 10, so row 0 runs at 5% of it. Ending at width − 1 keeps each
        // stroke inside the view.
        for (int row = 0; row < 10; row++) {
            float y = card.getHeight() * (row + 0.5f) / 10;
            touch(card, MotionEvent.ACTION_DOWN, 0, y);
            touch(card, MotionEvent.ACTION_MOVE, card.getWidth() - 1, y);
            touch(card, MotionEvent.ACTION_UP, card.getWidth() - 1, y);
        }
        idle(Duration.ZERO);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, meta state is 0, and each call sends one event
        // with no history.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Object screen, int id) {
        // Unchecked cast to the type the caller expects, so a wrong type shows up as
        // ClassCastException at the caller. Anything that is not an Activity is taken as a Dialog.
        return (T) (screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id));
    }

    private static void idle(Duration duration) {
        // Runs the main looper's tasks due within duration and moves its clock forward; ZERO runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
