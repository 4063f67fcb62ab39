// Stand-in for the call engine's audio device router: holds the available devices and the active one and tells its listeners of changes.
package com.brarovia.bbm;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioDeviceManager {
    private static AudioDeviceManager instance;

    private final ArrayList<AudioDevice> devices = new ArrayList<>();
    private final CopyOnWriteArrayList<AudioDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private AudioDevice activeDevice = AudioDevice.DEFAULT;

    private AudioDeviceManager() {
        devices.add(AudioDevice.DEFAULT);
        devices.add(AudioDevice.SPEAKER);
    }

    public static synchronized AudioDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioDeviceManager();
        }
        return instance;
    }

    public ArrayList<AudioDevice> getAvailableDevices() {
        return new ArrayList<>(devices);
    }

    public AudioDevice getActiveDevice() {
        return activeDevice;
    }

    public void setActiveDevice(AudioDevice device) {
        if (!devices.contains(device) || device == activeDevice) {
            return;
        }
        activeDevice = device;
        for (AudioDeviceListener listener : listeners) {
            listener.onActiveDeviceChanged(device);
        }
    }

    public void addListener(AudioDeviceListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(AudioDeviceListener listener) {
        listeners.remove(listener);
    }

    public enum AudioDevice {
        DEFAULT, SPEAKER, HEADSET, BTSCO
    }

    public interface AudioDeviceListener {
        void onDeviceStateChange(ArrayList<AudioDevice> availableDevices);

        void onActiveDeviceChanged(AudioDevice device);
    }
}
