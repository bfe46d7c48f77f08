/* Stand-in for the Cast framework's MiniControllerFragment: a line showing the title of what the receiver
   plays, hidden while nothing is cast. */
package com.google.android.gms.cast.framework.media.widget;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;

public class MiniControllerFragment extends Fragment {

    private TextView titleView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titleView = new TextView(inflater.getContext());
        titleView.setId(android.R.id.title);
        titleView.setVisibility(View.GONE);
        return titleView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The line is refreshed only on resume, so status updates while resumed don't change it,
        // unlike the Cast SDK's mini controller, which follows them.
        CastSession session = CastContext.getSharedInstance(getActivity()).getSessionManager().getCurrentCastSession();
        MediaInfo info = session == null ? null : session.getRemoteMediaClient().getMediaInfo();
        if (info != null && info.getMetadata() != null) {
            titleView.setText(info.getMetadata().getString(MediaMetadata.KEY_TITLE));
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }
}
