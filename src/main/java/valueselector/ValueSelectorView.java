/*
 * Abstract LinearLayout base holding range, step, colour and size fields and a value listener.
 * setValue stores nothing: with a listener set, it casts it to SettingsListener, logs the position
 * under that activity's tag and writes a mode message into the activity's modeText.
 */
package valueselector;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cardio.ui.SettingsListener;

public abstract class ValueSelectorView extends LinearLayout {
    public ValueChangedListener valueListener;

    public Context context;

    public int maxValue;

    public int minValue;

    public int step;

    public int textColor;

    public int selectedColor;

    public int itemWidth;
    public int padding;
    public int itemHeight;

    public void setOnValueChangedListener(ValueChangedListener listener) {
        this.valueListener = listener;
    }

    /**
     * Position 0 means ECG mode and every other position, negative ones included, means TEST mode;
     * without a listener the call does nothing, and any other listener type fails the cast.
     */
    public void setValue(int position) {
        if (valueListener != null) {
            SettingsListener settingsListener = (SettingsListener) valueListener;
            Log.d(settingsListener.activity.tag, "Position: " + position);
            TextView modeView;
            String modeMessage;
            if (position == 0) {
                modeView = settingsListener.activity.modeText;
                modeMessage = "You selected ECG Mode";
            } else {
                modeView = settingsListener.activity.modeText;
                modeMessage = "You selected TEST Mode";
            }
            modeView.setText(modeMessage);
        }
    }

    public interface ValueChangedListener {

    }

    public ValueSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
