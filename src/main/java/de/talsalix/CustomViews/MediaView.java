/*
 * Frame layout that inflates the mediaview layout and toggles recording on its camera view with
 * one button. The button icon switches between record and stop only when startRecording or
 * stopRecording reports success. In edit mode nothing is inflated, and context stays null.
 */
package de.talsalix.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.LayoutRes;

public class MediaView extends FrameLayout implements View.OnClickListener {
	private Context context;
	
	private CameraView cameraView;
	private ImageButton recordButton;
	
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            this.context = context;
            setupView(context, attrs);
        }
    }

    private void setupView(Context context, AttributeSet attrs) {
    	
    	LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Inflated without a parent, then added below as the only child of this frame.
    	View view = mInflater.inflate(LayoutRes.mediaview, null);
    	
    	cameraView = (CameraView) view.findViewById(IdRes.cvMediaView);
        recordButton = (ImageButton) view.findViewById(IdRes.ibMediaViewRecord);
        recordButton.setOnClickListener(this);
    	this.addView(view);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.ibMediaViewRecord) {
			// findViewById returns null if the inflated layout has no view with that id.
			if (cameraView != null) {
				if (cameraView.isRecording()) {
					// On failure the icon stays as it was, so it keeps matching the recording
					// state.
					if (cameraView.stopRecording()) {
						recordButton.setImageResource(DrawableRes.ic_media_record);
					}
				} else {
					if (cameraView.startRecording()) {
						recordButton.setImageResource(DrawableRes.ic_media_stop);
					}
				}
			}
		}
	}
    
}
