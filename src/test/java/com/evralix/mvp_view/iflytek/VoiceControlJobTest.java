/*
 * Hosts VoiceIdentifyHelper, AsrHelper and AwakenHelper on a bare Activity whose layout holds
 * views with the ids they look up, and records the commands AsrHelper passes to its
 * VoiceCommandAsrListener. The first test follows the error toasts through the mic and quit
 * buttons. The second pushes recogniser results straight into AsrHelper's private listener and
 * checks which phrases become commands under which connection and flight states. Posted work runs
 * only when idle() drains the main looper.
 */
package com.evralix.mvp_view.iflytek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evralix.config.ConnStateEnum;
import com.evralix.config.GlobalVariable;
import com.evralix.mvp_view.ZorroRealControlActivity;
import com.evralix.pro2.R;
import com.evralix.views.FiveLine;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Voice control (nothing in the app builds these helpers yet; the test hosts them on a screen
 * with the voice panel's views, as the flight screen would). The phone has no speech engine, so
 * wake-up and recognition answer with errors: the helpers must show them and keep going. The
 * recogniser's results, as the engine would deliver them to AsrHelper's listener, are matched to
 * flight commands.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class VoiceControlJobTest {

    private Activity screen;
    private VoiceIdentifyHelper panel;
    private AsrHelper asr;
    private final List<String> commands = new ArrayList<>();

    private static <T extends View> T add(LinearLayout root, T v, int id) {
        v.setId(id);
        root.addView(v);
        return v;
    }

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(screen);
        // Each view needs only the id the helpers find it by. The voice layout starts hidden, so
        // the quit check can expect GONE.
        add(root, new View(screen), R.id.rl_iflytek_voicecontrol_page);
        RelativeLayout layout = add(root, new RelativeLayout(screen), R.id.rl_iflytek_voicecontrol_layout);
        layout.setVisibility(View.GONE);
        add(root, new LinearLayout(screen), R.id.rl_voicecontrol_layout2);
        add(root, new TextView(screen), R.id.iv_voiceControl_Command);
        add(root, new ImageView(screen), R.id.iv_voiceControl_tip);
        add(root, new ImageView(screen), R.id.iv_voiceControl_quit);
        add(root, new ImageView(screen), R.id.iv_voiceControl_shrink);
        add(root, new TextView(screen), R.id.tv_command_text);
        add(root, new ImageView(screen), R.id.iv_voice_mic);
        add(root, new FiveLine(screen), R.id.fl_vol_left);
        add(root, new FiveLine(screen), R.id.fl_vol_right);
        screen.setContentView(root);

        panel = new VoiceIdentifyHelper(screen);
        asr = new AsrHelper(screen, panel, new Handler(Looper.getMainLooper()));
        // Kept in no field, because only what its constructor starts matters. The wake-up error
        // toast appears once the looper runs.
        new AwakenHelper(screen, panel, asr);
        asr.setVoiceTakePhoto2Video(new AsrHelper.VoiceCommandAsrListener() {
            @Override
            public void onKeyTakeoffEvent() {
                commands.add("takeoff");
            }

            @Override
            public void onKeyReturnEvent() {
                commands.add("return");
            }

            @Override
            public void TakePhoto2VideoEvent() {
                // The record takes the activity's tag at the moment of the command, so the later
                // expectation "camera 1" also checks that value.
                commands.add("camera " + ZorroRealControlActivity.tag);
            }
        });
    }

    @After
    public void tearDown() {
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutASpeechEngineTheErrorsAreShownAndNothingIsSent() {
        idle();
        // Toasts are posted, so the looper must run before the latest one can be read. The check
        // looks only for the code 21001 in its text.
        assertTrue("wake-up error shown", ShadowToast.getTextOfLatestToast().contains("21001"));
        // Clearing the toast record makes the count after the mic click cover that click alone.
        ShadowToast.reset();
        // the mic starts recognition: no grammar could be built, so nothing listens and no command goes out
        screen.findViewById(R.id.iv_voice_mic).performClick();
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // rest mode goes back to wake-up listening, which fails again and says so
        screen.findViewById(R.id.iv_voiceControl_quit).performClick();
        idle();
        assertEquals(View.GONE, screen.findViewById(R.id.rl_iflytek_voicecontrol_layout).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("21001"));
        assertTrue(commands.isEmpty());
    }

    /** What the engine hands the recogniser's listener for a phrase, with its confidence. */
    private void heard(String phrase, int score) throws Exception {
        // Reads the listener AsrHelper registered through reflection, since the field is private,
        // then calls onResult on it with the last-result flag set to true.
        Field f = AsrHelper.class.getDeclaredField("mRecognizerListener");
        f.setAccessible(true);
        RecognizerListener listener = (RecognizerListener) f.get(asr);
        // For heard("take off", 40) the text is
        // {"sn":1,"ls":true,"sc":40,"ws":[{"slot":"<command>","cw":[{"w":"take off","sc":40}]}]}:
        // one word, the phrase, with the same score for the whole result and for the word.
        listener.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"sc\":" + score
                + ",\"ws\":[{\"slot\":\"<command>\",\"cw\":[{\"w\":\"" + phrase + "\",\"sc\":" + score + "}]}]}"), true);
        idle();
    }

    private String shown() {
        return ((TextView) screen.findViewById(R.id.iv_voiceControl_Command)).getText().toString().trim();
    }

    @Test
    public void recognisedPhrasesBecomeFlightCommandsWhenTheyMayRun() throws Exception {
        idle();
        String notUnderstood = screen.getString(R.string.Hint_iflytek_voiceControl_nodiscern);
        // Commands go out only while connected, so the test connects before the first phrase and
        // disconnects near the end to show the refusal.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_Sucess;
        GlobalVariable.droneFlyState = 1;   // on the ground
        heard("take off", 40);
        assertEquals(List.of("takeoff"), commands);
        // The recognised phrase appears on the command text view, which shown() reads trimmed.
        assertEquals("take off", shown());
        heard("return home", 40);          // not flying: refused
        assertEquals(List.of("takeoff"), commands);
        GlobalVariable.droneFlyState = 0;   // in the air
        heard("return home", 40);
        heard("take off", 40);             // already flying: refused
        heard("take a photo", 40);
        assertEquals(List.of("takeoff", "return", "camera 1"), commands);

        heard("take a photo", 2);          // too unsure
        // A low score and a nomatch result both show the same not-understood hint and add no
        // command.
        assertEquals(notUnderstood, shown());
        heard("nomatch:out-of-grammar", 40);
        assertEquals(notUnderstood, shown());
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        heard("take a photo", 40);         // no drone: nothing goes out
        assertEquals(3, commands.size());
    }
}
