/*
 * Presents a popup list of audio routes for a call and switches the route when a row or its radio
 * button is chosen. The constructor reads the current route and the available devices and passes
 * them through a derived list that can drop DEFAULT. Each entry is bound into a row with an icon,
 * a name and a radio button. The popup registers as a device listener, so route and device changes
 * refresh the derived list and re-bind the rows; the dismiss listener removes that registration. A
 * tap only asks the manager to switch, and the check marks move when the manager reports the new
 * route back.
 */
package com.norvanor.ui.voice;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvanor.R;
import com.norvanor.async.ObservableException;
import com.norvanor.call.MediaCallManager;
import com.norvanor.d.text.DerivedList;
import com.norvanor.ui.adapters.ItemBinder;
import com.norvanor.ui.adapters.SelectableRecyclerAdapter;
import com.brarovia.bbm.AudioDeviceManager;
import com.brarovia.bbm.AudioDeviceManager.AudioDevice;
import com.brarovia.bbm.AudioDeviceManager.AudioDeviceListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This popup lists the available audio routes, and the currently selected route.
 * Tapping a route will change the selected route.
 */
public final class AudioChooserPopup extends PopupWindow implements AudioDeviceListener {

    /**
     * compute reads this list on each refresh and may remove DEFAULT from it in place.
     */
    private ArrayList<AudioDevice> devices;
    private RecyclerView deviceList;
    private Context context;
    /**
     * Compared by identity with each row's tag, so a tap on the current route does nothing and
     * only the matching row's radio button is checked.
     */
    private AudioDevice selectedDevice;
    private AudioDeviceAdapter deviceAdapter;
    private SelectableRecyclerAdapter<AudioDevice> recyclerAdapter;
    private String bluetoothName;

    /**
     * Rows carry their AudioDevice as a tag that bind sets on itemView; a tap on any row other
     * than the current route asks the manager to switch.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v) {
            AudioDevice optionSelected = (AudioDevice)v.getTag();
            if (optionSelected != selectedDevice) {
                AudioDeviceManager.getInstance(context).setActiveDevice(optionSelected);
            }
        }
    };

    public AudioChooserPopup(final Context context) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        this.context = context;
        View layout = LayoutInflater.from(context).inflate(R.layout.audio_chooser, null);
        deviceList = (RecyclerView)layout.findViewById(R.id.audio_devices_list);
        selectedDevice = MediaCallManager.getInstance(this.context).getAudioRoute();
        devices = AudioDeviceManager.getInstance(this.context).getAvailableDevices();
        deviceAdapter = new AudioDeviceAdapter();
        recyclerAdapter = new SelectableRecyclerAdapter<AudioDevice>(context, deviceList) {
            @Override
            public int getItemViewType(int position) {
                return 0; // all items share one view type
            }

            @Override
            public AudioDevice getItem(int position) {
                // Items come from deviceAdapter; while it is null the list has no rows.
                if (deviceAdapter == null) {
                    return null;
                }
                return deviceAdapter.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are positions, so they shift when the device set changes.
                return position;
            }

            @Override
            public int getItemCount() {
                if (deviceAdapter == null) {
                    return 0;
                }
                return deviceAdapter.size();
            }

            @Override
            public ItemBinder<AudioDevice> createItemHolder(ViewGroup parent, int viewType) {
                return new ItemBinder<AudioDevice>() {

                    private View itemView;
                    private AppCompatRadioButton radioButton;
                    private TextView deviceName;
                    private ImageView deviceImage;

                    @Override
                    public void recycle() {
                    }

                    @Override
                    public View createView(LayoutInflater inflater, ViewGroup container) {
                        itemView = inflater.inflate(R.layout.view_audio_item, container, false);
                        // A tap on the whole row goes through tagClickListener, while the radio
                        // button has its own listener below.
                        itemView.setOnClickListener(tagClickListener);
                        radioButton = (AppCompatRadioButton)itemView.findViewById(R.id.audio_device_radio_button);
                        deviceName = (TextView)itemView.findViewById(R.id.audio_device_name);
                        deviceImage = (ImageView)itemView.findViewById(R.id.audio_device_image);

                        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                AudioDevice value = (AudioDevice) buttonView.getTag();
                                // The selectedDevice check stops the setChecked(true) that bind
                                // runs for the current route from starting another switch;
                                // setChecked(false) on other rows is ignored because isChecked is
                                // false.
                                if (value != selectedDevice && isChecked) {
                                    AudioDeviceManager.getInstance(context).setActiveDevice(value);
                                }
                            }
                        });
                        return itemView;
                    }

                    @Override
                    public void bind(AudioDevice value, int position) throws ObservableException {
                        AudioDevice audioSource = value;
                        // BTSCO shows the connected device's name, and any value not listed,
                        // DEFAULT included, shows as the ear piece.
                        switch (audioSource) {
                            case HEADSET:
                                deviceName.setText(context.getString(R.string.audio_type_headset));
                                deviceImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wired_headset_popup));
                                break;
                            case SPEAKER:
                                deviceName.setText(context.getString(R.string.audio_type_speaker));
                                deviceImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_speaker_popup));
                                break;
                            case BTSCO:
                                deviceName.setText(bluetoothName);
                                deviceImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bluetooth_popup));
                                break;
                            default:
                                deviceName.setText(context.getString(R.string.audio_type_ear_piece));
                                deviceImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_handset_popup));
                        }

                        // The tag is set before setChecked, so the change listener that setChecked
                        // fires reads this row's device and not one left from an earlier bind.
                        radioButton.setTag(audioSource);
                        radioButton.setChecked(selectedDevice == audioSource);
                        itemView.setTag(audioSource);
                    }
                };
            }
        };

        deviceList.setLayoutManager(new LinearLayoutManager(context));
        deviceList.setAdapter(recyclerAdapter);
        deviceList.setFocusable(true);
        // Paired with removeListener in onDismiss; without it the manager would keep calling into
        // a dismissed popup.
        AudioDeviceManager.getInstance(this.context).addListener(this);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                AudioDeviceManager.getInstance(context).removeListener(AudioChooserPopup.this);
            }
        });

        // Falls back to the generic Bluetooth string when no device name is available.
        bluetoothName = MediaCallManager.getInstance(this.context).getBluetoothDeviceName();
        if (bluetoothName == null) {
            bluetoothName = this.context.getString(R.string.audio_type_bluetooth);
        }
        setContentView(layout);
        // A background plus outside touch and focus let a touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.transparent)));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void onDeviceStateChange(ArrayList<AudioDevice> availableDevices) {
        // The new list replaces the old one before refresh, because compute reads this field.
        devices = availableDevices;
        deviceAdapter.computed.refresh();
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActiveDeviceChanged(AudioDevice selectedDevice) {
        // Re-binding moves the radio check to the route the manager reports, whether it was chosen
        // here or elsewhere.
        this.selectedDevice = selectedDevice;
        deviceAdapter.computed.refresh();
        recyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Adapts the available audio devices, dropping the default device when a headset is present
     */
    private final class AudioDeviceAdapter extends DerivedList<AudioDevice> {

        @Override
        protected List<AudioDevice> compute() throws ObservableException {

            // Example: [DEFAULT, SPEAKER, HEADSET] becomes [SPEAKER, HEADSET]. The removal edits
            // the shared devices list itself, and that same list is returned.
            if (devices != null && devices.contains(AudioDevice.HEADSET) && devices.contains(AudioDevice.DEFAULT)) {
                devices.remove(AudioDevice.DEFAULT);
            }
            return devices;
        }
    }
}
