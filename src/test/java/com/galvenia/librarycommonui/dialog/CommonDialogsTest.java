/*
 * Shows TipsDialog, InputDialog and LoadingDialog over a resumed NetWorkErrorTipActivity and
 * clicks their button views. One listener appends a token per callback to clicks and records the
 * dialog it was given, so a single string checks both the order and the kind of callbacks. setUp
 * initialises LibraryCommonUIManager before it builds the host activity.
 */
package com.galvenia.librarycommonui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvenia.librarycommonui.LibraryCommonUIManager;
import com.galvenia.librarycommonui.R;
import com.galvenia.librarycommonui.otheractivity.NetWorkErrorTipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The common dialogs shown over a screen of the app, answering their buttons. */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogsTest {

    private Activity activity;
    /**
     * Tokens are "left;", "right;" and "edit:<text>;". JUnit makes a new instance for each test,
     * so every test starts with an empty buffer.
     */
    private final StringBuilder clicks = new StringBuilder();
    /**
     * Lets a test check that the callback received the dialog that was clicked.
     */
    private Dialog clicked;

    private final DialogClickListener listener = new DialogClickListener() {
        @Override
        public void onLeftButtonClick(Dialog dialog) {
            clicks.append("left;");
            clicked = dialog;
        }

        @Override
        public void onRightButtonClick(Dialog dialog) {
            clicks.append("right;");
            clicked = dialog;
        }

        @Override
        public void onRightButtonClickFromEdit(Dialog dialog, String editData) {
            clicks.append("edit:").append(editData).append(';');
            clicked = dialog;
        }
    };

    @Before
    public void setUp() {
        LibraryCommonUIManager.initLibrary(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so it can host the dialogs.
        activity = Robolectric.buildActivity(NetWorkErrorTipActivity.class).setup().get();
    }

    @Test
    public void tipsDialogShowsItsTextAndReportsBothButtons() {
        TipsDialog dialog = new TipsDialog.Build(activity)
                .setTitle("Delete")
                .setContent("Delete this chat?")
                .setRightBtText("Delete")
                .setDialogClickListener(listener)
                .build();
        dialog.show();

        assertEquals("Delete this chat?", text(dialog, R.id.tv_dialog_content));
        assertEquals("Delete", text(dialog, R.id.tv_dialog_right_button));
        // Right is clicked before left, which gives the expected "right;left;".
        dialog.findViewById(R.id.tv_dialog_right_button).performClick();
        dialog.findViewById(R.id.tv_dialog_left_button).performClick();
        assertEquals("right;left;", clicks.toString());
        assertSame(dialog, clicked);
        // the buttons leave closing to the listener
        assertTrue(dialog.isShowing());
    }

    @Test
    public void tipsDialogSingleChoiceKeepsOnlyTheRightButton() {
        // With SimpleDialogClickListener the dialog is expected closed after the right click,
        // while the recording listener above leaves it open.
        TipsDialog dialog = new TipsDialog.Build(activity)
                .setSingleChoise(true)
                .setDialogClickListener(new SimpleDialogClickListener())
                .build();
        dialog.show();

        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_left_button).getVisibility());
        dialog.findViewById(R.id.tv_dialog_right_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputDialogHandsOverTheTrimmedInput() {
        InputDialog dialog = new InputDialog.Build(activity)
                .setTitle("Group name")
                .setDialogClickListener(listener)
                .build();
        dialog.show();

        ((EditText) dialog.findViewById(R.id.et_dialog_content)).setText("  Team A ");
        dialog.findViewById(R.id.tv_dialog_right_button).performClick();
        assertEquals("edit:Team A;", clicks.toString());
        assertEquals("Group name", text(dialog, R.id.tv_dialog_title));
    }

    @Test
    public void inputDialogCutsTheContentToTheLimit() {
        InputDialog dialog = new InputDialog.Build(activity)
                .setContent("abcdef")
                .setContentLimit(4)
                .setDialogClickListener(listener)
                .build();
        dialog.show();

        // With a limit of 4, the preset "abcdef" is shown as its first four characters.
        assertEquals("abcd", text(dialog, R.id.et_dialog_content));
        dialog.findViewById(R.id.tv_dialog_left_button).performClick();
        // On the input dialog the left button reports onLeftButtonClick and sends no text.
        assertEquals("left;", clicks.toString());
    }

    @Test
    public void loadingDialogSpinsUntilHiddenAndNotOverAFinishingScreen() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        // Showing starts an animation on iv_loading.
        assertNotNull(dialog.findViewById(R.id.iv_loading).getAnimation());

        dialog.hide();
        assertFalse(dialog.isShowing());

        // Once the host activity is finishing, show() leaves the dialog hidden.
        activity.finish();
        dialog.show();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogShowsAgainAfterADirectDismiss() {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        // Unlike hide(), dismiss() goes round LoadingDialog's own hiding, and the next show() must
        // still display it.
        dialog.dismiss();
        assertFalse(dialog.isShowing());

        dialog.show();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void loadingDialogWithAThemeSpinsLikeTheDefaultOne() {
        // The constructor that takes a theme must also start the spinner.
        LoadingDialog dialog = new LoadingDialog(activity, R.style.simpleDialogStyle);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.iv_loading).getAnimation());

        dialog.hide();
        assertFalse(dialog.isShowing());
    }

    /**
     * EditText extends TextView, so this helper also reads et_dialog_content.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
