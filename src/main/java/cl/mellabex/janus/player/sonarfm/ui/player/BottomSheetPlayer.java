/*
 * Bottom-sheet player view that mirrors a playback service and passes user actions to a host
 * callback. Once registerReceiver runs, local broadcasts whose action is the PlayerService simple
 * name reach handleBroadcast. It switches between live and on-demand mode and updates the progress
 * bars, timers, play/pause icons and buffering spinners. showLive, showEpisodes and showDownload
 * fill one shared carousel adapter and the title, detail and blurred background views. The skip
 * buttons and carousel taps either step between on-demand episodes or fetch the recorded episode
 * of an earlier schedule slot. setBehavior must run before expand, collapse or a peek tap, and
 * updateAds before the sheet first expands.
 */
package cl.mellabex.janus.player.sonarfm.ui.player;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.mellabex.janus.player.sonarfm.R;
import cl.mellabex.janus.player.sonarfm.data.ScheduleDataManager;
import cl.mellabex.janus.player.sonarfm.data.ShowDataManager;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Episode;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Schedule;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Season;
import cl.mellabex.janus.player.sonarfm.model.media_stream.Show;
import cl.mellabex.janus.player.sonarfm.model.sonar.Download;
import cl.mellabex.janus.player.sonarfm.service.PlayerService;
import cl.mellabex.janus.player.sonarfm.ui.player.adapter.LiveCarouselAdapter;
import cl.mellabex.janus.player.sonarfm.ui.player.adapter.PlayerProgramsAdapter;
import cl.mellabex.janus.player.sonarfm.util.Utils;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import ru.egslava.blurredview.BlurredImageView;

