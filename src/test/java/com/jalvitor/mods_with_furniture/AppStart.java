/*
 * Launches the main activity through MainActivityTest.launch, which waits until its startup
 * request has settled. It then walks the view tree of the content area and of each dialog still
 * showing, printing every non-empty text on its own line and putting button labels in brackets.
 */
package com.jalvitor.mods_with_furniture;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does the host's part. Launches the launcher activity under Robolectric, lets its
 * startup finish and prints what the screen shows. Run with mvn test -Dtest=AppStart (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        System.out.println("Main screen:");
        print(activity.findViewById(android.R.id.content));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs can also hold dialogs that have since been dismissed, so only those
            // still showing are printed.
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so nothing inside a hidden container is printed,
        // even a child marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            CharSequence text = ((TextView) view).getText();
            System.out.println(view instanceof Button ? "  [" + text + "]" : "  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
