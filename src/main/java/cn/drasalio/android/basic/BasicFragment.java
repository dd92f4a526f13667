/*
 * Empty Fragment base class that the app's fragments can extend.
 */
package cn.drasalio.android.basic;

import androidx.fragment.app.Fragment;

public class BasicFragment extends Fragment {
}
