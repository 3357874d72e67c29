/*
 * Shows the static help layout; attachToRoot is false because the fragment manager adds the
 * returned view to the container itself.
 */
package com.pelrovan.easyalarm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pelrovan.easyalarm2.R;

// 示例页：日程写法说明
public class HelpFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
