/*
 * Queries the default Realm for highlights and topics and hands the live results straight to the
 * output on the calling thread.
 */
package cl.mellabex.janus.player.sonarfm.ui.discover;

import cl.mellabex.janus.player.sonarfm.model.sonar.Highlight;
import cl.mellabex.janus.player.sonarfm.model.sonar.Topic;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class MainDiscoverInteractor implements MainDiscoverContract.Interactor {

  private MainDiscoverContract.InteractorOutput mOutput;
  private Realm mRealm;

  public MainDiscoverInteractor(MainDiscoverContract.InteractorOutput output) {
    this.mOutput = output;
    this.mRealm = Realm.getDefaultInstance();
  }

  @Override
  public void getHighlights() {
    // No sort is applied, so highlights keep Realm's stored order.
    RealmResults<Highlight> highlights = mRealm.where(Highlight.class).findAll();
    mOutput.onHighlightLoaded(highlights);
  }

  @Override
  public void getTopics() {
    // Topics come back ordered by their "position" field, lowest first.
    RealmResults<Topic> topics = mRealm.where(Topic.class).sort("position", Sort.ASCENDING).findAll();
    mOutput.onTopicsLoaded(topics);
  }

}
