package com.mivorio.dev230101.app317229;

/**
 * Told which grid position the user picked.
 */
public interface IndexCallback {

    void onIndexSelected(int position);
}
