/*
 * Single no-argument callback interface, fired once a blur completes.
 */
package photoview;

public interface OnBlurCompleteListener {
    public void onBlurComplete();
}
