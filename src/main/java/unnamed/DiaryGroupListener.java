package unnamed;

/**
 * Told by ExpandableDiaryAdapter when it holds no day any more.
 */
public interface DiaryGroupListener {
    void onDiaryEmpty();
}
