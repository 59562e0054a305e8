package com.action.hzzq.main.fragment;

import android.support.v4.app.Fragment;

/**
 * 所有界面碎片的基类
 */
public class BaseFragment extends Fragment {
}
