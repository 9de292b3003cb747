// Stand-in written for this project: replaces SimpleDialogFragment of the inmite dialogs library.
package eu.inmite.android.lib.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

/**
 * A title / message / two-button dialog. Built with createBuilder(...).show(); the buttons report
 * to the listener given to the builder, or to the activity when it implements
 * ISimpleDialogListener, and then close the dialog.
 */
public class SimpleDialogFragment extends DialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_POSITIVE = "positive_button";
    private static final String ARG_NEGATIVE = "negative_button";
    private static final String ARG_REQUEST_CODE = "request_code";

    private ISimpleDialogListener listener;

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager,
                                                    ISimpleDialogListener listener) {
        return new SimpleDialogBuilder(context, fragmentManager, listener);
    }

    public int getRequestCode() {
        Bundle args = getArguments();
        return args == null ? 0 : args.getInt(ARG_REQUEST_CODE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // Builds a plain platform AlertDialog, unlike the inmite library, which lays out its own
        // styled dialog view.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence title = args.getCharSequence(ARG_TITLE);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        CharSequence message = args.getCharSequence(ARG_MESSAGE);
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        CharSequence positive = args.getCharSequence(ARG_POSITIVE);
        if (TextUtils.isEmpty(positive)) {
            positive = getActivity().getText(android.R.string.ok);
        }
        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ISimpleDialogListener target = getListener();
                if (target != null) {
                    target.onPositiveButtonClicked(getRequestCode());
                }
                dismiss();
            }
        });
        CharSequence negative = args.getCharSequence(ARG_NEGATIVE);
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ISimpleDialogListener target = getListener();
                    if (target != null) {
                        target.onNegativeButtonClicked(getRequestCode());
                    }
                    dismiss();
                }
            });
        }
        return builder.create();
    }

    /**
     * Checks only the builder's listener and then the activity; the inmite library first asks a
     * target fragment set with setTargetFragment, which this stub never consults.
     */
    private ISimpleDialogListener getListener() {
        if (listener != null) {
            return listener;
        }
        if (getActivity() instanceof ISimpleDialogListener) {
            return (ISimpleDialogListener) getActivity();
        }
        return null;
    }

    /** Collects the texts and shows the dialog. */
    public static class SimpleDialogBuilder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final ISimpleDialogListener listener;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveButtonText;
        private CharSequence negativeButtonText;
        private int requestCode;
        private String tag = "simple_dialog";

        SimpleDialogBuilder(Context context, FragmentManager fragmentManager,
                            ISimpleDialogListener listener) {
            this.context = context;
            this.fragmentManager = fragmentManager;
            this.listener = listener;
        }

        public SimpleDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public SimpleDialogBuilder setTitle(int titleResId) {
            return setTitle(context.getText(titleResId));
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageResId) {
            return setMessage(context.getText(messageResId));
        }

        public SimpleDialogBuilder setPositiveButtonText(int textResId) {
            positiveButtonText = context.getText(textResId);
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textResId) {
            negativeButtonText = context.getText(textResId);
            return this;
        }

        public SimpleDialogBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public SimpleDialogBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Creates the fragment, shows it under the tag and returns it. */
        public SimpleDialogFragment show() {
            Bundle args = new Bundle();
            args.putCharSequence(ARG_TITLE, title);
            args.putCharSequence(ARG_MESSAGE, message);
            args.putCharSequence(ARG_POSITIVE, positiveButtonText);
            args.putCharSequence(ARG_NEGATIVE, negativeButtonText);
            args.putInt(ARG_REQUEST_CODE, requestCode);
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.setArguments(args);
            fragment.listener = listener;
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }
}
