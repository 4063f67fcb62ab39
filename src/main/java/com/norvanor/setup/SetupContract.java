/*
 * Holder for SetupView, the view-side contract of the setup flow. It declares only method
 * signatures, so what each call does is fixed by whichever class implements it. An implementer
 * must supply every method, from the animation and scaling calls to the paging, locking and
 * control-visibility ones.
 */
package com.norvanor.setup;

/**
 * Final and stateless; it exists only to namespace the nested interface.
 */
public final class SetupContract
{
    public interface SetupView
    {
        boolean isAnimating();

        float interpolate(float x);

        void resetAnimation();

        void startAnimation();

        String getLabel(int index);

        CharSequence getText();

        void setTitles(String title, String subtitle);

        void setFullscreen(boolean fullscreen);

        void setAlpha(float alpha);

        void setScale(float scale);

        float clamp(float color);

        String getDescription(int index);

        void hide();

        void setEnabled(boolean enable);

        void showNext();

        void showPrevious();

        void pause();

        boolean isPlaying();

        void stop();

        void rewind();

        void restart();

        void skip();

        int getPosition();

        boolean isLast();

        boolean isFirst();

        int getItemCount();

        void reset();

        void refresh();

        void lock();

        void unlock();

        void hideControls();

        void showControls();
    }
}
