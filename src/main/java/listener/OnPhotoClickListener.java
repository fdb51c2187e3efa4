package listener;

/**
 * Told which saved photo was tapped in the photo grid.
 */
public interface OnPhotoClickListener {
    /**
     * The argument is the tapped photo's path, not a Uri.
     */
    void onPhotoClick(String path);
}
