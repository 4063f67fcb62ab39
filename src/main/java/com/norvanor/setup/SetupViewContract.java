/*
 * Declares the view interface a setup screen implements, so presenters can show messages,
 * progress, loading and content, and finish the screen.
 */
package com.norvanor.setup;

public final class SetupViewContract {

    public interface SetupView {
        void showMessage(String message, String title);

        void setProgress(float percent);

        void setLoading(boolean hideContent);

        void showContent();

        void finishView();

        boolean isComplete();

        CharSequence getDescription();

        String getLabel(int index);

        String getHint(int index);
    }
}
