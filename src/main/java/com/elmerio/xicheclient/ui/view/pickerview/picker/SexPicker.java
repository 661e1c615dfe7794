/*
 * Sets up an option picker with three fixed choices.
 */
package com.elmerio.xicheclient.ui.view.pickerview.picker;

import android.app.Activity;

/**
 * 性别选择器
 */

public class SexPicker extends OptionPicker {

    public SexPicker(Activity activity) {
        super(activity, new String[] {"男", "女","保密"});
    }

    public void onlyMaleAndFemale(){
        // Each call removes whatever item is currently last, so a second call would also drop 女.
        options.remove(options.size()-1);
    }

}