public class BottomSheetPlayer extends LinearLayout
        implements View.OnClickListener {

    private static final String TAG = BottomSheetPlayer.class.getSimpleName();

    private RelativeLayout bottomSheetPeek;
    private RecyclerView programsList;
    private PlayerProgramsAdapter programsAdapter;
    private LinearLayout peekTitleContainer;
    private TextView peekTitleLabel;
    private TextView peekDetailLabel;
    private TextView playerTitleLabel;
    private TextView playerDetailLabel;
    private MaterialButton peekActionButton;
    private MaterialButton shareButton;
    private ProgressBar peekProgressBar;
    private View peekActionContainer;
    DiscreteScrollView carouselList;
    private MaterialButton playPauseButton;
    private ImageView forwardButton;
    private ImageView backwardButton;
    private ImageView skipNextButton;
    private ImageView skipBackButton;
    private BlurredImageView playerBackground;
    private BottomSheetBehavior bottomSheetBehavior;
    private ImageView peekButton;
    private ImageView peekLogo;
    /**
     * Set when onSlide has reported a drag direction to the listener and cleared on every sheet
     * state change, so each drag reports at most one direction, apart from full expansions.
     */
    private boolean isWorking = false;
    private OnBehaviorChangeListener onBehaviorChangeListener;
    /**
     * Offset from the previous onSlide call; comparing the new offset with it gives the drag
     * direction.
     */
    private float actualSlideOffset = 0;
    private SeekBar progressSeekBar;
    private TextView timerActual;
    private TextView timerDuration;
    private RelativeLayout timerLayout;
    /**
     * Rewritten by every broadcast from the service; an intent without the extra switches the view
     * back to live mode.
     */
    private boolean IS_LIVE = true;
    private boolean IS_PLAYING;
    private boolean IS_BUFFERING;
    /**
     * True while the user drags the seek bar, so PROGRESS broadcasts do not move the bar under the
     * finger.
     */
    private boolean IS_SEEKING = false;
    /**
     * Seconds that live playback trails the live edge, taken from broadcasts and subtracted from
     * the live progress before it is shown.
     */
    private int secondsBefore = 0;
    private ProgressBar playerBuffProgress;
    private ProgressBar peekBuffProgress;
    /**
     * Carousel position last settled by scrolling or set by showLive; a settled scroll to this
     * same position is ignored.
     */
    private int selectedItem;
    /**
     * Secondary progress (the live edge) captured when a drag starts and sent as the second
     * argument of onSeekTo in live mode.
     */
    private int actualSeekPosition;
    /**
     * Schedule last shown by showLive; live progress is computed from its start time and time zone
     * offset.
     */
    private Schedule mSchedule;
    /**
     * Episode last shown by showEpisodes; the next and previous buttons step from it in on-demand
     * mode.
     */
    private Episode mEpisode;
    /**
     * True while a recorded episode of an earlier schedule slot plays; the skip buttons, titles
     * and share then behave as in live mode.
     */
    boolean playingLiveEpisode = false;

    /**
     * Null until configCarousel runs; live schedules, season episodes and downloads all go through
     * this one adapter.
     */
    LiveCarouselAdapter carouselAdapter;

    BottomSheetPlayerCallback playerCallback;
    protected LinearLayout mBannerContainer;
    protected PublisherAdView mPublisherAdView;

    /**
     * Actions the host carries out for this view. onSkipNext also starts episodes requested by the
     * service or tapped in the carousel. onSeekTo receives seconds plus the captured live edge in
     * live mode, or milliseconds plus 0 on demand.
     */
    public interface BottomSheetPlayerCallback {
        void onSkipNext(Episode episode);

        void onSkipBack(Episode episode);

        void onSeekForward();

        void onSeekBackward();

        void onPlayPauseToggle();

        void onSeekTo(int position, int secondaryPosition);

        void actualScheduleRequested(boolean pressed);

        void onLiveButtonPressed(boolean pressed);

        void playPreviousLiveEpisode(Episode episode);
    }

    /**
     * The layout must be inflated before initViews, because every findViewById there looks up
     * children of the inflated layout.
     */
    public BottomSheetPlayer(Context context, AttributeSet attr)
    {
        super(context, attr);
        inflate(getContext(), R.layout.bottom_sheet_player, this);
        initViews();

        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        mBannerContainer = findViewById(R.id.banner_view);
    }

    /**
     * Called from onSlide when a drag starts upward or downward and each time the sheet reaches
     * full expansion.
     */
    public interface OnBehaviorChangeListener {
        void onPlayerExpanded();
        void onPlayerCollapsed();
    }

    /**
     * A single intent may carry several extras, and each present extra is handled in turn. A
     * PROGRESS extra that arrives during a drag ends the method early, so any IS_PLAYING or
     * IS_BUFFERING extras in that same intent go unhandled.
     */
    private void handleBroadcast(Intent intent) {

        IS_LIVE = intent.getBooleanExtra("IS_LIVE", true);

        if (intent.hasExtra("UPDATE_PLAYER")) {
            Log.i(TAG, "onReceive: UPDATE_PLAYER");
            if (IS_LIVE)
                showLive(ScheduleDataManager.getActualLiveShow());
        }

        if (intent.hasExtra("UPDATE_LIVE_LIST")) {
            Log.i(TAG, "onReceive: UPDATE_LIVE_LIST");
            if (IS_LIVE) {
                configCarousel();
                showLive(ScheduleDataManager.getActualLiveShow());
            }
        }

        if (intent.hasExtra("REQUEST_MEDIA_DATA")) {

            if (IS_LIVE) {
                // Live mode asks the host for the current schedule; on demand, the episode id in
                // the intent is looked up and restarted.
                playerCallback.actualScheduleRequested(false);
            } else {
                String episodeId = intent.getExtras().getString("EPISODE_ID");

                if (episodeId != null) {
                    // A default Realm instance is opened just for this lookup and closed after the
                    // episode is passed to the host.
                    Realm realm = Realm.getDefaultInstance();
                    Episode episode = realm.where(Episode.class).equalTo("id", episodeId).findFirst();
                    if (episode != null)
                        playerCallback.onSkipNext(episode);
                    realm.close();
                }
            }
        }

        // On demand, the duration is in milliseconds and becomes the maximum of both bars, so
        // their progress is in milliseconds too. In live mode only the delay is read, because
        // showLive sets the maximum in seconds.
        if (intent.hasExtra("DURATION")) {
            long duration = intent.getExtras().getLong("DURATION");
            if (!IS_LIVE) {
                timerDuration.setText(Utils.StringUtils.millisecondsToTime(duration));
                peekProgressBar.setMax((int) duration);
                progressSeekBar.setMax((int) duration);
            } else {
                secondsBefore = intent.getExtras().getInt("SECONDS_BEFORE", 0);
            }

        }

        if (intent.hasExtra("PROGRESS")) {
            long progress = intent.getExtras().getLong("PROGRESS");

            // A drag in progress owns the seek bar; onStopTrackingTouch clears the flag, and later
            // broadcasts then update it again.
            if (IS_SEEKING)
                return;

            if (!IS_LIVE) {
                progressSeekBar.setProgress((int) progress);
                peekProgressBar.setProgress((int) progress);
                progressSeekBar.setSecondaryProgress((int) progress);
                peekProgressBar.setSecondaryProgress((int) progress);
                timerActual.setText(Utils.StringUtils.millisecondsToTime(progress));
            } else {
                // Secondary progress marks the live edge and primary progress marks where playback
                // is. If getLiveProgress returns 1200 and SECONDS_BEFORE is 30, the primary bars
                // show 1170, the secondary bars 1200, and the timer shows 1,170,000 ms.
                if (mSchedule != null) {

                    secondsBefore = intent.getExtras().getInt("SECONDS_BEFORE", 0);
                    int liveProgress = Utils.PlayerUtils.getLiveProgress(
                            mSchedule.getStartTimeSecond(),
                            mSchedule.getTimeZoneOffset());

                    peekProgressBar.setProgress(liveProgress - secondsBefore);
                    progressSeekBar.setProgress(liveProgress - secondsBefore);

                    peekProgressBar.setSecondaryProgress(liveProgress);
                    progressSeekBar.setSecondaryProgress(liveProgress);

                    timerActual.setText(Utils.StringUtils.millisecondsToTime((liveProgress - secondsBefore) * 1000));
                    Log.i(TAG, "handleBroadcast: LIVE" + liveProgress);
                    Log.i(TAG, "handleBroadcast: SEEKED" + (liveProgress - secondsBefore));
                }

            }
        }


        //isPlaying
        if (intent.hasExtra("IS_PLAYING")) {
            IS_PLAYING = intent.getExtras().getBoolean("IS_PLAYING");
            // Expanded and peek controls use different drawables but both follow IS_PLAYING.
            playPauseButton.setIcon(ContextCompat.getDrawable(getContext(), IS_PLAYING ? R.drawable.ic_pause_min : R.drawable.ic_play_circle_outline));
            peekActionButton.setIcon(ContextCompat.getDrawable(getContext(), IS_PLAYING ? R.drawable.ic_pause_circle_filled : R.drawable.ic_play_circle_filled));

            // A paused player cannot be buffering, so both spinners are hidden even without an
            // IS_BUFFERING extra.
            if (!IS_PLAYING) {
                playerBuffProgress.setVisibility(GONE);
                peekBuffProgress.setVisibility(GONE);
            }
        }

        //isBuffering
        if (intent.hasExtra("IS_BUFFERING")) {
            IS_BUFFERING = intent.getExtras().getBoolean("IS_BUFFERING");
            playerBuffProgress.setVisibility(IS_BUFFERING ? VISIBLE : GONE);
            peekBuffProgress.setVisibility(IS_BUFFERING ? VISIBLE : GONE);
            // Once playback has really started, the seek bar and timer are shown. In live mode, or
            // while an earlier slot's episode plays, the adapter's episodes and image are also
            // cleared so it lists the schedule again.
            if (!IS_BUFFERING && IS_PLAYING) {
                if (!IS_LIVE && !playingLiveEpisode) {
                    progressSeekBar.setVisibility(VISIBLE);
                    timerLayout.setVisibility(VISIBLE);
                } else {
                    progressSeekBar.setVisibility(VISIBLE);
                    timerLayout.setVisibility(VISIBLE);
                    carouselAdapter.setEpisodes(null);
                    carouselAdapter.setImage(null);
                    carouselAdapter.notifyDataSetChanged();

                }
            }
        }
    }

    //region LocalBroadcast



    private LocalBroadcastManager localBroadcastManager;

    //endregion
    private BroadcastReceiver playerServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is dropped here, so handleBroadcast can assume it has one.
            if (intent == null) {
                return;
            }
            handleBroadcast(intent);
        }
    };

    public void setPlayerCallback(BottomSheetPlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void setOnBehaviorChangeListener(OnBehaviorChangeListener onBehaviorChangeListener) {
        this.onBehaviorChangeListener = onBehaviorChangeListener;
    }

    /**
     * Rebuilds the carousel adapter with today's schedule, using the device calendar's day of
     * week. The scroll listener is added on the first call only; it reads the current adapter.
     */
    public void configCarousel() {
        // Taken before the adapter is replaced, because afterwards the field is never null.
        boolean firstCall = carouselAdapter == null;
        carouselAdapter = new LiveCarouselAdapter();

        carouselList.setAdapter(carouselAdapter);
        carouselList.setOffscreenItems(1);
        carouselList.setOverScrollEnabled(true);
        carouselList.setItemTransformer(new ScaleTransformer());

        // Calendar.DAY_OF_WEEK on the device clock picks which day's schedule list fills the
        // carousel.
        final int dayofTheWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        String dayOfWeek = Utils.getDayOfWeekString(dayofTheWeek);

        carouselAdapter.setData(ScheduleDataManager.getScheduleList(dayOfWeek));

        if (firstCall) carouselList.addScrollListener((scrollPosition, currentPosition, newPosition, currentHolder, newCurrentHolder) -> {

            // Only a fully settled scroll (absolute position exactly 1) onto a new item updates
            // the titles; partial scrolls and settling back on selectedItem change nothing.
            if (Math.abs(scrollPosition) == 1.0f && newPosition != selectedItem) {
                selectedItem = newPosition;
                updatePlayerTitles(selectedItem);
            }
        });
    }

    /**
     * Each call replaces the programs adapter with an empty one in a vertical, non-reversed list.
     */
    public void configProgramList() {
        programsAdapter = new PlayerProgramsAdapter();
        LinearLayoutManager programsManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);

        programsList.setAdapter(programsAdapter);
        programsList.setLayoutManager(programsManager);
    }

    /**
     * The callback set here drives the peek/share button swap, ad impressions, direction notices
     * and the fade transform, so the sheet does none of these before this call.
     */
    public void setBehavior(BottomSheetBehavior<BottomSheetPlayer> behavior) {
        this.bottomSheetBehavior = behavior;
        this.bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // A settled state ends the current drag, so the next drag can report its direction
                // again.
                isWorking = false;
                // The play/pause button in the peek works only when fully collapsed and the share
                // button only when fully expanded; during dragging or settling both are disabled.
                peekActionButton.setEnabled(newState == BottomSheetBehavior.STATE_COLLAPSED);
                shareButton.setEnabled(newState == BottomSheetBehavior.STATE_EXPANDED);

                shareButton.setVisibility(newState == BottomSheetBehavior.STATE_EXPANDED ? VISIBLE : GONE);
                peekActionButton.setVisibility(newState == BottomSheetBehavior.STATE_EXPANDED ? GONE : VISIBLE);

                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    // Each full expansion records one manual impression on the ad view that
                    // updateAds creates.
                    mPublisherAdView.recordManualImpression();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                // A full expansion always notifies, even during an ongoing drag.
                if (slideOffset == 1.0f) {
                    if (onBehaviorChangeListener != null) onBehaviorChangeListener.onPlayerExpanded();
                    actualSlideOffset = slideOffset;
                    transformView(slideOffset);
                    return;
                }

                // For example, moving from 0.30 to 0.35 counts as up, and from 0.35 to 0.30 as
                // down.
                boolean isUp = slideOffset > actualSlideOffset;
                actualSlideOffset = slideOffset;

                // Only the first movement after a state change notifies the listener; isWorking
                // then blocks the rest of the drag.
                if (!isWorking && onBehaviorChangeListener != null) {

                    if (isUp) {
                        isWorking = true;
                        onBehaviorChangeListener.onPlayerExpanded();
                    }

                    if (!isUp) {
                        isWorking = true;
                        onBehaviorChangeListener.onPlayerCollapsed();
                    }
                }
                transformView(slideOffset);
            }
        });
    }

    /**
     * On demand, only the detail line changes, to the selected episode's recording date. In live
     * mode the selected schedule fills the title, days, hours, description and background.
     */
    private void updatePlayerTitles(int position) {

        Log.i(TAG, "updatePlayerTitles");


        if (!IS_LIVE && !playingLiveEpisode) {
            Episode episode = carouselAdapter.getEpisodeAtPosition(position);
            String releaseDate = Utils.StringUtils.formatDate(episode.getContent().get(0).getValue().getDateRecorded(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            playerDetailLabel.setText(releaseDate);
        } else {

            Schedule show = carouselAdapter.getItemAtPosition(position);

            playerTitleLabel.setText(show.getName());

            //Transform days
            String rawDays = show.getDays();
            String transformDays;

            // Only the first and last days are named. "a,b" becomes day(a) + " y " + day(b), and
            // "a,b,c,d" becomes day(a) + " a " + day(d).
            String[] daysArray = rawDays.split(",");
            int daysLength = daysArray.length;
            if (daysLength == 1) {
                transformDays = Utils.getDayString(daysArray[0]);
            } else if (daysLength == 2) {
                transformDays = Utils.getDayString(daysArray[0]) + " y " + Utils.getDayString(daysArray[1]);
            } else
                transformDays = Utils.getDayString(daysArray[0]) + " a " + Utils.getDayString(daysArray[daysLength - 1]);

            //Transform start and end hour
            String startTime = Utils.StringUtils.millisecondsToTimeWithoutSeconds(show.getStartTimeSecond() * 1000);
            String endTime = Utils.StringUtils.millisecondsToTimeWithoutSeconds(show.getEndTimeSeconds() * 1000);
            String fullString = String.format(Locale.getDefault(), "%s de %s - %s\n%s", transformDays, startTime, endTime, show.getDescription() != null ? show.getDescription() : "");
            playerDetailLabel.setText(fullString);

            //Background
            String background = show.getImageURL() != null ? show.getImageURL() : "#";
            Utils.ImageUtils.loadBlurredImage(getContext(), background, playerBackground);
        }
    }

    /**
     * Only a collapsed sheet expands; calls in any other state, dragging included, are ignored.
     */
    public void expand() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Only an expanded sheet collapses; calls in any other state are ignored.
     */
    public void collapse() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    @Override
    public void onClick(View v) {
        // The ids handled here are exactly those whose views initViews registers with this
        // listener.
        switch (v.getId()) {
            case R.id.peek:
                // Any state other than collapsed, including settling, is treated as open, so a tap
                // then collapses the sheet.
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                else bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                break;

            case R.id.peek_action_button:
                if (playerCallback != null)
                    playerCallback.onPlayPauseToggle();
                break;

            case R.id.play_pause_btn:
                if (playerCallback != null)
                    playerCallback.onPlayPauseToggle();
                break;

            case R.id.forward_btn:
                this.playerCallback.onSeekForward();
                break;

            case R.id.backwards_btn:
                this.playerCallback.onSeekBackward();
                break;

            case R.id.next_btn:
                if (!IS_LIVE && !playingLiveEpisode) {
                    // On demand, the next episode is found relative to mEpisode; a null result (no
                    // next episode) does nothing.
                    Episode nextEpisode = carouselAdapter.getNextEpisode(mEpisode);

                    if (nextEpisode != null) {
                        // An episode whose first content has empty metadata is refused with a
                        // toast instead of being sent to the host.
                        if (nextEpisode.getContent().get(0).getValue().getMeta().isEmpty()) {
                            Toast.makeText(getContext(), "No se puede reproducir", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        playerCallback.onSkipNext(nextEpisode);
                        playingLiveEpisode = false;
                    }
                } else {

                    // In live mode the step compares the selected carousel slot with the slot of
                    // the live show. With the live show at index 5, selecting 3 fetches slot 4,
                    // selecting 4 returns to live, and selecting 5 jumps to the live edge. If the
                    // live show is missing from the list, indexOf gives -1 and every press takes
                    // the last branch.
                    Schedule actualSchedule = ScheduleDataManager.getActualLiveShow();

                    int actualPosition = carouselAdapter.getData().indexOf(actualSchedule);
                    int nextPosition = carouselAdapter.getSelectedItem() + 1;

                    if (nextPosition < actualPosition) {

                        Schedule selectedSchedule = carouselAdapter.getItemAtPosition(nextPosition);
                        // A schedule slot without a showId has no episodes to download, so it is
                        // skipped when the slot after it still comes before the live show. If the
                        // slot reached is still empty, nothing happens.
                        if (selectedSchedule.getShowId() == null && carouselAdapter.getSelectedItem() + 2 < actualPosition) {
                            nextPosition += 1;
                            selectedSchedule = carouselAdapter.getItemAtPosition(nextPosition);
                        }

                        if (selectedSchedule.getShowId() == null) {
                            return;
                        }
                        // The dialog cannot be dismissed by the user; only the download callback
                        // closes it.
                        ProgressDialog pd = new ProgressDialog(getContext());
                        pd.setCanceledOnTouchOutside(false);
                        pd.setCancelable(false);
                        pd.setMessage("Buscando...");
                        pd.show();

                        // Copied to an effectively final local so the anonymous listener can
                        // capture it.
                        int finalNextPosition = nextPosition;

                        // The slot's show id and its after/before bounds select the recorded
                        // episode to fetch.
                        ShowDataManager.downloadEpisodeBetweenDates(selectedSchedule.getShowId(), selectedSchedule.getAfter(), selectedSchedule.getBefore(), new ShowDataManager.EpisodeListener() {
                            @Override
                            public void onSuccess(Episode episode) {
                                // Only after playback is handed off do the flag, the selection,
                                // the scroll and the titles move to the fetched slot, so a failed
                                // fetch leaves the carousel where it was.
                                pd.dismiss();
                                playerCallback.playPreviousLiveEpisode(episode);
                                playingLiveEpisode = true;
                                carouselAdapter.setSelectedItem(finalNextPosition);
                                carouselList.scrollToPosition(finalNextPosition);
                                updatePlayerTitles(finalNextPosition);
                            }

                            @Override
                            public void onFail(String message) {
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        });

                    } else if (nextPosition == actualPosition) {
                        playerCallback.onLiveButtonPressed(false);
                    } else {
                        // The bar is moved to the live edge at once, and then the host is asked to
                        // seek with zeros, the value this branch uses to return to the live edge.
                        progressSeekBar.setProgress(progressSeekBar.getSecondaryProgress());
                        playerCallback.onSeekTo(0, 0);
                    }
                }
                break;

            case R.id.previous_btn:
                // On demand, previous steps back from mEpisode under the same metadata rule as
                // next.
                if (!IS_LIVE && !playingLiveEpisode) {
                    Episode prevEpisode = carouselAdapter.getPreviousEpisode(mEpisode);

                    if (prevEpisode != null) {
                        if (prevEpisode.getContent().get(0).getValue().getMeta().isEmpty()) {
                            Toast.makeText(getContext(), "No se puede reproducir", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        playerCallback.onSkipBack(prevEpisode);
                        playingLiveEpisode = false;
                    }
                } else {

                    // In live mode the previous button steps back from the selected slot without
                    // checking the live position. If slot 2 has no show id, selecting 3 fetches
                    // slot 1; if slot 0 is selected, a toast says there is nothing earlier.
                    if (carouselAdapter.getSelectedItem() > 0) {

                        int previousPosition = carouselAdapter.getSelectedItem() - 1;
                        Schedule selectedSchedule = carouselAdapter.getItemAtPosition(previousPosition);

                        // One empty slot is skipped backward when an earlier index exists; a
                        // second empty slot ends the action silently.
                        if (selectedSchedule.getShowId() == null && previousPosition - 1 >= 0) {
                            previousPosition -= 1;
                            selectedSchedule = carouselAdapter.getItemAtPosition(previousPosition);
                        }

                        if (selectedSchedule.getShowId() == null) {
                            return;
                        }

                        ProgressDialog pd = new ProgressDialog(getContext());
                        pd.setCanceledOnTouchOutside(false);
                        pd.setCancelable(false);
                        pd.setMessage("Buscando...");
                        pd.show();

                        int finalPreviousPosition = previousPosition;

                        ShowDataManager.downloadEpisodeBetweenDates(selectedSchedule.getShowId(), selectedSchedule.getAfter(), selectedSchedule.getBefore(), new ShowDataManager.EpisodeListener() {
                            @Override
                            public void onSuccess(Episode episode) {
                                pd.dismiss();
                                playerCallback.playPreviousLiveEpisode(episode);
                                playingLiveEpisode = true;
                                carouselAdapter.setSelectedItem(finalPreviousPosition);
                                carouselList.scrollToPosition(finalPreviousPosition);
                                updatePlayerTitles(finalPreviousPosition);
                            }

                            @Override
                            public void onFail(String message) {
                                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                pd.dismiss();
                            }
                        });

                    } else
                        Toast.makeText(getContext(), "No hay programas previos", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.share_button:

                String text;

                // A live share carries the current time in milliseconds as the moment. An episode
                // share carries the selected episode's id, a download's that of its episode.
                if (IS_LIVE || playingLiveEpisode) {
                    //Live
                    text = String.format(Locale.getDefault(), Utils.APP_CONFIG.SHARE_URL, Utils.APP_CONFIG.SHARE_MOMENT + System.currentTimeMillis());

                } else if (carouselAdapter.getEpisodes() != null) {
                    //Episode
                    Episode actualEpisode = carouselAdapter.getEpisodeAtPosition(carouselAdapter.getSelectedItem());
                    text = String.format(Locale.getDefault(), Utils.APP_CONFIG.SHARE_URL, Utils.APP_CONFIG.SHARE_PODCAST + actualEpisode.getId());
                } else {
                    text = String.format(Locale.getDefault(), Utils.APP_CONFIG.SHARE_URL, Utils.APP_CONFIG.SHARE_PODCAST + carouselAdapter.getDownloads().get(0).getItemId());
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                // The text is sent through the system chooser, so the user picks the app that
                // shares it.
                getContext().startActivity(Intent.createChooser(shareIntent, "Compartir usando"));
                break;
            default:
                break;
        }
    }

    /**
     * Broadcasts from the service reach this view only between this call and unRegisterReceiver,
     * so the host must pair them.
     */
    public void registerReceiver() {
        localBroadcastManager.registerReceiver(playerServiceReceiver, new IntentFilter(PlayerService.class.getSimpleName()));
    }

    public void unRegisterReceiver() {
        localBroadcastManager.unregisterReceiver(playerServiceReceiver);
    }

    public void showLive(@Nullable Schedule schedule) {

        // A missing schedule is replaced by a placeholder for today with zero duration and start
        // hour, which is shown through one recursive call. Zero duration later clears the detail
        // and duration texts.
        if (schedule == null) {
            Schedule defSchedule = new Schedule();
            defSchedule.setName("M\u00fasica");
            defSchedule.setId("-1");
            defSchedule.setDays(Utils.getDayOfWeekString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));
            defSchedule.setDescription("");
            defSchedule.setDuration(0);
            defSchedule.setStartHour(0);
            showLive(defSchedule);
            return;
        }

        // Reset first, so values from the previous media never show against the new schedule's
        // maximum.
        resetProgress();

        mSchedule = schedule;

        // The carousel is built lazily. If building it throws, the method stops after mSchedule is
        // set but before any view changes.
        if (carouselAdapter == null) {
            try {
                configCarousel();
            } catch (Exception e) {
                return;
            }
        }
        // Clearing the episodes, image and episode delegate puts the adapter back in schedule
        // mode, so taps reach the live delegate set next.
        carouselAdapter.setEpisodes(null);
        carouselAdapter.setImage(null);
        carouselAdapter.setEpisodeDelegate(null);
        // A tapped slot without a show id is ignored. An earlier slot downloads and plays its
        // recorded episode, the live slot returns to live unless it is already selected, and a
        // later slot shows a toast.
        carouselAdapter.setLiveDelegate(selectedSchedule -> {
            int actualPosition = carouselAdapter.getData().indexOf(ScheduleDataManager.getActualLiveShow());
            int nextPosition = carouselAdapter.getData().indexOf(selectedSchedule);

            if (selectedSchedule.getShowId() == null)
                return;

            if (nextPosition < actualPosition) {

                ProgressDialog pd = new ProgressDialog(getContext());
                pd.setCanceledOnTouchOutside(false);
                pd.setCancelable(false);
                pd.setMessage("Buscando...");
                pd.show();

                ShowDataManager.downloadEpisodeBetweenDates(selectedSchedule.getShowId(), selectedSchedule.getAfter(), selectedSchedule.getBefore(), new ShowDataManager.EpisodeListener() {
                    @Override
                    public void onSuccess(Episode episode) {
                        pd.dismiss();
                        playerCallback.playPreviousLiveEpisode(episode);
                        playingLiveEpisode = true;
                        // The index is looked up again when the download finishes, in case the
                        // carousel data changed meanwhile.
                        carouselAdapter.setSelectedItem(carouselAdapter.getData().indexOf(selectedSchedule));
                        carouselList.scrollToPosition(carouselAdapter.getData().indexOf(selectedSchedule));
                    }

                    @Override
                    public void onFail(String message) {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                        pd.dismiss();
                    }
                });

            } else if (nextPosition == actualPosition) {
                if (nextPosition != carouselAdapter.getSelectedItem())
                    playerCallback.onLiveButtonPressed(false);
            } else
                Toast.makeText(getContext(), "No disponible", Toast.LENGTH_SHORT).show();
        });

        // A schedule not in today's list, such as the placeholder, gives -1, which is also stored
        // as selectedItem below.
        int streamIndexOf = carouselAdapter.getData().indexOf(schedule);

        Log.i(TAG, "showLive: index "+streamIndexOf);

        carouselList.scrollToPosition(streamIndexOf);

        playerTitleLabel.setText(schedule.getName());
        peekTitleLabel.setText(schedule.getName());

        String rawDays = schedule.getDays();
        String transformDays;

        String[] daysArray = rawDays.split(",");
        int daysLength = daysArray.length;
        if (daysLength == 1) {
            transformDays = Utils.getDayString(daysArray[0]);
        } else if (daysLength == 2) {
            transformDays = Utils.getDayString(daysArray[0]) + " y " + Utils.getDayString(daysArray[1]);
        } else
            transformDays = Utils.getDayString(daysArray[0]) + " a " + Utils.getDayString(daysArray[daysLength - 1]);
        String fullString;

        // Zero duration, as in the placeholder, leaves the detail empty instead of printing a time
        // range.
        if (mSchedule.getDuration() > 0) {
            String startTime = Utils.StringUtils.millisecondsToTimeWithoutSeconds(mSchedule.getStartTimeSecond() * 1000);
            String endTime = Utils.StringUtils.millisecondsToTimeWithoutSeconds(mSchedule.getEndTimeSeconds() * 1000);
            fullString = String.format(Locale.getDefault(), "%s de %s - %s\n%s", transformDays, startTime, endTime, mSchedule.getDescription() != null ? mSchedule.getDescription() : "");
        } else {
            fullString = "";
        }


        playerDetailLabel.setText(fullString);
        peekDetailLabel.setText(fullString);

        String background = mSchedule.getImageURL() != null ? mSchedule.getImageURL() : "#";
        Utils.ImageUtils.loadBlurredImage(getContext(), background, playerBackground);

        // Keeping selectedItem equal to the live slot stops the scroll listener from redrawing
        // titles when the carousel settles there.
        selectedItem = streamIndexOf;
        carouselAdapter.setSelectedItem(selectedItem);

        // The timer uses secondsBefore from the latest broadcast, since showLive itself receives
        // no delay.
        int liveProgress = Utils.PlayerUtils.getLiveProgress(mSchedule.getStartTimeSecond(), mSchedule.getTimeZoneOffset());

        timerActual.setText(Utils.StringUtils.millisecondsToTime((liveProgress - secondsBefore) * 1000));

        if (mSchedule.getDuration() == 0)
            timerDuration.setText("");
        else
            timerDuration.setText(Utils.StringUtils.millisecondsToTime(mSchedule.getDuration() * 1000));

        // In live mode both bars count seconds of the schedule. A 3600 s show with live progress
        // 1800 fills the secondary bar halfway.
        peekProgressBar.setMax(mSchedule.getDuration());
        progressSeekBar.setMax(mSchedule.getDuration());

        peekProgressBar.setSecondaryProgress(liveProgress);
        progressSeekBar.setSecondaryProgress(liveProgress);
    }

    /**
     * Shows an episode and loads the carousel with the season's episodes for the month of the
     * episode's first emission. Showing a show's episodes leaves live mode.
     */
    public void showEpisodes(@NonNull Show show,@NonNull Season season,@NonNull Episode episode) {

        resetProgress();

        mEpisode = episode;
        playingLiveEpisode = false;

        if (carouselAdapter == null) {
            try {
                configCarousel();
            } catch (Exception e) {
                return;
            }
        }

        // Tapped episodes start through onSkipNext unless their first content has empty metadata.
        carouselAdapter.setEpisodeDelegate(selectedEpisode -> {

            if (selectedEpisode.getContent().get(0).getValue().getMeta().isEmpty()) {
                Toast.makeText(getContext(), "No se puede reproducir", Toast.LENGTH_SHORT).show();
            } else {
                playerCallback.onSkipNext(selectedEpisode);
                playingLiveEpisode = false;
            }
        });

        String title = episode.getTitle();
        String detail = Utils.StringUtils.formatDate(episode.getContent().get(0).getValue().getDateRecorded(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The show's last image is used for both the carousel and the background, with "#" when
        // the show has none.
        String image = show.getImages().isEmpty() ? "#" : show.getImages().last().getPath();

        // The carousel holds only the season's episodes from the month of this episode's first
        // emission, so next and previous stay within that month.
        carouselAdapter.setEpisodes(ShowDataManager.getMonthlyEpisodes(season.getId(), Utils.StringUtils.getMonth(episode.getFirstEmision())));
        carouselAdapter.setImage(image);
        carouselAdapter.notifyDataSetChanged();

        // Looked up after the list is replaced; an episode missing from the monthly list gives -1.
        int position = carouselAdapter.indexOf(episode);
        carouselList.scrollToPosition(position);
        carouselAdapter.setSelectedItem(position);

        playerTitleLabel.setText(title);
        peekTitleLabel.setText(title);
        playerDetailLabel.setText(detail);
        peekDetailLabel.setText(detail);

        Utils.ImageUtils.loadBlurredImage(getContext(), image, playerBackground);
    }

    /**
     * Runs from the constructor right after inflation; resetProgress below needs both progress
     * bars already looked up.
     */
    private void initViews() {
        peekButton = findViewById(R.id.peek_button);
        shareButton = findViewById(R.id.share_button);
        bottomSheetPeek = findViewById(R.id.peek);
        peekTitleContainer = findViewById(R.id.peek_title_container);
        peekActionButton = findViewById(R.id.peek_action_button);
        peekProgressBar = findViewById(R.id.peek_progress);
        progressSeekBar = findViewById(R.id.player_seekbar);
        carouselList = findViewById(R.id.carousel_list);
        programsList = findViewById(R.id.programs_list);
        peekLogo = findViewById(R.id.peek_logo);
        peekDetailLabel = findViewById(R.id.peek_detail);
        peekTitleLabel = findViewById(R.id.peek_title);
        playerDetailLabel = findViewById(R.id.player_detail);
        playerTitleLabel = findViewById(R.id.player_title);
        playerBackground = findViewById(R.id.player_background);
        timerLayout = findViewById(R.id.timer_container);
        timerActual = findViewById(R.id.timer_actual);
        timerDuration = findViewById(R.id.timer_duration);
        playPauseButton = findViewById(R.id.play_pause_btn);
        forwardButton = findViewById(R.id.forward_btn);
        backwardButton = findViewById(R.id.backwards_btn);
        playerBuffProgress = findViewById(R.id.player_buffering_progress);
        peekBuffProgress = findViewById(R.id.peek_buffering_progress);
        peekActionContainer = findViewById(R.id.peek_action_container);
        skipNextButton = findViewById(R.id.next_btn);
        skipBackButton = findViewById(R.id.previous_btn);

        resetProgress();

        // A selected TextView is what lets marquee ellipsizing scroll, if the layout uses it.
        peekTitleLabel.setSelected(true);
        peekDetailLabel.setSelected(true);
        bottomSheetPeek.setOnClickListener(this);
        peekActionButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        backwardButton.setOnClickListener(this);
        skipNextButton.setOnClickListener(this);
        skipBackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // During a drag the timer follows the finger. Live progress is in seconds and is scaled by
        // 1000 (90 becomes 90,000 ms); on-demand progress is already in milliseconds.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (IS_SEEKING) {
                    timerActual.setText(Utils.StringUtils.millisecondsToTime(seekBar.getProgress() * (IS_LIVE ? 1000 : 1)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                IS_SEEKING = true;
                // The live edge is captured at touch start so later PROGRESS broadcasts cannot
                // change the reference sent with the seek.
                actualSeekPosition = seekBar.getSecondaryProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                timerActual.setText(Utils.StringUtils.millisecondsToTime(seekBar.getProgress() * (IS_LIVE ? 1000 : 1)));
                // The flag is cleared only after the seek is sent, so broadcasts resume only once
                // the host has the new position.
                playerCallback.onSeekTo(seekBar.getProgress(), IS_LIVE ? actualSeekPosition : 0);
                IS_SEEKING = false;
            }
        });
    }

    /**
     * Both bars get a placeholder range of 0..100 until a real duration arrives; secondary
     * progress is not reset.
     */
    private void resetProgress() {
        progressSeekBar.setMax(100);
        progressSeekBar.setProgress(0);
        peekProgressBar.setMax(100);
        peekProgressBar.setProgress(0);
    }

    /**
     * Peek elements fade out over the first quarter of the slide (offset 0 gives alpha 1, 0.1
     * gives 0.6, 0.25 gives 0). The background, logo and share button fade in linearly, and the
     * peek button turns to 180 degrees at full expansion.
     */
    private void transformView(float offset) {
        float reverseOffset = 1.0f - offset * 4.0f;
        peekTitleContainer.setAlpha(reverseOffset);
        peekProgressBar.setAlpha(reverseOffset);
        peekActionContainer.setAlpha(reverseOffset);
        playerBackground.setAlpha(offset);
        peekLogo.setAlpha(offset);
        shareButton.setAlpha(offset);
        peekButton.setRotation(180.0f * offset);
    }

    public boolean isLive() {
        return IS_LIVE;
    }

    /**
     * Returns the selected episode's id while episodes are loaded; in live or download mode the
     * adapter has no episodes and null is returned.
     */
    public String getMediaId() {
        if (carouselAdapter.getEpisodes() != null) {
            return carouselAdapter.getEpisodeAtPosition(carouselAdapter.getSelectedItem()).getId();
        } else return null;
    }

    public boolean isPlaying() {
        return IS_PLAYING;
    }

    /**
     * Each call builds a new banner and adds it to the container. Manual impressions are enabled,
     * so impressions are recorded only when the sheet expands.
     */
    public void updateAds() {
        mPublisherAdView = new PublisherAdView(getContext());
        mPublisherAdView.setAdSizes(AdSize.BANNER);
        mPublisherAdView.setAdUnitId(Utils.APP_CONFIG.ADS_UNIT_ID);
        mPublisherAdView.setManualImpressionsEnabled(true);
        mBannerContainer.addView(mPublisherAdView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherAdView.loadAd(adRequest);
    }

    /**
     * Does nothing until the carousel exists. Otherwise the single download fills position 0, and
     * its image serves as both the carousel image and the background.
     */
    public void showDownload(@NonNull Download download) {

        if (carouselAdapter == null)
            return;

        resetProgress();

        carouselAdapter.setDownload(Collections.singletonList(download));
        carouselAdapter.notifyDataSetChanged();

        carouselList.scrollToPosition(0);
        carouselAdapter.setSelectedItem(0);

        carouselAdapter.setImage(download.getImage());

        playerTitleLabel.setText(download.getTitle());
        peekTitleLabel.setText(download.getTitle());
        playerDetailLabel.setText(download.getDescription());
        peekDetailLabel.setText(download.getDescription());

        Utils.ImageUtils.loadBlurredImage(getContext(), download.getImage(), playerBackground);
    }
}
