/*
 * Carries the like and download counts that LandscapeWebClient reads from the server's answer.
 * Both stay 0 until they are set.
 */
package yo.lib.mp.gl.landscape.model;

/** What the landscape server counts for a landscape. */
public class ServerLandscapeInfo {
    private int likesCount;
    private int downloadsCount;

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getDownloadsCount() {
        return downloadsCount;
    }

    public void setDownloadsCount(int downloadsCount) {
        this.downloadsCount = downloadsCount;
    }
}
