// Stand-in for the maker's more-apps library (moreapps.clearskyapps.com.moreapps): the screen listing the promoted
// apps, built in code; the catalogue is empty here, so it says there are none.
package moreapps.clearskyapps.com.moreapps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MoreAppsFragment extends Fragment {

    public MoreAppsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());

        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, MoreAppsManager.sharedInstance().getCatalogue()));

        TextView empty = new TextView(getContext());
        empty.setText("No apps to show right now.");
        empty.setGravity(Gravity.CENTER);
        empty.setTextColor(Color.WHITE);

        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        return root;
    }
}
