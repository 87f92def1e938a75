/*
 * Checks LoginEngineErrDialogActivity. requestDialog starts it from the application context and
 * registers an answer callback. Each test takes the started intent from the shadow application,
 * builds the activity from it and clicks a button. The callback gets true for the right button and
 * false for the left. It must survive a recreate, and it must stay with the newest request when an
 * earlier dialog is destroyed.
 */
package com.galvenia.librarycommonui.otheractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galvenia.librarycommonui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine-login error dialog: the left button declines a new login, the right one asks for it. */
@RunWith(RobolectricTestRunner.class)
public class LoginEngineErrDialogActivityTest {

    /**
     * Collects the answers of every request in one test. answer() removes and returns the last
     * one.
     */
    private final List<Boolean> answers = new ArrayList<>();

    @Test
    public void buttonsAnswerWhetherToLogInAgain() {
        assertTrue(answer(R.id.tv_dialog_right_button));
        assertFalse(answer(R.id.tv_dialog_left_button));
    }

    @Test
    public void aDialogRecreatedOnRotationStillAnswers() {
        Application app = RuntimeEnvironment.getApplication();
        LoginEngineErrDialogActivity.requestDialog(app, answers::add);
        ActivityController<LoginEngineErrDialogActivity> dialog =
                Robolectric.buildActivity(LoginEngineErrDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // recreate() destroys the activity and builds a new instance as a rotation does. That new
        // instance must still deliver to answers.
        dialog.recreate();
        dialog.get().findViewById(R.id.tv_dialog_right_button).performClick();
        assertEquals(Arrays.asList(true), answers);
    }

    @Test
    public void anEarlierDialogClosingLeavesTheNewerOneItsAnswer() {
        Application app = RuntimeEnvironment.getApplication();
        LoginEngineErrDialogActivity.requestDialog(app, answers::add);
        ActivityController<LoginEngineErrDialogActivity> first =
                Robolectric.buildActivity(LoginEngineErrDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        List<Boolean> laterAnswers = new ArrayList<>();
        LoginEngineErrDialogActivity.requestDialog(app, laterAnswers::add);
        ActivityController<LoginEngineErrDialogActivity> second =
                Robolectric.buildActivity(LoginEngineErrDialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        // The first dialog is finished and destroyed after the second request. Its teardown must
        // not take away the callback that the second request registered.
        first.get().finish();
        first.pause().stop().destroy();
        second.get().findViewById(R.id.tv_dialog_right_button).performClick();
        assertEquals(Arrays.asList(true), laterAnswers);
    }

    private boolean answer(int buttonId) {
        Application app = RuntimeEnvironment.getApplication();
        LoginEngineErrDialogActivity.requestDialog(app, answers::add);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // An application context has no task, so the intent must carry FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        LoginEngineErrDialogActivity activity =
                Robolectric.buildActivity(LoginEngineErrDialogActivity.class, intent).setup().get();
        activity.findViewById(buttonId).performClick();
        // A click on either button must also close the dialog activity.
        assertTrue(activity.isFinishing());
        // The index is an int, so remove(int) is chosen over remove(Object) and returns the
        // removed Boolean.
        return answers.remove(answers.size() - 1);
    }
}
