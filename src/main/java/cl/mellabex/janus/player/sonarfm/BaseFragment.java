/*
 * Base fragment that places a banner ad into a container from the fragment's own layout.
 * onViewCreated must run before updateAds, because updateAds adds the new ad view to
 * mBannerContainer. Any exception during ad setup is caught and ignored, so the fragment carries
 * on without a banner. callManualImpression does nothing until updateAds has created an ad view.
 */
package cl.mellabex.janus.player.sonarfm;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class BaseFragment extends Fragment {

    protected PublisherAdView mPublisherAdView;
    protected LinearLayout mBannerContainer;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subclass layout must contain a view with id banner_view.
        mBannerContainer = view.findViewById(R.id.banner_view);
    }

    public void callManualImpression() {
        if (mPublisherAdView != null) {
            mPublisherAdView.recordManualImpression();
        }
    }

    public void updateAds() {

        try {

            mPublisherAdView = new PublisherAdView(getContext());
            mPublisherAdView.setAdSizes(AdSize.BANNER);
            mPublisherAdView.setAdUnitId(Utils.APP_CONFIG.ADS_UNIT_ID);
            // With manual impressions on, an impression is counted only when callManualImpression
            // calls recordManualImpression.
            mPublisherAdView.setManualImpressionsEnabled(true);
            mBannerContainer.addView(mPublisherAdView);

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .build();
            mPublisherAdView.loadAd(adRequest);

        } catch (Exception exception) {

        }
    }
}
