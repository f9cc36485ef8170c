/*
 * Builds a two-button rating dialog whose title resource comes from the arguments set by
 * newInstance, so the fragment must be created through that factory before onCreateDialog reads
 * them. The positive button sends the user to the store listing for this app's own package. The
 * negative button has no listener, so it only dismisses the dialog.
 */
package com.ellalin.smartlondontube.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ellalin.smartlondontube.R;

/**
 * Asks the user to rate the app. Rate opens the app's store page, later just closes the dialog.
 */
public class RateDialogFragment extends DialogFragment {

    /**
     * The title goes into the arguments bundle rather than a field, so the framework can rebuild
     * the fragment with the same title when it recreates it.
     */
    public static RateDialogFragment newInstance(int titleRes) {
        RateDialogFragment fragment = new RateDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", titleRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt("title"))
                .setPositiveButton(R.string.rate_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package name is read from the hosting activity at click time, so the
                        // link always points at the installed app's own listing.
                        String appPackageName = getActivity().getPackageName();
                        try {
                            // Store app first, else the same page in a browser.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            // Reached only when no installed app handles the market scheme; the
                            // same package id is then opened as a web page.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setNegativeButton(R.string.rate_later, null)
                .create();
    }
}
