/*
 * Lazily created shared holder of the song list screen's state and the ad state, read and written
 * by the app's classes without locking. The four shown flags say which folder or tab is on screen,
 * and isSongListShown is true only when all four are false. The SongDatabase here is the one list
 * that downloads reload.
 */
package unnamed;

/**
 * The state of the song list screen and of the ads, shared by the app's classes.
 */
public class AppRepository {
    private static AppRepository instance;

    private boolean historyShown, favouritesShown, recordsShown, categoriesShown;
    private int currentTab = 0;
    /**
     * -1 means no song is selected.
     */
    private int selectedPosition = -1;
    /**
     * Null until setSongDatabase; DatabaseDownloadTask.onPostExecute reads it, so it must be set
     * before a download finishes.
     */
    private SongDatabase songDatabase;
    private boolean extraAdsEnabled = false;
    private boolean adLoaded = false;
    private boolean rewardGranted = false;
    private boolean adFree = false;
    private int sdkVersion;
    private boolean activityVisible = false;
    private boolean forceCloseAllowed = false;

    /**
     * synchronized so two threads can't each create an instance.
     */
    public static synchronized AppRepository getInstance() {
        if (instance == null)
            instance = new AppRepository();
        return instance;
    }

    public boolean isHistoryShown() {
        return historyShown;
    }

    public void setHistoryShown(boolean historyShown) {
        this.historyShown = historyShown;
    }

    public boolean isFavouritesShown() {
        return favouritesShown;
    }

    public void setFavouritesShown(boolean favouritesShown) {
        this.favouritesShown = favouritesShown;
    }

    public boolean isRecordsShown() {
        return recordsShown;
    }

    public void setRecordsShown(boolean recordsShown) {
        this.recordsShown = recordsShown;
    }

    public boolean isCategoriesShown() {
        return categoriesShown;
    }

    public void setCategoriesShown(boolean categoriesShown) {
        this.categoriesShown = categoriesShown;
    }

    /** @return True while the whole song list is shown, not a folder or the Lists tab */
    public boolean isSongListShown() {
        return !historyShown && !favouritesShown && !recordsShown && !categoriesShown;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public SongDatabase getSongDatabase() {
        return songDatabase;
    }

    public void setSongDatabase(SongDatabase songDatabase) {
        this.songDatabase = songDatabase;
    }

    public void setExtraAdsEnabled(boolean extraAdsEnabled) {
        this.extraAdsEnabled = extraAdsEnabled;
    }

    /** @return True while an ad is loaded, so the ads need no new start */
    public boolean isAdActive() {
        // True while adLoaded is set.
        return adLoaded;
    }

    public void setAdLoaded(boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    public boolean isRewardGranted() {
        return rewardGranted;
    }

    public void setRewardGranted(boolean rewardGranted) {
        this.rewardGranted = rewardGranted;
    }

    public boolean isAdFree() {
        return adFree;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setActivityVisible(boolean activityVisible) {
        this.activityVisible = activityVisible;
    }

    public boolean isForceCloseAllowed() {
        return forceCloseAllowed;
    }
}
