package com.galvenia.librarycommonui.otheractivity;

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

import java.util.ArrayList;
import java.util.List;

/** The engine-login error dialog: the left button declines a new login, the right one asks for it. */
@RunWith(RobolectricTestRunner.class)
public class LoginEngineErrDialogActivityTest {

    private final List<Boolean> answers = new ArrayList<>();

    @Test
    public void buttonsAnswerWhetherToLogInAgain() {
        assertTrue(answer(R.id.tv_dialog_right_button));
        assertFalse(answer(R.id.tv_dialog_left_button));
    }

    private boolean answer(int buttonId) {
        Application app = RuntimeEnvironment.getApplication();
        LoginEngineErrDialogActivity.requestDialog(app, answers::add);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        LoginEngineErrDialogActivity activity =
                Robolectric.buildActivity(LoginEngineErrDialogActivity.class, intent).setup().get();
        activity.findViewById(buttonId).performClick();
        assertTrue(activity.isFinishing());
        return answers.remove(answers.size() - 1);
    }
}
