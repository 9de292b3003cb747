// Stand-in written for this project: replaces the listener of the inmite dialogs library.
package eu.inmite.android.lib.dialogs;

/** Receives the button clicks of a SimpleDialogFragment, with the request code it was shown with. */
public interface ISimpleDialogListener {
    void onPositiveButtonClicked(int requestCode);

    void onNegativeButtonClicked(int requestCode);
}
